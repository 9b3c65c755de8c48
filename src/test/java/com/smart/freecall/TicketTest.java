package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.domain.History;
import com.smart.freecall.util.RequestManager;
import com.smart.freecall.util.TicketManager;


import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A ticket that cannot be reported is kept in ticket.ini and sent when MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void failedTicketKeptThenSentWhenMainStarts() throws Exception {
		Host.startMain();
		Host.server.down(true);
		// a call that was cut off is reported at the next start, which fails
		CallApplication.context.getSharedPreferences("sp_ticket", Context.MODE_PRIVATE).edit()
				.putString("type", "2").putString("call_number", "02087654321")
				.putString("request_time", "2024-05-01 10:00:00").putString("start_time", "2024-05-01 10:00:10")
				.putString("end_time", "2024-05-01 10:00:50").commit();
		Intent next = Host.launch(new Intent());
		final File ini = new File(CallApplication.context.getFilesDir(), "ticket.ini");
		Host.idleUntil(() -> ini.exists());
		Thread.sleep(300);
		String kept = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
		assertTrue(kept, kept.contains("02087654321"));
		assertEquals(1, TicketManager.newInstance().getTicket().getTickets().size());

		// the server is back: MainActivity sends the kept ticket and the file is emptied
		Host.server.down(false);
		Robolectric.buildActivity(MainActivity.class, next).setup();
		Host.idleUntil(() -> RequestManager.consumeCall().getSubList().size() == 1);
		History h = RequestManager.consumeCall().getSubList().get(0);
		assertEquals("回拨通话 02087654321", h.getReason());
		assertEquals("-1", h.getNum());
		Thread.sleep(300);
		assertEquals(null, TicketManager.newInstance().getTicket());
		// each sending thread ends once its tickets are sent or kept
		Host.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("TicketManager$Order")));
	}
}
