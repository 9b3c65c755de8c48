package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.SMSShareActivity;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the SMS recommend task (rule: at most 10 numbers). */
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
			View row = a.getView(i, null, lv);
			TextView index = (TextView) row.findViewById(R.id.adapter_share_index);
			String name = (index.getVisibility() == View.VISIBLE && "收藏".contentEquals(index.getText()) ? "收藏:" : "")
					+ ((TextView) row.findViewById(R.id.adapter_share_name)).getText();
			ViewGroup panel = (ViewGroup) row.findViewById(R.id.adapter_share_panel);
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
		throw new AssertionError("no " + label);
	}

	@Test
	public void atMostTenNumbers() throws Exception {
		for (int i = 10; i < 18; i++) {
			Host.contacts.add("朋友" + i, "peng you " + i, "139000000" + i);
		}
		SMSShareActivity s = share(TasksTest.main().get());
		List<Object[]> all = boxes(s);
		assertEquals(12, all.size());
		for (int i = 0; i < 10; i++) {
			((CheckBox) all.get(i)[1]).performClick();
		}
		CheckBox eleventh = (CheckBox) all.get(10)[1];
		eleventh.performClick();
		assertEquals("短信群发每次数量达到上限10!", ShadowToast.getTextOfLatestToast());
		assertTrue(!eleventh.isChecked() && s.numbers.size() == 10 && !s.numbers.contains(all.get(10)[0].toString().split(" ")[1]));
		((CheckBox) all.get(0)[1]).performClick(); // untick one, and the eleventh fits
		eleventh.performClick();
		assertTrue(eleventh.isChecked() && s.numbers.size() == 10);
	}
}
