/*
 * Fetches pushed messages from the server on a repeating schedule. Each start re-arms a one-shot
 * RTC_WAKEUP alarm 60 minutes ahead that starts the service again, then runs GetMessageTask. The
 * task's result is appended to MessageManager and its flag saved under "notice_flag". The messages
 * are then either broadcast to the app when its process is in the foreground, or shown as up to
 * three status-bar notifications. After each fetch the service stops itself by the latest start id
 * and leaves the next round to the alarm. onCreate has to have run first, because it sets up the
 * preferences and the notification manager that onStartCommand and the task use.
 */
package com.smart.freecall.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.smart.freecall.R;
import com.smart.freecall.activity.WelcomeActivity;
import com.smart.freecall.domain.Message;
import com.smart.freecall.domain.MessageList;
import com.smart.freecall.util.MessageManager;
import com.smart.freecall.util.RequestManager;
import com.smart.freecall.util.RequestParm;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * 消息推送服务
 * 
 * @ClassName: NoticeService
 * 
 */

public class NoticeService extends Service {

    private static final String TAG = NoticeService.class.getSimpleName();
    /**
     * Set from resources in onCreate, so it stays null until the service has been created once in
     * this process.
     */
    public static String appName;
    NotificationManager mNotificationManager;
    SharedPreferences settings;
    String ns = Context.NOTIFICATION_SERVICE;
    /**
     * Base notification ID: the i-th shown message uses base + i, so a fetch posts at most base,
     * base+1 and base+2, replacing the previous fetch's notifications instead of stacking new
     * ones.
     */
    private int notification_id = 20130606;
    /**
     * Minutes between runs; schedule adds this to the current time.
     */
    private static int interval = 60;
    // 获取消息异步任务
    GetMessageTask task;
    // 最近一次启动的id, 取完消息后按它停止服务
    int startId;

    /**
     * Loaded in onStartCommand with the last flag the server returned, or "" if none was ever
     * saved.
     */
    String flag = "";

    public static HashMap<String, String> filemap = new HashMap<String, String>();

    @Override
    public IBinder onBind(Intent arg0) {

        // Returning null means the service cannot be bound; it only runs as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化Notification管理器
        initNotification();
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        appName = this.getResources().getString(R.string.app_name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 设置本服务计划间隔时间
        schedule(this);
        flag = settings.getString("notice_flag", "");
        // Only the latest id is kept; stopSelf(startId) stops the service only if no newer start
        // request has arrived since.
        this.startId = startId;
        // 获取WEB服务端最新消息
        task = new GetMessageTask();
        task.execute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancelling means onPostExecute does not run for this task, so the message list and flag
        // from that fetch are not applied.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);// 如果Task还在运行，则先取消它
        }
        super.onDestroy();
    }

    /**
     * 保存标识符
     */
    boolean saveFlag(String flag) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("notice_flag", flag);
        // commit writes synchronously and reports whether the write succeeded; it runs on the main
        // thread because it is called from onPostExecute.
        return editor.commit();
    }

    // Notification管理器
    private void initNotification() {
        mNotificationManager = (NotificationManager) getSystemService(ns);
    }

    // 计划任务
    public static void schedule(Context context) {
        Intent intent = new Intent(context, NoticeService.class);
        @SuppressWarnings("deprecation")
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        Calendar c = new GregorianCalendar();
        // Example: a run at 10:15 sets the next alarm for 11:15 (interval 60).
        c.add(Calendar.MINUTE, interval);
        // The alarm is one-shot, so the chain continues only because every start calls schedule
        // again.
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消以前的计划任务
        alarm.cancel(pending);
        // 开始计划
        alarm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending);
    }

    // 取消任务
    public static void unschedule(Context context) {
        Intent intent = new Intent(context, NoticeService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending);
    }

    /**
     * True only when a process named RequestParm.pname is running at foreground importance; a
     * process in the background counts as not visible.
     */
    public boolean checkAppIsVisible() {
        boolean isVisible = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mAppPrcessList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mAppPrcessList) {
            if (RequestParm.pname.equals(runningAppProcessInfo.processName)
                    && (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                isVisible = true;
                break;
            }
        }
        return isVisible;
    }

    /**
     * 显示一个Notification
     * 
     * @param notificationId
     *            消息ID
     * @param ticker
     *            Ticker标题
     * @param title
     *            Title
     * @param message
     *            内容
     */

    public void showNotification(int notificationId, String ticker, String title, String message, Message msg) {
        // 实例化Notification
        Notification n = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());

        // FLAG_INSISTENT repeats the sound until the notification is cancelled or the notification
        // window is opened; assigning it replaces any other flags.
        n.flags = Notification.FLAG_INSISTENT;

        Intent mIntent = null;

        // Every notification opens WelcomeActivity with the extra "noitce_type" = "1", whatever
        // message it shows.
        mIntent = new Intent(this, WelcomeActivity.class);
        mIntent.putExtra("noitce_type", "1");
        // All notifications share request code 0 and equal intents, so they share one
        // PendingIntent.
        PendingIntent pt = PendingIntent.getActivity(this, 0, mIntent, 0);
        n.setLatestEventInfo(this, title, message, pt);
        // Posting with an ID already in use replaces that notification.
        mNotificationManager.notify(notificationId, n);
    }

    // 获取消息异步任务
    class GetMessageTask extends AsyncTask<Void, Void, MessageList> {

        @Override
        protected MessageList doInBackground(Void... params) {
            MessageList result = null;
            try {
                result = RequestManager.getMsg();
            } catch (Exception e) {
                // Any exception becomes a reply with code "111", which onPostExecute treats as a
                // failure, so it only stops the service.
                result = new MessageList();
                result.setCode("111");
                if (e != null) {
                    result.setError_msg(e.getMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(MessageList result) {
            // Only code "0" is stored and shown; any other reply goes straight to stopSelf and
            // waits for the next alarm.
            if ((result != null) && "0".equals(result.getCode())) {
                MessageManager.newInstance().append(result);
                List<Message> mlist = result.getMessageList();
                // The flag is saved even when the message list is null or empty.
                saveFlag(result.getFlag());

                if (mlist != null) {
                    // A visible app with at least one message gets a broadcast; a visible app with
                    // an empty list falls to the else branch, where the loop runs zero times.
                    if (checkAppIsVisible() && (mlist.size() > 0)) {
                        Intent in_cast = new Intent("com.smart.freecall.msg");
                        in_cast.setAction("com.smart.freecall.msg");
                        // The cast requires the list object to be Serializable so it can be put
                        // into the intent.
                        in_cast.putExtra("com.smart.freecall.msg", (Serializable) mlist);
                        sendBroadcast(in_cast);
                    } else {
                        int count = mlist.size();
                        int max = 3;
                        // Example: 5 messages give 3 notifications with IDs base, base+1 and
                        // base+2; the 4th and 5th are only in MessageManager.
                        int j, mcount = Math.min(max, count);
                        for (int i = 0; i < mcount; i++) {
                            Message mCurrentMessage = mlist.get(i);
                            j = i + notification_id;
                            showNotification(j, mlist.get(i).getTitle(), mlist.get(i).getTitle(), mlist.get(i)
                                    .getContent(), mCurrentMessage);
                        }
                    }
                }
            }
            // 由计划任务再次启动
            stopSelf(startId);
        }

    }

}
