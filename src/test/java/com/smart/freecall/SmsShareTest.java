/*
 * Tests the SMS recommend task. The screen opened from the tasks tab lists contacts' numbers with
 * check boxes, sends the task's SMS text to the ticked numbers, stores each sent message in the
 * SMS provider and has the task credited. The helpers share, boxes and tick read the screen
 * through its list adapter, rebuilding each row with getView, so they depend on the adapter's row
 * layout rather than on views on screen. One test covers a full send; the other covers the limit
 * of ten numbers per send.
 */
package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.SMSShareActivity;
import com.smart.freecall.util.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SMS recommend task. */
@RunWith(RobolectricTestRunner.class)
public class SmsShareTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** The SMS screen the tasks tab opens, once its contacts are listed. */
	private static SMSShareActivity share(MainActivity main) throws Exception {
		TasksTest.openTasks(main);
		final SMSShareActivity s = Robolectric.buildActivity(SMSShareActivity.class,
				TasksTest.open(main, "短信推荐")).setup().get();
		Host.idleUntil(() -> ((ListView) s.findViewById(R.id.share_listview)).getAdapter().getCount() > 0);
		return s;
	}

	/** The number check boxes, row by row, labelled "name number" ("收藏:" before the favourites' header). */
	private static List<Object[]> boxes(SMSShareActivity s) {
		ListView lv = (ListView) s.findViewById(R.id.share_listview);
		ListAdapter a = lv.getAdapter();
		List<Object[]> out = new ArrayList<Object[]>();
		for (int i = 0; i < a.getCount(); i++) {
			// A fresh row is built for each position with a null convertView; the check boxes
			// returned belong to these rows, not to views shown by the list.
			View row = a.getView(i, null, lv);
			TextView index = (TextView) row.findViewById(R.id.adapter_share_index);
			// A row's index header is visible only where a section starts. When the header is the
			// favourites header, the label gets the prefix, so a favourite number is told apart
			// from the same number in its letter section.
			String name = (index.getVisibility() == View.VISIBLE && "收藏".contentEquals(index.getText()) ? "收藏:" : "")
					+ ((TextView) row.findViewById(R.id.adapter_share_name)).getText();
			ViewGroup panel = (ViewGroup) row.findViewById(R.id.adapter_share_panel);
			// A contact with several numbers has one child per number in the panel, giving one
			// entry per number, as with the two numbers of 李四 below.
			for (int j = 0; j < panel.getChildCount(); j++) {
				View n = panel.getChildAt(j);
				out.add(new Object[] { name + " " + ((TextView) n.findViewById(R.id.adapter_share_number)).getText(),
						n.findViewById(R.id.adapter_share_check) });
			}
		}
		return out;
	}

	private static void tick(SMSShareActivity s, String label) {
		for (Object[] b : boxes(s)) {
			if (label.equals(b[0])) {
				((CheckBox) b[1]).performClick();
				return;
			}
		}
		// An unknown label fails the test rather than passing without a click.
		throw new AssertionError("no " + label);
	}

	@Test
	public void shareBySms() throws Exception {
		// The nameless contact is listed with an empty name, so its label begins with a space.
		Host.contacts.add(null, null, "13600000000"); // a contact with no name
		ActivityController<MainActivity> c = TasksTest.main();
		ContactsTest.star(ContactsTest.openContacts(c.get()), "W:王五");
		// Leaving main stores the star, so the SMS screen built afterwards sees the favourite.
		c.pause().stop().restart().resume(); // leaving the screen saves the favourite
		SMSShareActivity s = share(c.get());
		StringBuilder rows = new StringBuilder();
		for (Object[] b : boxes(s)) {
			rows.append(b[0]).append(',');
		}
		// Favourites come first, then the nameless contact, then the named contacts. The number of
		// 王五 appears twice: once under the favourites and once in its own section.
		assertEquals("收藏:王五 02087654321, 13600000000,李四 01065432100,李四 13700137000,王五 02087654321,张三 13800138000,",
				rows.toString());
		// Submitting with nothing ticked only shows a toast.
		s.findViewById(R.id.share_submit).performClick();
		assertEquals("请选择要分享的朋友们哦!", ShadowToast.getTextOfLatestToast());
		// The favourite's copy of the number of 王五 is ticked along with the number of 张三, giving
		// two numbers.
		tick(s, "收藏:王五 02087654321");
		tick(s, "张三 13800138000");
		s.findViewById(R.id.share_submit).performClick();
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The confirm popup shows the SMS text from Constant before anything is sent.
		assertEquals(Constant.SMS, ((TextView) confirm.getContentView().findViewById(R.id.share_content)).getText().toString());
		confirm.getContentView().findViewById(R.id.share_submit).performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// sent and stored once to each number, and the task credited one minute per number
		assertEquals(Constant.SMS, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		TreeSet<String> stored = new TreeSet<String>();
		// Reads back every message written to the SMS provider.
		Cursor cur = s.getContentResolver().query(Uri.parse("content://sms"), new String[] { "address", "body", "type" },
				null, null, null);
		while (cur.moveToNext()) {
			// Each stored message carries the task text, and type 2 is the provider's sent type.
			assertEquals(Constant.SMS + "|2", cur.getString(1) + "|" + cur.getInt(2));
			// TreeSet.add returns false for a repeat, so this fails if any number was stored
			// twice.
			assertTrue(stored.add(cur.getString(0)));
		}
		cur.close();
		assertEquals("[02087654321, 13800138000]", stored.toString());
		// Two numbers at one minute each give a credit of +2.
		Host.idleUntil(() -> TasksTest.earned().contains("短信推荐+2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // then the screen closes
		assertTrue(s.isFinishing());
	}

	@Test
	public void atMostTenNumbers() throws Exception {
		// Eight named contacts get numbers ending 10 to 17. With the nameless contact and the four
		// numbers listed in shareBySms, 8 + 1 + 4 gives the 13 boxes asserted below.
		for (int i = 10; i < 18; i++) {
			Host.contacts.add("朋友" + i, "peng you " + i, "139000000" + i);
		}
		Host.contacts.add(null, null, "13600000000"); // a contact with no name
		SMSShareActivity s = share(TasksTest.main().get());
		List<Object[]> all = boxes(s);
		assertEquals(13, all.size());
		// The nameless contact sorts first; its label is an empty name and a space.
		assertEquals(" 13600000000", all.get(0)[0]);
		for (int i = 0; i < 10; i++) {
			((CheckBox) all.get(i)[1]).performClick();
		}
		// The first ten ticks reach the limit, so the eleventh is refused with a toast.
		CheckBox eleventh = (CheckBox) all.get(10)[1];
		eleventh.performClick();
		assertEquals("短信群发每次数量达到上限10!", ShadowToast.getTextOfLatestToast());
		// Refused means unticked and left out of the screen's numbers; the number checked is the
		// part of the label after the space.
		assertTrue(!eleventh.isChecked() && s.numbers.size() == 10 && !s.numbers.contains(all.get(10)[0].toString().split(" ")[1]));
		((CheckBox) all.get(0)[1]).performClick(); // untick one, and the eleventh fits
		// Unticking one box frees a slot, so the same eleventh box is now accepted.
		eleventh.performClick();
		assertTrue(eleventh.isChecked() && s.numbers.size() == 10);
	}
}
