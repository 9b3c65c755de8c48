/*
 * Tests the app's start through Host.launch: initialisation and SIP registration, the reports sent
 * to the server, and the launcher screen's routing. It also covers a disabled client and a call
 * ticket left unreported in preferences. Relay registers a list with Host.server and reads from it
 * the bodies of requests by action, so a test creates it before the requests it wants to inspect.
 */
package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.MessageActivity;
import com.smart.freecall.activity.WelcomeActivity;
import com.smart.freecall.domain.History;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.RequestManager;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.sipdroid.sipua.ui.CallManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, and installed apps reported at start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The upgrade package URL that the disabled-client test waits for in the download store.
	 */
	static final String APK = "http://api.example/client/freecall.apk";

	/** Keeps each request the stand-in server gets from now on (query, then body), after TLS. */
	static class Relay {
		/**
		 * Filled by the server's threads while the test reads it, hence the synchronized list.
		 */
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

		Relay() {
			// Registers the list with the server at construction, so only requests made after this
			// point are kept.
			Host.server.record(seen);
		}

		/** the decoded bodies (or raw bodies when raw) of the requests whose query holds the action */
		List<String> bodies(String action, boolean raw) throws Exception {
			List<String> r = new ArrayList<String>();
			// Iterating a synchronizedList needs a lock on the list itself; without it, a request
			// arriving during the loop could throw ConcurrentModificationException.
			synchronized (seen) {
				for (String s : seen) {
					// Each entry is the query, a newline, then the body. For
					// "action=scan&...\npackages=..." the body is "packages=...".
					if (s.startsWith("action=" + action)) {
						// With no newline, indexOf gives -1 and the whole entry is taken as the
						// body.
						String b = s.substring(s.indexOf('\n') + 1);
						// URLDecoder also turns + into a space, so raw keeps the body exactly as
						// sent.
						r.add(raw ? b : URLDecoder.decode(b, "UTF-8"));
					}
				}
			}
			return r;
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void startInitialisesRegistersAndOpensMain() throws Exception {
		// Created before the launch so that the init request is captured.
		final Relay relay = new Relay();
		Intent next = Host.launch(new Intent());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(CallApplication.deviceInfo);
		SharedPreferences sip = CallApplication.context.getSharedPreferences(
				CallApplication.context.getPackageName() + "_preferences_sip", Context.MODE_PRIVATE);
		// The SIP account is 800 followed by four digits, with the server host stored beside it.
		assertTrue(sip.getString("username", "").matches("800\\d{4}"));
		assertEquals("sip.api.example", sip.getString("server", null));
		assertTrue(CallManager.isRegSucc);
		// A new user starts with 0 minutes and no bound number.
		assertEquals("剩余0分钟", Constant.timelong);
		assertNull(Constant.getCell());
		// the identity the server gave is what later requests carry: the server finds the user by it
		assertEquals("0", RequestManager.getUserInfo().getCode());
		// device facts went with the init request
		assertTrue(relay.bodies("init", false).get(0).matches("pname=com\\.smart\\.freecall&cver=1&.*&guid=[0-9a-f]{32}"));

		// MainActivity reports the installed packages
		Robolectric.buildActivity(MainActivity.class, next).setup();
		// The scan report is sent after MainActivity starts, so the test waits for it.
		Host.idleUntil(() -> !relay.bodies("scan", false).isEmpty());
		assertTrue(relay.bodies("scan", false).get(0).contains("packages=com.smart.freecall"));

		// opened from a message notification it goes to the message center
		next = Host.launch(new Intent().putExtra("noitce_type", "1"));
		// The notification extra routes the launch to the message center and passes "1" on as its
		// from extra.
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("from"));
	}

	@Test
	public void disabledClientShowsServerTextAndDownloadsUpgrade() throws Exception {
		// The server marks this client as disabled, with a text that the start screen must show.
		Host.server.disableClients("此版本已停用, 请升级");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Host.idleUntil(() -> DownloadUtil.isFileExist(APK));
		assertEquals("此版本已停用, 请升级", ShadowToast.getTextOfLatestToast());
		// The sleep and the two seconds of looper time let any delayed start of another screen
		// happen, so the size check below can catch it.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<String> started = new ArrayList<String>();
		// Drains every intent the screen started, formatting each as its action, type and
		// component.
		for (Intent i; (i = shadowOf(welcome).getNextStartedActivity()) != null;) {
			started.add(i.getAction() + " " + i.getType() + " " + i.getComponent());
		}
		// the install is offered and the app goes no further
		assertTrue(started.toString(), started.contains(
				Intent.ACTION_VIEW + " application/vnd.android.package-archive null"));
		// Exactly one intent is expected: the install view, which has no component because it is
		// implicit; no MainActivity follows.
		assertEquals(started.toString(), 1, started.size());
	}

	@Test
	public void cutOffCallIsReportedAtStart() throws Exception {
		Host.startMain();
		// A ticket is left in the sp_ticket preferences, as a cut-off call would leave it.
		CallApplication.context.getSharedPreferences("sp_ticket", Context.MODE_PRIVATE).edit()
				.putString("type", "1").putString("call_number", "13800138000")
				.putString("request_time", "2024-05-01 10:00:00").putString("start_time", "2024-05-01 10:00:05")
				.putString("end_time", "2024-05-01 10:02:30").commit();
		// Launching again reports the stored ticket. The call ran from 10:00:05 to 10:02:30, which
		// is 145 s, and it is expected to be charged as 3 minutes.
		Host.launch(new Intent());
		Host.idleUntil(() -> RequestManager.consumeCall().getSubList().size() == 1);
		History h = RequestManager.consumeCall().getSubList().get(0);
		assertEquals("直拨通话 13800138000", h.getReason());
		assertEquals("-3", h.getNum());
		// Once the ticket is reported, the stored preferences are cleared so that it is not
		// reported again.
		assertTrue(CallApplication.context.getSharedPreferences("sp_ticket", Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
