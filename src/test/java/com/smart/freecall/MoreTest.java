/*
 * Robolectric tests for the More tab of MainActivity: each entry is checked for the screen it
 * starts, the update check for its popup and its toast, and the caller-ID switch for when its
 * setting reaches the server. The static helpers click, open and text are also imported by other
 * test classes. click discards intents left over from earlier clicks, so the intent it returns
 * belongs to the entry clicked. open turns that intent into a running activity.
 */
package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.freecall.activity.AccountQuery;
import com.smart.freecall.activity.BindLocalPhoneNumber;
import com.smart.freecall.activity.FeedbackActivity;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.ShowOutGoing;
import com.smart.freecall.activity.TaskWebView;
import com.smart.freecall.activity.TicketRecord;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The More tab and the caller-ID screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Opens the More tab, clicks one of its entries and returns the intent of the screen it starts. */
	static Intent click(MainActivity main, int entry) {
		main.findViewById(R.id.main_gengduo).performClick();
		// Runs the main looper's queued work so the tab switch finishes before an entry is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Each getNextStartedActivity call removes one intent from the shadow's queue, so this
		// empty loop drains every intent started earlier and the value returned below can only
		// come from this click.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(entry).performClick();
		// Null when the click started no activity; callers then fail on the intent.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Builds the screen a More entry starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(MainActivity main, int entry) throws Exception {
		Intent i = click(main, entry);
		// setup drives the activity through create, start and resume with the clicked intent, so
		// its extras reach it. The cast to T is unchecked, so a wrong T fails only where the
		// caller uses the result.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/**
	 * Reads a TextView below any view, such as a popup's content or an adapter row; it throws a
	 * cast failure when the id is not a TextView.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window from its decor view, not only the content view.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		final MainActivity main = Host.startMain();
		// Waits until main holds the server's info, which the update badge and popup below depend
		// on.
		Host.idleUntil(() -> main.getInfo() != null);// the server offers a newer version
		// Each row holds an entry id, the activity class it should start and its expected task_url
		// extra. The extra is null for screens that are not web pages, so assertEquals also proves
		// that those screens get no such extra.
		Object[][] entries = { { R.id.gengduo_local_cellnum, BindLocalPhoneNumber.class, null },
				{ R.id.gengduo_show_cellnum, ShowOutGoing.class, null }, { R.id.gengduo_earn_record, TicketRecord.class, null },
				{ R.id.gengduo_account_query, AccountQuery.class, null }, { R.id.gengduo_feeback, FeedbackActivity.class, null },
				{ R.id.gengduo_help, TaskWebView.class, "https://call.service.example/client/help.html" },
				{ R.id.gengduo_service, TaskWebView.class, "https://call.service.example/client/sev.html" } };
		for (Object[] e : entries) {
			Intent i = click(main, (Integer) e[0]);
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			assertEquals(e[2], i.getStringExtra("task_url"));
		}
		// The update badge is shown because the info fetched above offers a newer version.
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_img).getVisibility());
		// A popup may already be showing from start-up; dismissing it lets assertNotSame below
		// prove that the update entry shows a popup of its own.
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (first != null) {
			first.dismiss();
		}
		click(main, R.id.gengduo_check_update);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotSame(first, pop);
		assertTrue(pop.isShowing());
		assertTrue(text(pop.getContentView(), R.id.common_title).startsWith("发现新版本(2)"));
		// After the network is changed through Host, the same entry reports by toast instead of a
		// popup.
		Host.network(-1);
		click(main, R.id.gengduo_check_update);
		assertEquals("网络不给力哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callerIdSentWhenLeaving() throws Exception {
		MainActivity main = Host.startMain();
		// The caller-ID setting starts off, so the checks below see it change.
		assertFalse(Constant.isShowPN());
		Activity show = open(main, R.id.gengduo_show_cellnum);
		CompoundButton sw = (CompoundButton) show.findViewById(R.id.outgoing_btn);
		assertFalse(sw.isChecked());
		sw.performClick();
		// The switch changes only the screen; the user info keeps "0" until the screen is left.
		assertEquals("0", RequestManager.getUserInfo().getPuser().getIs_show_phonenum());// nothing sent yet
		// Leaving by the back button is what sends the setting; the wait below ends once Constant
		// reflects it.
		show.findViewById(R.id.bind_back).performClick();
		assertTrue(show.isFinishing());
		Host.idleUntil(() -> Constant.isShowPN());
		assertEquals("1", RequestManager.getUserInfo().getPuser().getIs_show_phonenum());
		// A fresh screen reads the stored setting, so its switch starts checked.
		Activity again = open(main, R.id.gengduo_show_cellnum);
		assertTrue(((CompoundButton) again.findViewById(R.id.outgoing_btn)).isChecked());
	}
}
