/*
 * Handles three system broadcasts. On a package install it cancels any notification stored for
 * that package in CallApplication.mNotificationMap, starts GetInstalledPackageThread and starts
 * NoticeService. On boot it starts NoticeService. When connectivity changes and a network is
 * available but no SIP user name is set yet, it runs InitTask. InitTask fetches client init data
 * off the main thread and applies it through RequestManager and Constant; back on the main thread
 * it either shows a disable message and installs or downloads an upgrade, or opens the SIP
 * Settings screen and initializes CallManager.
 */
package com.smart.freecall.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.domain.InitClientInfo;
import com.smart.freecall.domain.SystemInit;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.DownloadAsyncTaskTool;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.GetInstalledPackageThread;
import com.smart.freecall.util.RequestManager;

import java.io.File;

import org.sipdroid.sipua.ui.Settings;

/**
 * 
 * 
 * @ClassName: BootBroadcastReveiver
 * @Description: 开机启动广播接受器
 * 
 */
public class BootBroadcastReveiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 推广应用安装
		if ("android.intent.action.PACKAGE_ADDED".equals(action)) {// 安装应用

			// For PACKAGE_ADDED the data string has the form "package:<name>", so dropping the
			// first 8 characters leaves the bare package name.
			String pack = intent.getDataString().substring(8);// 包名
			// 判断是否推送应用，如果是就取消推送,并且更新客户端安装，卸载应用列表
			if (CallApplication.mNotificationMap.containsKey(pack)) {
				// 获得通知管理器
				NotificationManager nm = (NotificationManager) CallApplication.context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 消除通知
				nm.cancel(CallApplication.mNotificationMap.get(pack));
				// 从map中移除
				CallApplication.mNotificationMap.remove(pack);
			}
			// Starting NoticeService here also re-arms its hourly alarm, because its
			// onStartCommand calls schedule.
			new GetInstalledPackageThread(pack).start();
			Intent bootServiceIntent = new Intent(context, NoticeService.class);
			context.startService(bootServiceIntent);
		} else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {

			Intent bootServiceIntent = new Intent(context, NoticeService.class);
			context.startService(bootServiceIntent);
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) CallApplication.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			// Without an active, available network the init request cannot succeed, so nothing is
			// started.
			if (info == null || !info.isAvailable())
				return;
			else {
				// An empty sip_username is taken to mean "not yet initialized"; once it is set,
				// later connectivity changes skip the init request.
				if (TextUtils.isEmpty(CallApplication.sip_username)) {
					new InitTask().execute();
				}

			}
		}

	}

	/**
	 * Runs RequestManager.initClient on a worker thread, then decides on the main thread between
	 * forcing an upgrade and starting VOIP setup.
	 */
	private class InitTask extends AsyncTask<String, Integer, InitClientInfo> {

		@Override
		protected InitClientInfo doInBackground(String... params) {
			InitClientInfo result = null;
			try {
				result = RequestManager.initClient();
				// Code "0" marks success; only then are the identity, ad walls, SMS text, send
				// number and task ids applied, and then RequestManager.callinfo is called.
				if (result != null && "0".equals(result.getCode())) {
					String identity = result.getIdentity();
					RequestManager.updateIdentity(identity);
					Constant.initAdWall(result.getWalls());
					Constant.initSMS(result.getWord());
					Constant.initSendMessage(result.getCellNum());
					Constant.initTaskId(result.getTaskDefine());
					RequestManager.callinfo();

				}
			} catch (Exception e) {
				// Any failure becomes a null result, which onPostExecute treats like a non-success
				// reply: it skips the disable check and goes straight to SIP setup.
				e.getMessage();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(InitClientInfo result) {
			super.onPostExecute(result);
			String isDisableStr = "";// 客户端被封标志，返回0则正常访问
			if (result != null && "0".equals(result.getCode())) {// 正确返回
				SystemInit init = result.getInit();
				if (init != null) {// 封客户端后提示并升级
					isDisableStr = init.getDisable_client();
					// "0" means the client is allowed to run; any other value, including null,
					// shows disable_info and takes the upgrade branch.
					if ("0".equals(isDisableStr)) {
					} else {
						Toast.makeText(CallApplication.context,
								init.getDisable_info(), Toast.LENGTH_LONG)
								.show();
						String downloadUrl = init.getUpgrade_url();
						// A null URL, or one with 0 or 1 characters, returns at once, so a
						// disabled client with no upgrade link never reaches SIP setup.
						if (downloadUrl != null && downloadUrl.length() > 1) {
							// If the package was already downloaded, the installer opens directly;
							// otherwise a download starts. Both paths return, so SIP setup is
							// skipped while the client is disabled.
							if (DownloadUtil.isFileExist(downloadUrl)) {
								Uri uri = Uri.fromFile(new File(DownloadUtil
										.fileExistPath(downloadUrl)));
								Intent in = new Intent(Intent.ACTION_VIEW);
								in.setDataAndType(uri,
										"application/vnd.android.package-archive");
								// FLAG_ACTIVITY_NEW_TASK is required because the activity is
								// started from the application context rather than from an
								// activity.
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								CallApplication.context.startActivity(in);
								return;
							} else if (downloadUrl != null) {
								DownloadAsyncTaskTool download = new DownloadAsyncTaskTool(
										CallApplication.context);
								download.download(downloadUrl);
								return;
							}
						} else {
							return;
						}
					}
				}
			}
			// Reached when the reply is missing or unsuccessful, when it has no init block, or
			// when the disable flag is "0".
			try {
				// 初始化VOIP通话
				Intent intent = new Intent(CallApplication.context,
						Settings.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CallApplication.context.startActivity(intent);
				new org.sipdroid.sipua.ui.CallManager(
						CallApplication.context).init();
			} catch (Exception e) {
				// A failure here is only logged; SIP setup is then simply not done for this
				// connectivity change.
				e.printStackTrace();
			}
		}

	}
}
