package com.smart.freecall.adw;

import android.content.Context;
import android.text.TextUtils;

import com.emar.escore.scorewall.ScoreWallSDK;
import com.emar.escore.sdk.YjfSDK;
import com.emar.escore.sdk.widget.UpdateScordNotifier;
import com.smart.freecall.domain.Resp;
import com.smart.freecall.exception.FreeCallException;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import java.io.IOException;

/**
 * Wraps the YJF score wall. A code 1 callback reports the whole current score to the server and,
 * once the server has taken it, spends it.
 */
public class EJiFen_adwall implements UpdateScordNotifier {
	private Context context;
	private String task_id;
	private String task_content_id;

	public EJiFen_adwall(Context context, String task_id,
			String task_content_id) {
		this.task_id = task_id;
		this.task_content_id = task_content_id;
		this.context = context;
		// Initialised only when all three values are set. toAdsWallPage and resume do not repeat
		// this check.
		if (!TextUtils.isEmpty(Constant.YJF_APPID)
				&& !TextUtils.isEmpty(Constant.YJF_APPKEY)
				&& !TextUtils.isEmpty(Constant.YJF_DEV_ID)) {
			YjfSDK.getInstance(context, null).initInstance(Constant.YJF_APPID,
					Constant.YJF_APPKEY, Constant.YJF_DEV_ID, "sdk " + "3.1.5");
		}

	}

	/** 墙打开 */
	public void toAdsWallPage() {
		ScoreWallSDK.getInstance(context, this).showAdlist();
	}

	/**
	 * This object is passed as the notifier, so the fetched score comes back through
	 * updateScoreSuccess.
	 */
	public void resume() {
		new Thread(new Runnable() { // 必须用子线程去与服务器通信
					@Override
					public void run() {
						// 从服务器获取积分
						ScoreWallSDK.getInstance(context, EJiFen_adwall.this)
								.getScore();
					}
				}).start();
	}

	/** 客户退出 */
	public void release() {
		// 结束计时，在界面结束时调用此方法。
		YjfSDK.getInstance(context, null).recordAppClose();
	}

	@Override
	public void updateScoreSuccess(int code, final int currentScore,
			final int changeScore, String message) {
		// 类型1：上报当前积分, 服务器收下后再扣减；类型2：扣减完成
		if (code == 1 && currentScore > 0) {
			new Thread() { // 必须用子线程去与服务器通信
				@Override
				public void run() {
					try {
						// currentScore is sent as text, e.g. 30 becomes "30". A failed report
						// leaves the score on the wall for the next resume.
						Resp ret = RequestManager.finishTask("yijifen",
								String.valueOf(currentScore), task_id,
								task_content_id);
						if (ret != null && "0".equals(ret.getCode()))
							// 从服务器扣减积分
							ScoreWallSDK.getInstance(context,
									EJiFen_adwall.this).consumeScore(
									currentScore);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (FreeCallException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Failures are ignored, so nothing is reported or retried.
	 */
	@Override
	public void updateScoreFailed(int errorCode, int type, String errorMsg) {
	}
}
