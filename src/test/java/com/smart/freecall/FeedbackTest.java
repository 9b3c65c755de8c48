package com.smart.freecall;

import static com.smart.freecall.MoreTest.open;
import static com.smart.freecall.MoreTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.util.RequestParm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Feedback and the hotline, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** the feedback texts the stand-in server keeps for this user */
	static List<?> stored() throws Exception {
		Field users = StandInServer.class.getDeclaredField("users");
		users.setAccessible(true);
		Object user = ((Map<?, ?>) users.get(Host.server)).get(RequestParm.identity);
		Field feedback = user.getClass().getDeclaredField("feedback");
		feedback.setAccessible(true);
		return (List<?>) feedback.get(user);
	}

	@Test
	public void refusedThenSentAndHotlineDialled() throws Exception {
		MainActivity main = Host.startMain();
		final Activity fb = open(main, R.id.gengduo_feeback);
		fb.findViewById(R.id.dial_hot_line).performClick();
		Intent dial = shadowOf(fb).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());// the service_call of the init answer
		fb.findViewById(R.id.commit_feedback).performClick();
		assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.more_feedback_edit, "回拨接通太慢");
		// With -1 there is no active network, so this commit must be refused before any request is
		// made.
		Host.network(-1);
		fb.findViewById(R.id.commit_feedback).performClick();
		assertEquals("请在有网络的情况下发送", ShadowToast.getTextOfLatestToast());
		Host.network(ConnectivityManager.TYPE_WIFI);
		fb.findViewById(R.id.commit_feedback).performClick();
		Host.idleUntil(() -> fb.isFinishing());
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("[回拨接通太慢]", stored().toString());// sent once: the refused tries sent nothing
	}
}
