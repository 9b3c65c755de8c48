/*
 * Holds process-wide static state, set up in onCreate before any activity starts: the application
 * Context, the icon cache directory (created on disk), and the device info gathered by DeviceUtil.
 * The remaining static fields are handed between components while the app runs.
 */
package com.smart.freecall.activity;

import android.app.Application;
import android.content.Context;

import com.smart.freecall.domain.Ticket;
import com.smart.freecall.util.DeviceUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 应用入口: 保存全局状态, 启动时采集设备信息(请求公共参数)
 */
public class CallApplication extends Application {

	public static Context context;

	/** 回拨话单, CallScreenActivity.backCall 交给 PhoneStatReceiver */
	public static Ticket ticket;

	/** 包名 -> 下载通知id, 推广应用安装后清除通知 */
	public static HashMap<String, Integer> mNotificationMap = new HashMap<String, Integer>();

	public static String sip_username;

	public static String deviceInfo;

	/** 任务图标缓存目录, 以 "/" 结尾 */
	public static String DIR_icon;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		DIR_icon = getCacheDir().getAbsolutePath() + "/icon/";
		// mkdirs also creates missing parents and simply returns false when the directory already
		// exists.
		new File(DIR_icon).mkdirs();
		new DeviceUtil(this).initDevice();
	}
}
