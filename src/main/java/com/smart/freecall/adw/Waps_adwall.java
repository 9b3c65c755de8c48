package com.smart.freecall.adw;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.smart.freecall.domain.Resp;
import com.smart.freecall.exception.FreeCallException;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import java.io.IOException;

/**
 * Wraps the Waps offer wall. On each resume, all points are fetched, reported for this task and
 * spent.
 */
public class Waps_adwall implements UpdatePointsNotifier {
	private Context context;

	private String task_id;
	private String task_content_id;

	public Waps_adwall(Context context, String task_id, String task_content_id) {
		this.context = context;
		this.task_id = task_id;
		this.task_content_id = task_content_id;
		if (!TextUtils.isEmpty(Constant.WANPU_APPID)
				&& !TextUtils.isEmpty(Constant.WANPU_APPKEY)) {
			// This call supplies id and key. The later context-only getInstance calls depend on
			// it.
			AppConnect.getInstance(Constant.WANPU_APPID,
					Constant.WANPU_APPKEY, context);
			AppConnect.getInstance(context).setAdViewClassName(
					"cn.waps.OffersWebView");
			AppConnect.getInstance(context).setCrashReport(false);
			AppConnect.getInstance(context).initAdInfo();
			AppConnect.getInstance(context).initPopAd(context);
			AppConnect.getInstance(context).getConfig("showAd", "defaultValue");
		}

	}

	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};

	public void resume() {
		AppConnect.getInstance(context).getPoints(this);
	}

	public void release() {
		AppConnect.getInstance(context).finalize();
	}

	/** 墙打开 */
	public void toAdsWallPage() {
		// 调用展示广告列表功能
		AppConnect.getInstance(context).showOffers(context);
	}

	/**
	 * 从服务器获取积分回调：有积分时全部消费，并上报到服务器
	 * 
	 * @param currencyName
	 * @param pointTotal
	 */
	@Override
	public void getUpdatePoints(String currencyName, final int pointTotal) {
		// 如果积分大于0
		if (pointTotal > 0) {
			// The points are spent only once the server has taken the report, so points whose
			// report fails stay on the wall and are reported on the next resume.
			new Thread() {
				@Override
				public void run() {
					try {
						// The full total is reported as text, e.g. 120 points becomes "120".
						Resp ret = RequestManager.finishTask("wanpu",
								String.valueOf(pointTotal), task_id,
								task_content_id);
						if (ret != null && "0".equals(ret.getCode()))
							AppConnect.getInstance(context).spendPoints(pointTotal, Waps_adwall.this);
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
	 * 获取积分失败回调:
	 * 
	 * @param error
	 */
	@Override
	public void getUpdatePointsFailed(String error) {
	}
}
