/*
 * Robolectric tests for callback calls and the saved call history. Setup binds a number and
 * reports a mobile network, so each dial goes out as a callback. phone fakes the system call state
 * and broadcasts the change, letting the app see the server's callback ring, be answered and hang
 * up. The history is read back through a freshly built MainActivity, which shows it was stored and
 * not only held in memory.
 */
package com.smart.freecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Callback call and the saved call history (the 20 newest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallbackTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		Host.setUp();
		main = Host.startMain();
		DirectCallTest.bind();
		// A mobile connection makes the call screen choose a callback.
		Host.network(ConnectivityManager.TYPE_MOBILE);
	}

	static void phone(int state, String extra) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
		// Runs the app clock 10 ms so the broadcast receiver handles the new state before the next
		// change.
		DialPadTest.idle(10);
	}

	@Test
	public void callback() throws Exception {
		assertTrue(DirectCallTest.dial(main, "13700137000").get().isFinishing());
		assertEquals("回拨启动中,请稍后...", ShadowToast.getTextOfLatestToast());
		DialPadTest.waitFor(() -> "回拨启动成功,稍后接通!".equals(ShadowToast.getTextOfLatestToast()));
		// The ticket carries the id of the contact matched to the dialled number.
		assertEquals("2", CallApplication.ticket.pid); // the contact found for the number, 李四
		// the server calls back: the phone rings, is answered, hung up a second later
		phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		// Holding the call a little over a second gives the recorded call a nonzero length.
		Thread.sleep(1100);
		phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		// Waits until the spend list shows this number with the figure 1, and then expects the
		// ticket to be cleared.
		Host.idleUntil(() -> DirectCallTest.spend().equals("回拨通话 13700137000-1;"));
		assertNull(CallApplication.ticket);
		// A new activity reloads history from storage.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.bohao_listview_);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_callrecord_name)).getText().toString());
	}

	@Test
	public void historyKeepsTwentyNewest() throws Exception {
		for (int i = 10; i <= 30; i++) {
			// Each dial is followed by two toasts, a start and a result, so the loop waits until
			// the count rises by more than one before dialling again.
			final int toasts = ShadowToast.shownToastCount();
			DirectCallTest.dial(main, "139000000" + i);
			DialPadTest.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.bohao_listview_);
		assertEquals(20, list.getAdapter().getCount());
		// Numbers ending 10 to 30 make 21 calls; the newest is shown first and the one ending 10
		// has been dropped, leaving 20 rows.
		assertEquals("13900000030", number(list, 0));
		assertEquals("13900000011", number(list, 19));
	}

	static String number(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.adapter_callrecord_number)).getText().toString();
	}
}
