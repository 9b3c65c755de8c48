/*
 * Maps a message to an Intent and starts it on the context given to newInstance. The private
 * constructor leaves newInstance as the only way to build one.
 */
package com.smart.freecall.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.smart.freecall.activity.BindLocalPhoneNumber;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.TaskWebView;
import com.smart.freecall.domain.Message;
import com.smart.freecall.domain.MetaData;

/**
 * 按消息内容打开对应页面
 */
public class ActivityManager {

	private Context context;

	private ActivityManager(Context context) {
		this.context = context;
	}

	public static ActivityManager newInstance(Context context) {
		return new ActivityManager(context);
	}

	/**
	 * 绑定号码消息打开绑定页; 带链接(meta_data 的 apk_url)的打开网页(apk 链接由网页下载);
	 * 其它消息打开任务列表
	 */
	public void gotoActivity(Message message) {
		MetaData data = message.getMetaData();
		// A message without meta_data is treated like one with no URL.
		String url = data == null ? null : data.getApk_url();
		Intent intent;
		// The bind-number type wins even when a URL is present. A note with an apk_url goes to
		// TaskWebView; one without goes to MainActivity with the "dotask" action.
		if (TaskTypeConstant.BIND_TELNUM.equals(message.getType())) {
			intent = new Intent(context, BindLocalPhoneNumber.class);
		} else if (!TextUtils.isEmpty(url)) {
			intent = new Intent(context, TaskWebView.class);
			intent.putExtra("task_url", url);
			intent.putExtra("title", message.getTitle());
		} else {
			intent = new Intent(context, MainActivity.class);
			intent.setAction("dotask");
		}
		context.startActivity(intent);
	}
}
