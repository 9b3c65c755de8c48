package com.smart.freecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.telephony.SmsManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.smart.freecall.activity.BindLocalPhoneNumber;
import com.smart.freecall.activity.CallOverShareActivity;
import com.smart.freecall.activity.CallScreenActivity;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.domain.History;
import com.smart.freecall.domain.HistoryList;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.sipdroid.media.RtpStreamReceiver;
import org.sipdroid.sipua.ui.Receiver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/** Direct SIP call, its share panel and the remaining time shown after it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DirectCallTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		Host.setUp();
		main = Host.startMain();
	}

	/** binds the device's number on the bind screen (the server awards 5 minutes for it) */
	static void bind() throws Exception {
		final String cell = "13912345678";
		BindLocalPhoneNumber b = Robolectric.buildActivity(BindLocalPhoneNumber.class).setup().get();
		((EditText) b.findViewById(R.id.bind_phone_number)).setText(cell);
		b.findViewById(R.id.bind_get_checkcode).performClick();
		Host.idleUntil(() -> "验证码已发送, 请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) b.findViewById(R.id.bind_checkcode)).setText(Host.server.lastCode(cell));
		((CompoundButton) b.findViewById(R.id.bind_check)).setChecked(true);
		b.findViewById(R.id.bind_submit).performClick();
		Host.idleUntil(() -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** types the number on the dial pad, presses call and opens the call screen it asks for */
	static ActivityController<CallScreenActivity> dial(MainActivity main, String number) {
		DialPadTest.type(main, number);
		main.main_call.performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		return open(call);
	}

	/** opens the call screen; one that closes itself in onCreate is not started (as on a device) */
	static ActivityController<CallScreenActivity> open(Intent call) {
		ActivityController<CallScreenActivity> c = Robolectric.buildActivity(CallScreenActivity.class, call).create();
		return c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String spend() throws Exception {
		StringBuilder sb = new StringBuilder();
		HistoryList l = RequestManager.consumeCall();
		if (l.getSubList() != null)
			for (History h : l.getSubList())
				sb.append(h.getReason()).append(h.getNum()).append(';');
		return sb.toString();
	}

	@Test
	public void directCall() throws Exception {
		// an unbound user is sent to binding
		ActivityController<CallScreenActivity> c = dial(main, "13800138000");
		assertTrue(c.get().isFinishing());
		assertEquals(BindLocalPhoneNumber.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// after start the contacts tab shows the server's figure of the time left
		main.findViewById(R.id.main_tongxunlu).performClick();
		DialPadTest.idle(500);
		assertEquals("剩余0分钟", text(main, R.id.tongxunlu_timelong));
		main.findViewById(R.id.main_bohao).performClick();
		DialPadTest.idle(500);
		bind();

		// the phone's proximity sensor
		SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		c = dial(main, "13800138000");
		final CallScreenActivity s = c.get();
		Host.idleUntil(() -> text(s, R.id.call_status).equals("拨号中..."));
		assertEquals("张三", text(s, R.id.call_name));
		DialPadTest.idle(1100);
		assertEquals("通话中", text(s, R.id.call_status));

		// in-call keypad: tone sent to the engine
		s.findViewById(R.id.keyboard_bh).performClick();
		assertEquals(1, ((ViewFlipper) s.findViewById(R.id.call_viewflipper)).getDisplayedChild());
		s.findViewById(R.id.keyboard_5).performClick();
		assertEquals('5', Receiver.engine(s).getLastDigit());
		assertEquals("5", text(s, R.id.keyboard_number_content));
		s.findViewById(R.id.keyboard_jy).performClick();
		assertTrue(Receiver.engine(s).isMuted());
		s.findViewById(R.id.keyboard_mt).performClick();
		assertEquals(AudioManager.MODE_NORMAL, RtpStreamReceiver.speakermode);
		// read-only contacts popup, closed by back
		s.findViewById(R.id.keyboard_txl).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.callscredn_pop_panel).getVisibility());
		// proximity: near dims and locks the hang-up button, far restores it
		for (float d : new float[] { 5f, 0f }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { d })
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_PROXIMITY)).build());
		}
		assertEquals(0.1f, s.getWindow().getAttributes().screenBrightness, 0.01f);
		assertFalse(s.findViewById(R.id.call_callover).isEnabled());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { 5f })
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_PROXIMITY)).build());
		assertTrue(s.findViewById(R.id.call_callover).isEnabled());
		// in the background the call shows a notification
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		c.pause().stop();
		assertEquals(1, shadowOf(nm).size());
		c.start().resume();
		assertEquals(0, shadowOf(nm).size());

		// hang up after a second (ticket times are wall-clock seconds): the begun minute is on the server's spend record
		Thread.sleep(1100);
		s.findViewById(R.id.call_callover).performClick();
		DialPadTest.waitFor(() -> text(s, R.id.call_status).equals("通话结束"));
		Host.idleUntil(() -> spend().equals("直拨通话 13800138000-1;"));
		// the share panel (no pop ad to fill it); its share button sends the hang-up text to the called number
		DialPadTest.idle(1100);
		assertEquals(View.VISIBLE, s.findViewById(R.id.call_share_panel).getVisibility());
		assertEquals("通话已结束,分享给好友可赚话费", text(s, R.id.call_tishiyu));
		s.findViewById(R.id.call_share).performClick();
		Intent share = shadowOf(s).getNextStartedActivity();
		CallOverShareActivity o = Robolectric.buildActivity(CallOverShareActivity.class, share).setup().get();
		assertEquals("刚用免费电话给你打的, 你也来试试吧", text(o, R.id.share_content));
		o.findViewById(R.id.share_submit).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sms.getDestinationAddress());
		assertEquals("刚用免费电话给你打的, 你也来试试吧", sms.getText());

		// remaining time: the server's new figure on the contacts and tasks tabs
		Host.idleUntil(() -> "剩余4分钟".equals(Constant.timelong)); // fetched once the ticket is reported
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tongxunlu).performClick();
		DialPadTest.idle(500);
		assertEquals("剩余4分钟", text(main, R.id.tongxunlu_timelong));
		main.findViewById(R.id.main_renwu).performClick();
		DialPadTest.idle(500);
		assertEquals("剩余4分钟", text(main, R.id.renwu_timelong));
	}

	/** rule: the balance decides; none offers earning credit without a call, minutes place one, whose countdown ends it */
	@Test
	public void balanceBranches() throws Exception {
		bind();
		// a 5-minute call reported as the app reports tickets uses up the 5 minutes
		com.smart.freecall.domain.Ticket t = new com.smart.freecall.domain.Ticket();
		t.setCallNum("13700137000");
		t.setType("2");
		t.setRequest_time("2024-01-01 10:00:00");
		t.setStart_time("2024-01-01 10:00:00");
		t.setEnd_time("2024-01-01 10:05:00");
		com.smart.freecall.util.TicketManager.newInstance().delTicket(t);
		Host.idleUntil(() -> t.isFlag());
		ActivityController<CallScreenActivity> c = dial(main, "13800138000");
		final CallScreenActivity s = c.get();
		Host.idleUntil(() -> popup() != null && popup().isShowing());
		assertEquals("当前余额不足,马上赚取积分?", ((TextView) popup().getContentView().findViewById(R.id.msg_content)).getText().toString());
		assertNull(Receiver.ccCall);
		assertEquals("通话结束", text(s, R.id.call_status));
		popup().getContentView().findViewById(R.id.form_submit).performClick();
		assertEquals("dotask", shadowOf(s).getNextStartedActivity().getAction());
		assertTrue(s.isFinishing());
		DialPadTest.idle(1000);

		// a sign-in task done gives 1 minute: the call is placed and ends when the minute is used
		assertEquals("0", RequestManager.doTask("1", null, "11").getCode());
		final CallScreenActivity s2 = dial(main, "13800138000").get();
		DialPadTest.waitFor(() -> "通话中".equals(text(s2, R.id.call_status)));
		assertNotNull(Receiver.ccCall);
		DialPadTest.idle(59000);
		assertNotNull(Receiver.ccCall);
		DialPadTest.idle(2000);
		assertEquals("当前余额不足,马上赚取积分?", ((TextView) popup().getContentView().findViewById(R.id.msg_content)).getText().toString());
		DialPadTest.waitFor(() -> Receiver.ccCall == null && "通话结束".equals(text(s2, R.id.call_status)));
		popup().getContentView().findViewById(R.id.form_cancle).performClick();
		assertTrue(s2.isFinishing());
	}
}
