/*
 * Shows a task page in a WebView, sending RequestManager's request parameters as HTTP headers on
 * the first load and keeping link navigation inside the view. Downloads of URLs ending in ".apk"
 * are keyed by the MD5 of the URL. Such a download is ignored if a notification already exists for
 * the key, refused with a toast while the same key is in progress, and offered for reinstall or
 * re-download through a dialog if the file already exists; otherwise it starts on
 * DownloadAsyncTask with a new DownLoadNotification. The static mAppsName list holds a key only
 * while its download runs.
 */
package com.smart.freecall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.freecall.R;
import com.smart.freecall.util.DownLoadNotification;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.Md5Util;
import com.smart.freecall.util.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;

/**
 * 任务显示页面
 *
 */
public class TaskWebView extends BaseActivity implements View.OnClickListener{
	private TaskWebView context;

	private WebView webview;
	private View view_loading;  //webview加载时显示
	private Button view_back;//返回按钮
	private TextView mTitleView;
	//webview的WebChromeClient
	private WebChromeClient webChromeClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_task_webview);
		initUI();
	}

	/**
	 * 初始化
	 */
	void initUI(){
		// The empty defaults are replaced by the extras, which are null when the extra is absent.
		String task_url = "";
		String task_title = "";
		Intent mIntent = getIntent();
		if(mIntent!=null){
			task_url = mIntent.getStringExtra("task_url");
			task_title = mIntent.getStringExtra("title");
		}
		view_back    = (Button) findViewById(R.id.bind_back);
		view_back.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.bind_title);
		mTitleView.setText(task_title);
		webview = (WebView) findViewById(R.id.task_webview);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		//请求参数作为header传递
		HashMap<String,String> mHeaderMap = new HashMap<String,String>();
		// Each parameter with a non-empty value becomes a header; empty or null values are
		// dropped.
		for(NameValuePair pair:RequestManager.nameValuePairs){
			String key = pair.getName();
			String value = pair.getValue();
			if(!TextUtils.isEmpty(value)){
				mHeaderMap.put(key, value);
			}
		}
		webview.loadUrl(task_url, mHeaderMap);
		//webview里面可能有下载
		webview.setDownloadListener(new WebViewDownLoadListener());
		//webview加载时显示layout
		view_loading = findViewById(R.id.webview_loading);
		
		//webviewclient
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading overlay appears at every page start and is hidden in
				// onProgressChanged.
				view_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this WebView, but without the extra headers sent on the
				// first load; returning true stops the default handling.
				webview.loadUrl(url);
				return true;
			}
		});
		//webChromeClient
		webChromeClient = new WebChromeClient(){
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				// A page that closes its window ends the activity.
				finish();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				System.out.println("load progress: "+newProgress);
				// Progress runs from 0 to 100, so a value such as 75 hides the overlay before the
				// page has fully loaded.
				if(newProgress>70){
					view_loading.setVisibility(View.GONE);
				}
			}
		};
		webview.setWebChromeClient(webChromeClient);
	}

	/**
	 * 实现监听前进后退处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first steps through web history; the activity handles it only when there is no page
		// to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * webview的download监听
	 *
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if (url != null && url.endsWith(".apk")){
				String fileName=Md5Util.getMD5Str(url);
				// A download that already has a notification for this key is ignored silently.
				if (DownLoadNotification.downLoadNotificationIDList.containsKey(fileName))
					return;
				// isDownLoading is per instance, while the URL check reads the static mAppsName
				// list.
				if (isDownLoading) {
					if (isUrlDownloading(url)) {
						Toast.makeText(context,"该应用正在下载中，请稍后...", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (DownloadUtil.isFileExist(url)) {//判断文件是否已存在
					// Kept for the dialog listeners, which read it when a button is pressed.
					mUrl=url;
					new AlertDialog.Builder(context).setMessage(
							"您已经下载过该应用，位置路径位于: "
									+ DownloadUtil.fileExistPath(url))
							.setPositiveButton("重新安装", mINSTALLDialog).setNegativeButton(
									"重新下载",mAGAINDialog).show();
					return;
				}

				DownLoadNotification mDownLoadNotification = new DownLoadNotification();
				// The notification title is the last path segment, so a URL ending in
				// "/files/game.apk" gives "game.apk".
				String[] urlParts = url.split("/");
				String title = urlParts[urlParts.length - 1];
				mDownLoadNotification.initNotification(context,TaskWebView.class,getfileName(url), title);
				new DownloadAsyncTask().execute(url,mDownLoadNotification);
			}
		}
	}
	
	String mUrl;
	private boolean isDownLoading;
	File mFile;
	/**
	 * Shared by all instances; a CopyOnWriteArrayList lets the background task add and remove keys
	 * while the UI thread iterates it.
	 */
	private static List<String> mAppsName=new CopyOnWriteArrayList<String>();
	/**
	 * 重新安装按钮的监听
	 *
	 */
	private DialogInterface.OnClickListener mINSTALLDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the existing file through an ACTION_VIEW intent with the APK MIME type, which
			// launches the package installer.
			Uri uri = Uri.fromFile(new File(DownloadUtil.fileExistPath(mUrl)));
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
			context.startActivity(installIntent);
		}
	};

	private boolean isUrlDownloading(String url) {
		// Compares each in-progress key with the MD5 of the given URL.
		if (mAppsName.size() > 0)
			for (String appName : mAppsName)
				if (appName.equals(getfileName(url)))
					return true;
		return false;
	}

	/**
	 * 取得文件名字（url的MD5）
	 */
	private String getfileName(String url) {
		return Md5Util.getMD5Str(url);
	}

	/**
	 * 重新下载按钮的监听
	 *
	 */
	private DialogInterface.OnClickListener mAGAINDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DownLoadNotification mDownLoadNotification = new DownLoadNotification();
			// Same title rule as the first download path, applied to the stored mUrl.
			String[] urlParts = mUrl.split("/");
			String title = urlParts[urlParts.length - 1];
			mDownLoadNotification.initNotification(context, TaskWebView.class,
					getfileName(mUrl), title);
			new DownloadAsyncTask().execute(mUrl, mDownLoadNotification);
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.bind_back:
			back(context);
			break;
		}
	}

	/**
	 * 下载任务
	 *
	 */
	class DownloadAsyncTask extends AsyncTask<Object, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// params[0] must be the URL and params[1] the DownLoadNotification, matching the order
			// of both execute calls.
			mFile = DownloadUtil.createSaveFile((String) params[0]);
			mAppsName.add(getfileName((String) params[0]));
			DownLoadNotification mDownLoadNotification = (DownLoadNotification) params[1];
			try {
				isDownLoading = true;
				DownloadUtil.downloadAppFile((String) params[0], mFile,
						getfileName((String) params[0]), context, TaskWebView.class, mDownLoadNotification);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after success or failure, so the key is released and a failed download can
				// be started again.
				mAppsName.remove(getfileName((String) params[0]));
				isDownLoading = false;
			}
			return null;
		}
	}

}
