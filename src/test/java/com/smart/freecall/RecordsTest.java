/*
 * Tests the earn-and-spend record screen and the account screen reached from the More tab, both
 * filled from the server after tasks and a call ticket are reported through RequestManager and
 * TicketManager. Each test reports its work directly and waits for the server's numbers to appear.
 * It then checks lists and counters and, when the server is down, the failure toast.
 */
package com.smart.freecall;

import static com.smart.freecall.MoreTest.open;
import static com.smart.freecall.MoreTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.domain.Ticket;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.RequestManager;
import com.smart.freecall.util.RequestParm;
import com.smart.freecall.util.TicketManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Earn and spend record and the account screen, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** the first row of a list as the screen's adapter shows it: reason and amount */
	static String row(ListView list) {
		// A null convertView makes the adapter build a fresh row for position 0, so the list must
		// not be empty; the row's two TextViews are joined with a space.
		View v = list.getAdapter().getView(0, null, list);
		return text(v, R.id.record_name) + " " + text(v, R.id.record_spend_time);
	}

	@Test
	public void awardAndConsumptionShown() throws Exception {
		MainActivity main = Host.startMain();
		// a survey task reported done as the tasks tab does, then a 30 s direct call's ticket
		assertEquals("3分钟", RequestManager.doTask("9", null, "91").getAward());
		RequestManager.doTask("11", null, "111");// app download: 2 minutes pending until the app is installed
		final Ticket t = new Ticket();
		t.setCallNum("13800138000");
		t.setType("1");
		// Requested 35 s ago, answered 30 s ago and ended now, this is a 30 s call, which is
		// expected below to cost 1 minute.
		t.setRequest_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 35000)));
		t.setStart_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30000)));
		t.setEnd_time(CommonUtil.getCurDate());
		// Handing the ticket to TicketManager reports it; the wait ends when the ticket's flag is
		// set.
		TicketManager.newInstance().delTicket(t);
		Host.idleUntil(() -> t.isFlag());
		final Activity rec = open(main, R.id.gengduo_earn_record);
		// Gold 2 is the survey's 3 minutes less the call's 1 minute; gray 2 is the download, still
		// pending until the app is installed.
		Host.idleUntil(() -> "2".equals(text(rec, R.id.more_gold_num)));
		assertEquals("2", text(rec, R.id.more_gray_num));
		final ListView award = (ListView) rec.findViewById(R.id.more_ticket_award);
		Host.idleUntil(() -> award.getAdapter().getCount() == 1);
		assertEquals("问卷调查 +3分钟", row(award));
		// Switching to the consume tab hides the award list and shows the consume list, as the
		// visibility checks below require.
		rec.findViewById(R.id.btn_ticket_consume).performClick();
		final ListView consume = (ListView) rec.findViewById(R.id.more_ticket_consume);
		Host.idleUntil(() -> consume.getAdapter().getCount() == 1);
		assertEquals("直拨通话 13800138000 -1分钟", row(consume));
		assertEquals(View.GONE, award.getVisibility());
		assertEquals(View.VISIBLE, consume.getVisibility());
		assertEquals(View.GONE, rec.findViewById(R.id.more_ticket_record_hint_null).getVisibility());
	}

	@Test
	public void accountFromServerAndFailureAlert() throws Exception {
		MainActivity main = Host.startMain();
		RequestManager.doTask("8", null, "81");// open-url task: 2 minutes
		RequestManager.doTask("11", null, "111");// app download: 2 minutes pending
		final Activity acc = open(main, R.id.gengduo_account_query);
		// Gold 2 is the open-url task alone; the download's 2 minutes stay gray until the app is
		// installed.
		Host.idleUntil(() -> "2".equals(text(acc, R.id.gengduo_account_gold_num)));
		assertEquals(RequestParm.identity, text(acc, R.id.gengduo_account_id));
		assertEquals("2", text(acc, R.id.gengduo_account_gray_num));
		// With the server down, a refresh ends in the retry toast and the loading indicator hidden
		// again.
		Host.server.down(true);
		acc.findViewById(R.id.account_refresh).performClick();
		Host.idleUntil(() -> "请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, acc.findViewById(R.id.gengduo_account_loading).getVisibility());
	}
}
