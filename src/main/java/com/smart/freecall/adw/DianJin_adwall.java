/*
 * Wraps the DianJin offer wall for one task. When the app id and key are both set, the constructor
 * initializes the SDK and hides its floating view. toAdsWallPage registers an activation listener
 * and opens the wall in portrait. When the listener gets code 7 with a positive amount, that
 * amount is spent on the platform. After a spend that returns 0, the amount is reported to the
 * server for task_id and task_content_id. release destroys the platform.
 */
package com.smart.freecall.adw;

import android.content.Context;
import android.text.TextUtils;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.webservice.WebServiceListener;
import com.smart.freecall.exception.FreeCallException;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import java.io.IOException;

public class DianJin_adwall {

	private Context context;
	private String task_id;
	private String task_content_id;

	public DianJin_adwall(Context context, String task_id,
			String task_content_id) {
		this.task_id = task_id;
		this.task_content_id = task_content_id;
		this.context = context;
		if (!TextUtils.isEmpty(Constant.DIANJI_APPID)
				&& !TextUtils.isEmpty(Constant.DIANJIN_APPKEY)) {

			// DIANJI_APPID must be numeric text, because Integer.parseInt throws
			// NumberFormatException otherwise.
			DianJinPlatform.initialize(context,
					Integer.parseInt(Constant.DIANJI_APPID),
					Constant.DIANJIN_APPKEY);

			DianJinPlatform.hideDianJinFloatView(context); // 隐藏悬浮窗
		}

	}

	public void toAdsWallPage() {
		if (!TextUtils.isEmpty(Constant.DIANJI_APPID)
				&& !TextUtils.isEmpty(Constant.DIANJIN_APPKEY)) {
			// The listener is registered before the wall is shown, so activations made from the
			// wall reach it.
			DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {

				@Override
				public void onAppActivatedResponse(int responseCode, Float money) {
					switch (responseCode) {
					case 7:// 应用激活成功
						if (money > 0) { // 有钱
							DianJinPlatform.consume(context, money,
									new WebServiceListener<Integer>() {

										@Override
										public void onResponse(
												int responseCode, Integer t) {
											switch (responseCode) {
											case 0:// 消费成功
												// The server report runs on its own thread, so the
												// SDK callback returns without waiting on the
												// network.
												new Thread() {
													@Override
													public void run() {

														try {
															// The amount is sent as text, so 2.5 becomes "2.5".
															RequestManager
																	.finishTask(
																			"dianjin",
																			String.valueOf(money),
																			task_id,
																			task_content_id);
														} catch (IllegalStateException e) {
															// Failures are only printed and the report is not
															// retried.
															e.printStackTrace();
														} catch (FreeCallException e) {
															e.printStackTrace();
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
												}.start();
												break;
											default:
												break;
											}
										}
									});
						}
						break;
					default:
						break;
					}
				}
			});
			DianJinPlatform.showOfferWall(context,
					DianJinPlatform.Oriention.PORTRAIT,
					DianJinPlatform.OfferWallStyle.BLUE); // 授权并使用
		}

	}

	public void release() {
		DianJinPlatform.destroy();
	}

}
