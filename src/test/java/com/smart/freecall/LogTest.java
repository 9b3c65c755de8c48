/*
 * Checks the app's daily action log: each tab click appends a line with begin and end times and an
 * action code to a gzip file named after today's date. The test then fakes a new day by renaming
 * that file and pointing the log_file preference at the old name. The next click starts a fresh
 * file for today, and the old log is uploaded and removed. The relay's captured upload must then
 * equal the first day's log.
 */
package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.smart.freecall.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Actions go to the day's gzip log; on a new day the old log is renamed, uploaded and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static String gunzip(InputStream in) throws Exception {
		try (InputStream gz = new GZIPInputStream(in)) {
			return new String(gz.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void dayLogRotatedUploadedAndDeleted() throws Exception {
		MainActivity main = Host.startMain();
		final StartTest.Relay relay = new StartTest.Relay();
		File dir = main.getFilesDir();
		File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		main.findViewById(R.id.main_tongxunlu).performClick();
		main.findViewById(R.id.main_gengduo).performClick();
		String log = gunzip(new FileInputStream(today));
		// Tab clicks are expected to log contacts as 101 and more as 104, in click order.
		assertTrue(log, log.matches("begin:\\[\\d+\\]\tend:\\[\\d+\\]\taction:\\[101\\]\n"
				+ "begin:\\[\\d+\\]\tend:\\[\\d+\\]\taction:\\[104\\]\n"));

		// the day is over: yesterday's log is the one the preference names
		assertTrue(today.renameTo(new File(dir, "20000101")));
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("log_file", "20000101").commit();
		main.findViewById(R.id.main_renwu).performClick();
		// Everything up to the last tab and the newline are stripped, leaving only the action
		// field of the single entry in the fresh file.
		assertEquals("action:[103]", gunzip(new FileInputStream(today)).replaceAll("(?s).*\t|\n", ""));
		// The renamed log is gzipped to a .gz copy and uploaded; waiting until that copy is gone
		// means the upload has finished.
		Host.idleUntil(() -> !new File(dir, "20000101.gz").exists());
		assertFalse(new File(dir, "20000101").exists());
		List<String> uploads = relay.bodies("behavior", true);
		assertEquals(1, uploads.size());
		assertTrue(relay.seen.toString().contains("&file=20000101.gz"));
		// ISO-8859-1 maps each char to one byte, so the body string turns back into the uploaded
		// gzip bytes unchanged.
		assertEquals(log, gunzip(new ByteArrayInputStream(uploads.get(0).getBytes("ISO-8859-1"))));
	}
}
