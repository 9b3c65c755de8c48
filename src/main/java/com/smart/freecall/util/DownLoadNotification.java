/*
 * Posts a download notification and records its ID by file name. Each initNotification call takes
 * the next ID from a shared static counter and shows a notification with the given title and
 * waiting-at-0% text that opens mClass when tapped. It then stores the fileName-to-ID mapping in a
 * static table.
 */
package com.smart.freecall.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.smart.freecall.R;

import java.util.Hashtable;

public class DownLoadNotification {
	/**
	 * Incremented before each use, so the first notification gets 20130506; IDs are unique only
	 * within the process.
	 */
	public static int downLoadNotificationID = 20130505;
	public static Hashtable<String,Integer> downLoadNotificationIDList = new Hashtable<String,Integer>();
	public NotificationManager downLoadNotificationManager = null;
	public Notification downNotification = null;
	public Intent downLoadIntent = null;
	public PendingIntent downLoadPendingIntent = null;

	public void initNotification(Context mContext,Class mClass,String fileName,String title) {
		//通知栏显示所用到的类，实例化  
		  downLoadNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
		  downNotification = new Notification();  
		  //设置顶部显示图标
		  downNotification.icon = R.drawable.icon;
		  //设置滚动提示文字
		  downNotification.tickerText = "";
		  //<设置通知出现时的声音，振动方式...>
		  downNotification.audioStreamType = Notification.STREAM_DEFAULT;  
		  //点击通知时打开的界面
		  Intent intent = new Intent(mContext,mClass); 
		  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  // Request code 0 with FLAG_ONE_SHOT means this PendingIntent can be sent only once.
		  downLoadPendingIntent= PendingIntent.getActivity(mContext,0, intent,
		          PendingIntent.FLAG_ONE_SHOT);  
		  downNotification.setLatestEventInfo(mContext, title,
		          "等待下载中...0%", downLoadPendingIntent);  
		  downLoadNotificationID += 1;
		  downLoadNotificationManager.notify(downLoadNotificationID, downNotification);
		  // A later call with the same fileName replaces the earlier ID in the table.
		  downLoadNotificationIDList.put(fileName, downLoadNotificationID);
	}
  

}
