/*
 * Static helpers for toasts, density conversion, network type, logging and the "yyyy-MM-dd
 * HH:mm:ss" date text. Each date call builds its own SimpleDateFormat, so no formatter instance is
 * shared between calls or threads.
 */
package com.smart.freecall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	private static final String TAG = "freecall";

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 提示 */
	public static void alert(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 提示后页面即将关闭, 用应用的 context 显示 */
	public static void deAlert(Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest. For example, 10dp at density 1.5 gives 15 + 0.5 = 15.5,
		// cast to 15, and 3dp gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 呼叫方式: 1 WIFI 直拨, 0 移动网络回拨, -1 无网络
	 */
	public static int getConnectType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected non-Wi-Fi type, mobile data for example, returns 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	public static String getCurDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/** getCurDate 格式的时间转毫秒, 无法解析返回 0 */
	public static long transDateToLong(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
		} catch (Exception e) {// ParseException, 或 date 为 null
			return 0;
		}
	}

	/** 通话记录时间: 今天显示 "HH:mm", 其它显示 "MM-dd HH:mm" */
	public static String getFormatDate(String date) {
		long time = transDateToLong(date);
		// 0 also signals a parse failure, so unparseable text such as "abc" is returned unchanged;
		// a null date comes back as null.
		if (time == 0) {
			return date;
		}
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// "Today" is decided by the text prefix: a date whose first ten characters equal today's
		// yyyy-MM-dd prints only HH:mm.
		return new SimpleDateFormat(date.startsWith(day) ? "HH:mm" : "MM-dd HH:mm")
				.format(new Date(time));
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
