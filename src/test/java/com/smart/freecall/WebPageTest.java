/*
 * Checks the help page opened from the More tab. TaskWebView must load a fixed help URL and send
 * every non-empty request parameter from RequestManager.nameValuePairs as an extra HTTP header.
 * Links followed in the page must load in the same WebView. Of two download requests only the .apk
 * one is saved and then offered through an install intent. A second request for that APK shows a
 * confirmation dialog whose positive button starts the install again.
 */
package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.TaskWebView;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.RequestManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The web pages (help from the More tab), with the request parameters as headers, and APK links. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void pageLoadedWithHeadersAndApkLinksDownloaded() throws Exception {
		MainActivity main = Host.startMain();
		TaskWebView page = MoreTest.open(main, R.id.gengduo_help);
		assertEquals("使用帮助", MoreTest.text(page, R.id.bind_title));
		WebView wv = (WebView) page.findViewById(R.id.task_webview);
		ShadowWebView web = shadowOf(wv);
		assertEquals("https://call.service.example/client/help.html", web.getLastLoadedUrl());
		Map<String, String> expected = new HashMap<String, String>();
		// Parameters with a null or empty value are dropped, so the equality below requires
		// exactly the non-empty ones as headers, nothing more and nothing less.
		for (NameValuePair p : RequestManager.nameValuePairs) {
			if (p.getValue() != null && !p.getValue().isEmpty()) {
				expected.put(p.getName(), p.getValue());
			}
		}
		Map<String, String> headers = web.getLastAdditionalHttpHeaders();
		assertEquals(expected, headers);
		assertEquals("460001234567890", headers.get("imsi"));
		assertTrue(headers.get("identity").length() > 0); // the identity the server gave at start

		// a link in the page opens in the page
		web.getWebViewClient().shouldOverrideUrlLoading(wv, "http://api.example/client/sev.html");
		// The client loaded the link itself, so it becomes the last loaded URL of this same
		// WebView.
		assertEquals("http://api.example/client/sev.html", web.getLastLoadedUrl());

		// only APK links are downloaded, from the server, and then offered for install
		String apk = "http://api.example/client/game.apk";
		// The .zip link comes first and must be ignored; the single-file check below shows it was
		// not saved.
		web.getDownloadListener().onDownloadStart("http://api.example/client/game.zip", "", "", "", 0);
		web.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
		Intent[] started = new Intent[1];
		// The one-slot array lets the lambda keep the intent it removed, since a second
		// getNextStartedActivity call would return the next intent instead.
		Host.idleUntil(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
		File file = new File(DownloadUtil.fileExistPath(apk));
		assertEquals(Uri.fromFile(file), started[0].getData());
		// The saved body must be the server's dummy text for /client/game.apk, which shows the
		// file was fetched from that path.
		assertEquals("dummy apk /client/game.apk", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Only one file may be in the download folder, so nothing was saved for the zip.
		assertEquals(1, file.getParentFile().list().length);
		// Only one install intent may have been started for the single APK.
		assertNull(shadowOf(page).getNextStartedActivity());

		// an APK already downloaded asks first: install again
		web.getDownloadListener().onDownloadStart(apk, "", "", "", 0);
		// The MIME type passed is empty this time, yet the dialog must still appear because the
		// file already exists.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("您已经下载过该应用"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
		// Data and type are joined into one string so that a mismatch in either one shows up in
		// the same failure message.
		assertEquals(Uri.fromFile(file) + "|application/vnd.android.package-archive",
				started[0].getData() + "|" + started[0].getType());
	}
}
