/*
 * Robolectric tests for the dial pad tab. dialPad types digits, checks tones, contact matching,
 * editing, a callback that lands in history, deleting that entry, keypad hiding on scroll and the
 * add-contact key. numberCheck feeds refused, fixed-line and mobile numbers and a missing SIM
 * through the call button. exit checks the back-key rules and shutdown of the SIP engine. Helpers
 * press pad keys by view id and advance the main looper's clock so the app's delayed steps run.
 */
package com.smart.freecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.freecall.activity.CallScreenActivity;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.domain.Linkman;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import standin.ContactsStandIn;

/** Dial pad tab, its number check and leaving the app. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DialPadTest {
	MainActivity main;

	/** The phone's contacts, keeping each cursor they hand out. */
	public static class KeptContacts extends ContactsStandIn {
		/**
		 * Static so the test can reach every cursor the provider created and check that each was
		 * closed.
		 */
		static List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			Cursor c = super.query(uri, p, s, a, o);
			cursors.add(c);
			return c;
		}
	}

	@Before
	public void start() throws Exception {
		Host.setUp();
		main = Host.startMain();
	}

	static void type(MainActivity main, String digits) {
		for (char c : digits.toCharArray()) {
			// '#' maps to keyboard_j; any other character is looked up by reflection as keyboard_
			// plus the character, e.g. '5' gives R.id.keyboard_5.
			int id = c == '#' ? R.id.keyboard_j : ReflectionHelpers.getStaticField(R.id.class, "keyboard_" + c);
			main.findViewById(id).performClick();
		}
	}

	static String shown(MainActivity main) {
		return ((EditText) main.findViewById(R.id.bohao_telshow)).getText().toString();
	}

	/** like Host.idleUntil, but the app's clock runs on (100 ms a round) so delayed steps happen */
	static void waitFor(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Each poll first runs the clock 100 ms, so posted delays expire while the test waits.
		Host.idleUntil(() -> {
			idle(100);
			return condition.call();
		});
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void dialPad() throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.bohao_listview_);
		KeptContacts.cursors.clear();
		ContactsStandIn phone = Robolectric.setupContentProvider(KeptContacts.class, "com.android.contacts");
		phone.add("张三", "zhang san", "13800138000");
		phone.add("李四", "li si", "13700137000");
		type(main, "1380");
		assertEquals("1380", shown(main));
		// One tone per key press. The fourth key is '0', and the DTMF tone constant for 0 is 0.
		assertEquals(4, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(0, ShadowToneGenerator.getPlayedTones().get(3).type());
		assertEquals(View.VISIBLE, main.main_call.getVisibility());
		// the typed digits list the matching phone contact
		Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张三", ((TextView) row.findViewById(R.id.adapter_bohao_name)).getText().toString());
		// Every cursor the contact search opened must be closed once results are shown.
		for (Cursor c : KeptContacts.cursors) {
			assertTrue(c.isClosed());
		}
		// a number that matches no contact empties the shown list
		type(main, "9");
		// "13809" matches no contact, so the list empties.
		Host.idleUntil(() -> list.getCount() == 0);
		// Two back presses drop '9' and '0', leaving "138".
		main.findViewById(R.id.bohao_numbertext_back).performClick();
		main.findViewById(R.id.bohao_numbertext_back).performClick();
		assertEquals("138", shown(main));
		// A long press clears the whole number and hides the call button.
		main.findViewById(R.id.bohao_numbertext_back).performLongClick();
		assertEquals("", shown(main));
		assertEquals(View.GONE, main.main_call.getVisibility());

		// a call from the dial pad (a callback) leaves a history entry
		Host.network(android.net.ConnectivityManager.TYPE_MOBILE);
		type(main, "13700137000");
		main.main_call.performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		// The number is bound only now, before the call screen is opened, so the callback can
		// start.
		DirectCallTest.bind();
		DirectCallTest.open(call);
		Host.idleUntil(() -> "回拨启动成功,稍后接通!".equals(ShadowToast.getTextOfLatestToast()));
		// Rebuilding the activity shows the entry was saved and matched to the contact by number.
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView history = (ListView) main.findViewById(R.id.bohao_listview_);
		ListAdapter a = history.getAdapter();
		assertEquals(1, a.getCount());
		View entry = a.getView(0, null, history);
		assertEquals("13700137000", ((TextView) entry.findViewById(R.id.adapter_callrecord_number)).getText().toString());
		assertEquals("李四", ((TextView) entry.findViewById(R.id.adapter_callrecord_name)).getText().toString());
		entry.performClick();
		assertEquals(CallScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		entry.findViewById(R.id.adapter_callrecord_del).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// With no entries left the empty-list image shows, and the rebuilt activity below confirms
		// the deletion was saved.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bohao_alert_img).getVisibility());
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, ((ListView) main.findViewById(R.id.bohao_listview_)).getAdapter().getCount());

		// scrolling the list hides, then shows the keypad
		final View keypad = main.findViewById(R.id.keyboard_panel);
		ListView lv = (ListView) main.findViewById(R.id.bohao_listview_);
		// Reaches the list's own scroll listener by reflection to drive scroll events without
		// touch input.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(lv, 3, 5, 20);
		idle(1000);
		assertEquals(View.GONE, keypad.getVisibility());
		// Changes the position getFirstVisiblePosition reports, so the idle event sees a moved
		// list and brings the keypad back.
		ReflectionHelpers.setField(lv, "mFirstPosition", 6);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScroll(lv, 3, 5, 20);
		idle(1000);
		assertEquals(View.VISIBLE, keypad.getVisibility());

		// the "x" key opens the system add-contact screen
		main.findViewById(R.id.keyboard_x).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("vnd.android.cursor.dir/raw_contact", add.getType());
	}

	/** which numbers the check refuses, asks an area code for, or calls at once */
	@Test
	public void numberCheck() throws Exception {
		// Each refused number shows the same toast and starts no activity; a long press clears the
		// pad before the next one.
		for (String bad : new String[] { "4001234567", "8001234567", "12345", "012345678", "123456789012345", "9123456789" }) {
			type(main, bad);
			main.main_call.performClick();
			assertEquals(bad, "暂不支持拨打该号码!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
			main.findViewById(R.id.bohao_numbertext_back).performLongClick();
		}
		main.main_call.performClick();
		assertEquals("请输入拨打号码!", ShadowToast.getTextOfLatestToast());
		// a short fixed-line number asks for the area code
		type(main, "65432100");
		// An 8-digit number with no area code opens the pop panel, which is given 500 ms to
		// appear.
		main.main_call.performClick();
		idle(500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_pop_panel).getVisibility());
		((EditText) main.findViewById(R.id.tongxunlu_callnum_number)).setText("010");
		TextView call = (TextView) main.findViewById(R.id.tongxunlu_callnum_call);
		// The button shows the area code and number joined by a dash; the call itself gets them
		// without the dash.
		assertEquals("010-65432100", call.getText().toString());
		call.performClick();
		Linkman man = (Linkman) shadowOf(main).getNextStartedActivity().getSerializableExtra("linkman");
		assertEquals("01065432100", man.simp_number);
		// Starting the call also clears the pad.
		assertEquals("", shown(main));
		// mobile numbers go straight to the call screen
		type(main, "13800138000");
		main.main_call.performClick();
		assertEquals("13800138000", ((Linkman) shadowOf(main).getNextStartedActivity().getSerializableExtra("linkman")).simp_number);
		// a phone started without a SIM: refused
		shadowOf((android.telephony.TelephonyManager) main.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSubscriberId(null);
		// Device info is read again after the subscriber id is removed, so the app sees no SIM.
		new com.smart.freecall.util.DeviceUtil(main).initDevice();
		type(main, "13800138000");
		main.main_call.performClick();
		assertEquals("没有检测到SIM卡!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** back closes an open pop panel first; twice within 2 s halts the SIP engine and ends the app */
	@Test
	public void exit() throws Exception {
		// The SIP engine is registered after setup; exit must undo that.
		assertTrue(org.sipdroid.sipua.ui.CallManager.isRegSucc);
		type(main, "65432100");
		main.main_call.performClick();
		idle(500);
		// The first back only closes the open pop panel.
		back();
		idle(500);
		assertEquals(View.GONE, main.findViewById(R.id.main_pop_panel).getVisibility());
		assertFalse(main.isFinishing());
		back();
		assertEquals(" 再按一次返回键将退出程序 ! ", ShadowToast.getTextOfLatestToast());
		// Waiting past 2 s lets the first prompt expire, so the next press only shows it again.
		idle(2100);
		back();
		assertFalse(main.isFinishing());
		idle(1000);
		back();
		// A second press within 2 s finishes the activity, unregisters SIP, drops the engine and
		// kills the process.
		assertTrue(main.isFinishing());
		assertFalse(org.sipdroid.sipua.ui.CallManager.isRegSucc);
		assertNull(org.sipdroid.sipua.ui.Receiver.mSipdroidEngine);
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
