/*
 * Startup screen: it clears the SIP preference file, reports any pending ticket saved in
 * "sp_ticket", and runs client initialisation in the background. If the server marks the client
 * disabled, it shows the reason and installs or downloads the upgrade package, then stays here.
 * Otherwise, including when initialisation fails, it opens Settings, initialises CallManager and
 * after one second moves on to the message or main screen chosen by the "noitce_type" extra.
 */
package com.smart.freecall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.smart.freecall.R;
import com.smart.freecall.domain.InitClientInfo;
import com.smart.freecall.domain.SystemInit;
import com.smart.freecall.domain.Ticket;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.DownloadAsyncTaskTool;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.RequestManager;
import com.smart.freecall.util.TicketManager;

import java.io.File;

import org.sipdroid.sipua.ui.CallManager;
import org.sipdroid.sipua.ui.Settings;

public class WelcomeActivity extends BaseActivity {

	private WelcomeActivity context;
	
	/**
	 * Routing flag from the "noitce_type" extra: null or empty becomes "0", and only "1" sends
	 * toMainPage to MessageActivity.
	 */
	private String type=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = WelcomeActivity.this;
		setContentView(R.layout.act_welcome);
		type=context.getIntent().getStringExtra("noitce_type");
		if(type==null||"".equals(type)){
			type="0";
		}
		// Empties the "<package>_preferences_sip" file on every launch, before initialisation
		// starts.
		SharedPreferences settings = getSharedPreferences(getPackageName()
				+ "_" + "preferences_sip",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.clear();
		edit.commit();
		new InitTask().execute();
		reportTicket();
	}

	/**
	 * Acts only when type, number and all three times are non-empty: it builds a Ticket, passes it
	 * to TicketManager.delTicket and clears the store so the same record is not sent twice. A
	 * single empty field leaves everything stored.
	 */
	private void reportTicket() {
		SharedPreferences sp = context.getSharedPreferences(
				"sp_ticket", Context.MODE_PRIVATE);
		String type = sp.getString("type", "");
		String callNum = sp.getString("call_number", "");
		String requestTime = sp.getString("request_time", "");
		String startTime = sp.getString("start_time", "");
		String endTime = sp.getString("end_time", "");
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(callNum)
				&& !TextUtils.isEmpty(requestTime)
				&& !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			Ticket ticket = new Ticket();
			ticket.setCallNum(callNum);
			ticket.setType(type);
			ticket.setRequest_time(requestTime);
			ticket.setStart_time(startTime);
			ticket.setEnd_time(endTime);
			TicketManager.newInstance().delTicket(ticket);
			sp.edit().clear().commit();
		}
	}

	private void toMainPage() {
		
		Intent intent;
		
		if("1".equals(type)){
			intent = new Intent(context, MessageActivity.class);
			intent.putExtra("from", "1");
		}else{
			intent = new Intent(context, MainActivity.class);
		}
		
		next(intent);
		// Finishing means back from the next screen does not return to this splash screen.
		finish();
		
	}

	private class InitTask extends AsyncTask<String, Integer, InitClientInfo> {

		@Override
		protected InitClientInfo doInBackground(String... params) {
			InitClientInfo resp = null;
			try {
				resp = RequestManager.initClient();
				// The follow-up calls run only for code "0"; an exception in any of them also
				// discards the successful response, because resp is reset to null below.
				if (resp != null && "0".equals(resp.getCode())) {
					String identity = resp.getIdentity();
					// 更新标识
					RequestManager.updateIdentity(identity);
					// 获取免费电话墙列表
					Constant.initAdWall(resp.getWalls());
					// 获取短信分享内容
					Constant.initSMS(resp.getWord());
					// 积分任务列表
					Constant.initTaskId(resp.getTaskDefine());

					Constant.initSendMessage(resp.getCellNum());

					// 更新通话次数信息
					RequestManager.callinfo();
				}

			} catch (Exception e) {
				e.getMessage();
				// A null result skips the disable check in onPostExecute and falls through to
				// normal startup.
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(InitClientInfo result) {
			super.onPostExecute(result);
			if (result != null && "0".equals(result.getCode())) {
				SystemInit init = result.getInit();
				if (init != null) {
					String isDisableStr = init.getDisable_client();
					// Any value other than "0", including null, counts as disabled; for example,
					// null shows the disable message and stops startup.
					if (!"0".equals(isDisableStr)) {
						Toast.makeText(context, init.getDisable_info(),
								Toast.LENGTH_LONG).show();
						String downloadUrl = init.getUpgrade_url();
						// The URL must have at least two characters before any install or download
						// is tried.
						if (null != downloadUrl && downloadUrl.length() > 1) {
							// 是否已下载
							if (DownloadUtil.isFileExist(downloadUrl)) {
								Uri uri = Uri.fromFile(new File(
										DownloadUtil.fileExistPath(downloadUrl)));
								Intent installIntent = new Intent(
										Intent.ACTION_VIEW);
								installIntent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								context.startActivity(installIntent);
							} else {
								if (downloadUrl != null) {
									DownloadAsyncTaskTool download = new DownloadAsyncTaskTool(
											context);
									download.download(downloadUrl);
								}

							}
						}
						// Returning here skips phone setup and navigation, so the app does not
						// continue past this screen.
						return;
					}
				}
			}

			// 话机功能初始化
			Intent intent = new Intent(context, Settings.class);
			startActivity(intent);
			new CallManager(WelcomeActivity.this).init();

			// Navigation runs 1000 ms after Settings is started and CallManager is initialised.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					toMainPage();
				}
			}, 1000);
		}
	}

}
