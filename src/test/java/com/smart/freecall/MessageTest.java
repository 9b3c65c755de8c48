package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.freecall.activity.BindLocalPhoneNumber;
import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.MessageActivity;
import com.smart.freecall.activity.WelcomeActivity;
import com.smart.freecall.service.NoticeService;
import com.smart.freecall.util.DownloadUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.sipdroid.sipua.ui.Settings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message center, push service, ticker and the device broadcasts; installed apps reported on install. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.setUp();
	}

	static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.adapter_msg_title)).getText()
				.toString();
	}

	/** the text the last shown confirm panel holds, after clicking its first button */
	static String confirmPanel() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		String text = ((TextView) pop.getContentView().findViewById(R.id.common_title)).getText().toString();
		pop.getContentView().findViewById(R.id.common_first_btn).performClick();
		return text;
	}

	@Test
	public void messageCenterKeepsTwentyNewestFirstAndOpensThem() throws Exception {
		// the stored message file holds no list yet
		Files.write(new File(app.getFilesDir(), "msg.ini").toPath(), "{\"code\":\"0\"}".getBytes("UTF-8"));
		for (int i = 1; i <= 23; i++) {
			Host.server.queueMessage("Msg_Note", "通知" + i, "内容" + i);
		}
		Host.server.queueMessage("bind_telnum", "绑定手机", "绑定本机号码送5分钟");
		Host.server.queueMessage("Msg_Upgrade", "新版本", "发现新版本<##>通话更清晰");
		Intent next = Host.launch(new Intent().putExtra("noitce_type", "1"));
		MessageActivity msg = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		final ListView list = (ListView) msg.findViewById(R.id.message_listview);
		Host.idleUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("新版本", title(list, 0));
		assertEquals("绑定手机", title(list, 1));
		assertEquals("通知23", title(list, 2));
		assertEquals("通知6", title(list, 19));
		assertEquals(View.GONE, msg.findViewById(R.id.message_no_data).getVisibility());

		// a plain note opens nothing, a bind message opens the bind screen
		shadowOf(list).performItemClick(5);
		shadowOf(list).performItemClick(1);
		assertEquals(BindLocalPhoneNumber.class.getName(),
				shadowOf(msg).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(msg).getNextStartedActivity());
		// an upgrade message offers the download
		shadowOf(list).performItemClick(0);
		assertEquals("发现新版本\n通话更清晰", confirmPanel());
		Host.idleUntil(() -> DownloadUtil.isFileExist("http://api.example/client/freecall.apk"));

		// a second visit shows the stored messages: still the 20 newest, nothing fetched twice
		msg = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		final ListView again = (ListView) msg.findViewById(R.id.message_listview);
		Thread.sleep(300);
		Host.idleUntil(() -> again.getAdapter().getCount() == 20);
		assertEquals("新版本", title(again, 0));
		assertEquals("通知6", title(again, 19));
	}

	@Test
	public void serviceBroadcastsToTickerOrNotifies() throws Exception {
		MainActivity main = Host.startMain();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());
		// app in front: the fetched message goes to the main screen's ticker
		Host.server.queueMessage("Msg_Note", "活动", "今天签到送双倍时长");
		Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
		final TextView ticker = (TextView) main.findViewById(R.id.main_msg);
		Host.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return ticker.getVisibility() == View.VISIBLE;
		});
		assertEquals("今天签到送双倍时长", ticker.getText().toString());
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 59 * 60 * 1000);
		// once the ticker has shown every message and stopped, a new batch is shown too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Host.server.queueMessage("Msg_Note", "活动", "签到活动延长一周");
		Robolectric.buildService(NoticeService.class).create().startCommand(0, 2);
		Host.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return ticker.getText().toString().endsWith("签到活动延长一周");
		});

		// app in the background: a notification that opens the message center through the start screen
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, new String[] { app.getPackageName() });
		proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(proc));
		Host.server.queueMessage("Msg_Note", "通知", "新任务上线了");
		Robolectric.buildService(NoticeService.class).create().startCommand(0, 2);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.idleUntil(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新任务上线了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("noitce_type"));
	}

	@Test
	public void deviceBroadcastsStartServiceReinitAndReportInstall() throws Exception {
		StartTest.Relay relay = new StartTest.Relay();
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// network back while the client was never initialised: init again and register the SIP phone
		CallApplication.sip_username = null;
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Host.idleUntil(() -> CallApplication.sip_username != null);
		Host.idleUntil(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && Settings.class.getName().equals(i.getComponent().getClassName());
		});

		// a promoted app whose download notification is shown gets installed
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(777, new Notification());
		CallApplication.mNotificationMap.put("com.example.game", 777);
		// Robolectric registers manifest receivers without their data scheme, so the package broadcast
		// is handed to the receiver the manifest registers for its action
		Intent added = new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.example.game"));
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(added.getAction()));
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(app, added);
		assertNull(shadowOf(nm).getNotification(777));
		assertTrue(CallApplication.mNotificationMap.isEmpty());
		assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the installed package alone is reported
		Host.idleUntil(() -> relay.bodies("scan", false).toString().endsWith("&packages=com.example.game]"));

		// network back for a client the server disables, its upgrade already downloaded: the install is offered
		Host.server.disableClients("此版本已停用, 请升级");
		assertTrue(DownloadUtil.createSaveFile(StartTest.APK).createNewFile());
		CallApplication.sip_username = null;
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Host.idleUntil(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && "application/vnd.android.package-archive".equals(i.getType());
		});
	}
}
