/*
 * Starts background downloads keyed by the MD5 of each URL and skips any URL whose key already has
 * an entry in DownLoadNotification's table. For a new URL, download creates a notification titled
 * with the last path segment. It then passes the URL and that notification to an AsyncTask that
 * saves the file through DownloadUtil.
 */
package com.smart.freecall.util;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.freecall.activity.TaskWebView;

import java.io.File;
import java.util.ArrayList;

public class DownloadAsyncTaskTool {
	private Context context;

	private boolean isDownLoading; // 是否正在下载

	/**
	 * Static, so it holds the keys of downloads in progress across every instance of this tool.
	 */
	private static ArrayList<String> mAppsName = new ArrayList<String>();

	File mFile;

	String mUrl;

	public DownloadAsyncTaskTool(Context context) {
		this.context = context;
	}

	public void download(String urlStr) {
		if(urlStr == null){
			return;
		}
		
		String fileName = Md5Util.getMD5Str(urlStr);

		if (!DownLoadNotification.downLoadNotificationIDList
				.containsKey(fileName)) {
			DownLoadNotification mDownLoadNotification = new DownLoadNotification();
			String[] urlStrSplit = urlStr.split("/");
			String title = urlStrSplit[urlStrSplit.length - 1];
			mDownLoadNotification.initNotification(context,
					TaskWebView.class, fileName, title);

			new DownloadAsyncTask().execute(urlStr, mDownLoadNotification);
		}
	}

	class DownloadAsyncTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * params[0] is the URL string and params[1] its DownLoadNotification; the result is always
		 * null.
		 */
		@Override
		protected String doInBackground(Object... params) {
			mFile = DownloadUtil.createSaveFile((String) params[0]);

			String fileName = Md5Util.getMD5Str((String) params[0]);

			mAppsName.add(fileName);
			DownLoadNotification mDownLoadNotification = (DownLoadNotification) params[1];

			try {
				isDownLoading = true;

				long downloadFileSize = DownloadUtil.downloadAppFile(
						(String) params[0], mFile, fileName, context,
						TaskWebView.class, mDownLoadNotification);
				// A size of 0 or less, or an exception, leaves the key in mAppsName and
				// isDownLoading set to true.
				if (downloadFileSize > 0) {

					mAppsName.remove(fileName);
					isDownLoading = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
