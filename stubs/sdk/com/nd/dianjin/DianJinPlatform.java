// Stand-in for the DianJin offer wall SDK (com.nd.dianjin.DianJinPlatform), without a network.
// The balance starts at 0; only a test's grantPoints(float) adds some, as an app activation the
// SDK reports to the AppActivatedListener (code 7). consume takes money off the balance.
package com.nd.dianjin;

import android.content.Context;

import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform {
	public enum Oriention {
		PORTRAIT
	}

	public enum OfferWallStyle {
		BLUE
	}

	/** 应用激活成功 */
	public static final int ACTIVATED = 7;
	/** 消费成功 */
	public static final int CONSUME_OK = 0;
	/** 余额不足 */
	public static final int CONSUME_LACK = 1;

	private static int appId;
	private static String appKey;
	private static boolean floatViewShown = true;
	private static AppActivatedListener activatedListener;
	private static float balance;
	private static int wallShown;

	public static synchronized void initialize(Context context, int id, String key) {
		appId = id;
		appKey = key;
	}

	public static synchronized void hideDianJinFloatView(Context context) {
		floatViewShown = false;
	}

	public static synchronized boolean isFloatViewShown() {
		return floatViewShown;
	}

	public static synchronized void setAppActivatedListener(AppActivatedListener listener) {
		activatedListener = listener;
	}

	public static synchronized void showOfferWall(Context context, Oriention oriention, OfferWallStyle style) {
		wallShown++;
	}

	public static synchronized int getWallShown() {
		return wallShown;
	}

	/** Test hook: an app from the wall was activated and earned this money. */
	public static void grantPoints(float money) {
		AppActivatedListener l;
		synchronized (DianJinPlatform.class) {
			balance += money;
			l = activatedListener;
		}
		if (l != null)
			l.onAppActivatedResponse(ACTIVATED, money);
	}

	public static synchronized float getBalance() {
		return balance;
	}

	/** Answers with the whole balance left (rounded down) on success. */
	public static void consume(Context context, float money, WebServiceListener<Integer> listener) {
		int code;
		synchronized (DianJinPlatform.class) {
			if (money <= 0 || money > balance) {
				code = CONSUME_LACK;
			} else {
				balance -= money;
				code = CONSUME_OK;
			}
		}
		listener.onResponse(code, (int) balance);
	}

	public static synchronized void destroy() {
		activatedListener = null;
		floatViewShown = true;
	}
}
