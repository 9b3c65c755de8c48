// Stand-in for the Waps ad SDK (cn.waps.AppConnect): offer wall and pop ads without a network.
// Points start at 0; only a test's grantPoints(int) adds some. The wall opens nothing. A pop ad is
// there only while a test's stockPopAds(true) has stocked some (with none, the app shows its own panel).
package cn.waps;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppConnect {
	public static final String CURRENCY = "积分";

	private static AppConnect instance;
	private static int points;
	private static boolean popAds;

	private String appId;
	private String appKey;
	private String adViewClassName;
	private boolean crashReport = true;
	private boolean adInfoReady;
	private boolean popAdReady;
	private int offersShown;

	public static synchronized AppConnect getInstance(String appId, String appKey, Context context) {
		AppConnect a = getInstance(context);
		a.appId = appId;
		a.appKey = appKey;
		return a;
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	/** Test hook: whether the ad service has pop ads to show. */
	public static synchronized void stockPopAds(boolean available) {
		popAds = available;
	}

	/** Test hook: the user earned points on the wall. */
	public static synchronized void grantPoints(int amount) {
		points += amount;
	}

	public static synchronized int getPointsTotal() {
		return points;
	}

	public void setAdViewClassName(String name) {
		adViewClassName = name;
	}

	public void setCrashReport(boolean report) {
		crashReport = report;
	}

	public void initAdInfo() {
		adInfoReady = true;
	}

	public void initPopAd(Context context) {
		popAdReady = true;
	}

	/** No online parameters are set, so the default comes back. */
	public String getConfig(String key, String defaultValue) {
		return defaultValue;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		int total;
		synchronized (AppConnect.class) {
			total = points;
		}
		notifier.getUpdatePoints(CURRENCY, total);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		int total;
		synchronized (AppConnect.class) {
			if (amount <= 0 || amount > points) {
				total = -1;
			} else {
				points -= amount;
				total = points;
			}
		}
		if (total < 0)
			notifier.getUpdatePointsFailed("积分不足");
		else
			notifier.getUpdatePoints(CURRENCY, total);
	}

	public void showOffers(Context context) {
		offersShown++;
	}

	public int getOffersShown() {
		return offersShown;
	}

	public LinearLayout getPopAdView(Context context) {
		if (!popAdReady || !popAds)
			return null;
		LinearLayout l = new LinearLayout(context);
		TextView v = new TextView(context);
		v.setText("广告");
		v.setTextColor(Color.BLACK);
		v.setBackgroundColor(Color.LTGRAY);
		l.addView(v);
		return l;
	}

	@Override
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this)
				instance = null;
		}
	}
}
