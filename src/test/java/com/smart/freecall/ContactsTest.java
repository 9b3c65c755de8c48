package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.freecall.activity.CallScreenActivity;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.MessageActivity;
import com.smart.freecall.dao.DaoLinkMan;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.service.NoticeService;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ContactsStandIn;

/** The contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The phone's contacts, whose reading waits until the test lets it go. */
	public static class SlowContacts extends ContactsStandIn {
		static CountDownLatch gate = new CountDownLatch(0);

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			return super.query(uri, p, s, a, o);
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.tongxunlu_listview);
	}

	/** The names the contacts list shows, "收藏:" before a favourite, "X:" before a letter header. */
	static List<String> rows(ListView lv) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			TextView index = (TextView) row.findViewById(R.id.adapter_tongxunlu_index);
			names.add((index.getVisibility() == View.VISIBLE ? index.getText() + ":" : "")
					+ ((TextView) row.findViewById(R.id.adapter_tongxunlu_name)).getText());
		}
		return names;
	}

	/** Opens the contacts tab and waits for the phone's contacts. */
	static ListView openContacts(final MainActivity main) throws Exception {
		main.findViewById(R.id.main_tongxunlu).performClick();
		Host.idleUntil(() -> rows(list(main)).contains("W:王五"));
		return list(main);
	}

	/** Taps the star of the contact with this name. */
	static void star(ListView lv, String name) {
		int i = rows(lv).indexOf(name);
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.adapter_tongxunlu_shoucang).performClick();
	}

	@Test
	public void contactsTab() throws Exception {
		// the cache of an earlier run holds a contact the phone no longer has
		DaoLinkMan dao = new DaoLinkMan(RuntimeEnvironment.getApplication());
		Linkman old = new Linkman();
		old.id = "99";
		old.name = "老朋友";
		old.key = "L";
		old.isIndex = true;
		old.tels.add("13600000000");
		old.setNumbers();
		dao.getDao().create(old);
		assertTrue(dao.deleteAll()); // clearing the cache leaves the helper's database open
		dao.getDao().create(old);
		dao.close();
		SlowContacts phone = Robolectric.setupContentProvider(SlowContacts.class, "com.android.contacts");
		phone.add("张三", "zhang san", "13800138000");
		phone.add("李四", "li si", "010-6543 2100", "13700137000");
		phone.add("王五", "wang wu", "02087654321");
		SlowContacts.gate = new CountDownLatch(1);

		Intent next = Host.launch(new Intent());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
		final MainActivity main = c.get();
		main.findViewById(R.id.main_tongxunlu).performClick();
		Host.idleUntil(() -> !rows(list(main)).isEmpty());
		assertEquals("[L:老朋友]", rows(list(main)).toString()); // the cache first
		SlowContacts.gate.countDown();
		final ListView lv = openContacts(main);
		assertEquals("[L:李四, W:王五, Z:张三]", rows(lv).toString()); // the phone's replace it
		assertEquals(View.VISIBLE, main.findViewById(R.id.index_panel).getVisibility());
		assertEquals(Constant.KEYS.length, ((ViewGroup) main.findViewById(R.id.index_panel)).getChildCount());
		Host.idleUntil(() -> {
			DaoLinkMan d = new DaoLinkMan(main);
			List<?> cached = d.getDao().queryForAll();
			d.close();
			return cached.size() == 3 && !cached.contains(old);
		});

		// a favourite is shown first, and saved when the screen is left
		star(lv, "W:王五");
		assertEquals("[收藏:王五, L:李四, W:王五, Z:张三]", rows(lv).toString());
		star(lv, "收藏:王五");
		assertEquals("[L:李四, W:王五, Z:张三]", rows(lv).toString());
		star(lv, "W:王五");
		c.pause().stop();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("[收藏:王五, L:李四, W:王五, Z:张三]", rows(openContacts(again)).toString());

		// a contact with two numbers offers both; the mobile one goes to the call screen
		c.restart().resume();
		lv.performItemClick(null, 1, 0);
		ViewGroup choices = (ViewGroup) main.findViewById(R.id.tongxunlu_callnum_panel);
		assertEquals(2, choices.getChildCount());
		TextView second = (TextView) choices.getChildAt(1).findViewById(R.id.tongxunlu_callnum_call);
		assertEquals("13700137000", second.getText().toString());
		second.performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13700137000", ((Linkman) call.getSerializableExtra("linkman")).simp_number);

		// a message fetched by the service shows on the badge; the message button clears it
		Host.server.queueMessage("Msg_Note", "通知", "欢迎");
		Intent service;
		do {
			service = shadowOf(main.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(NoticeService.class.getName()));
		Robolectric.buildService(NoticeService.class, service).create().startCommand(0, 1);
		final TextView badge = (TextView) main.findViewById(R.id.tongxunlu_msg_count);
		Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		main.findViewById(R.id.tongxunlu_msg).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(MessageActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// "do tasks" opens the tasks tab
		main.findViewById(R.id.tongxunlu_dotask).performClick();
		Host.idleUntil(() -> main.findViewById(R.id.renwu_listview) != null
				&& main.findViewById(R.id.renwu_listview).isShown());
	}
}
