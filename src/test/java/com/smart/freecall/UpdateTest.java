/*
 * Drives the update flow under Robolectric. Starting MainActivity must show a popup with the
 * new-version panel. The APK named by StartTest.APK must then appear at the path
 * DownloadUtil.fileExistPath gives, an ACTION_VIEW intent for that file must be started, and one
 * notification must point at the same file. The test then opens the More tab, waits for its update
 * marker, and uses the check-update entry to get the same panel again; this time the next started
 * activity is the install intent with the APK MIME type.
 */
package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.util.DownloadUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A newer version is offered at start and by More's check, downloaded with a notification, installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void newVersionOfferedDownloadedAndInstallOffered() throws Exception {
		final MainActivity main = Host.startMain();
		Host.idleUntil(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		assertEquals("发现新版本(2)\n通话更清晰\n任务更丰富", MessageTest.confirmPanel());
		// The expected URI is built from DownloadUtil.fileExistPath before the file exists, so
		// every later check compares against one fixed file URI.
		Uri apk = Uri.fromFile(new File(DownloadUtil.fileExistPath(StartTest.APK)));
		Host.idleUntil(() -> DownloadUtil.isFileExist(StartTest.APK));
		// getNextStartedActivity removes one intent per call, so this loop skips any other started
		// activity until ACTION_VIEW on the APK URI shows up.
		Host.idleUntil(() -> {
			Intent i = shadowOf(main).getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && apk.equals(i.getData());
		});
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification may be posted at this point, and its title and text below must
		// show the completed download.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("freecall.apk", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("下载完成, 点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's PendingIntent must carry the same APK URI, so tapping it installs the
		// file just downloaded.
		assertEquals(apk, shadowOf(n.contentIntent).getSavedIntent().getData());

		// More's check offers it again; the file is there, so confirming installs at once
		main.findViewById(R.id.main_gengduo).performClick();
		Host.idleUntil(() -> {
			// Each check advances the main looper by 300 ms so delayed main-thread work can run;
			// update_img is null until that view is in the hierarchy.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return main.findViewById(R.id.update_img) != null;
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_img).getVisibility());
		main.findViewById(R.id.gengduo_check_update).performClick();
		assertEquals("发现新版本(2)\n通话更清晰\n任务更丰富", MessageTest.confirmPanel());
		// No wait is used here: the install intent must already have been started by the time the
		// panel is confirmed.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(apk, install.getData());
		// The MIME type must be the package-archive type, otherwise the intent would not be
		// handled as an install.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
