/*
 * Tests the sign-in screen for its two kinds of task, opened from the tasks tab: a shake of the
 * accelerometer and a click on the ad banner. Shakes are fed to the screen's sensor listeners
 * through the shadow SensorManager. The award each sign-in earns is read back from the server
 * through TasksTest.earned. The shake test signs in, then opens the screen again to check that a
 * second shake on the same day earns nothing more.
 */
package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.SignTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The sign-in task, by a shake or by an ad click. */
@RunWith(RobolectricTestRunner.class)
public class SignTaskTest {

	/**
	 * Set in setUp and shared with shake, which sends events to whatever listeners the screen
	 * registered.
	 */
	private SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without this registered accelerometer, getDefaultSensor in shake would return null.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // the phone's
	}

	private void shake(float force) {
		// The values are x 1, y the given force and z 9.8, as from gravity. Only y changes between
		// calls, so the force alone decides whether the screen counts a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 1f, force, 9.8f }).setTimestamp(1).build());
	}

	private static String text(SignTaskActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static SignTaskActivity signIn(Intent task) throws Exception {
		final SignTaskActivity s = Robolectric.buildActivity(SignTaskActivity.class, task).setup().get();
		Host.idleUntil(() -> true);
		return s;
	}

	@Test
	public void shakeAndAdSignIn() throws Exception {
		MainActivity main = TasksTest.main().get();
		TasksTest.openTasks(main);
		Intent task = TasksTest.open(main, "摇一摇签到");
		final SignTaskActivity s = signIn(task);
		assertEquals("摇一摇签到", text(s, R.id.sign_in_task_title));
		shake(9f); // a light move is no shake
		Host.idleUntil(() -> true);
		assertEquals(View.GONE, s.findViewById(R.id.sign_success).getVisibility());
		// A force of 18 on y counts as a shake, where 9 did not.
		shake(18f);
		Host.idleUntil(() -> s.findViewById(R.id.sign_success).getVisibility() == View.VISIBLE);
		assertEquals("今天签到成功，奖励1分钟|1分钟", text(s, R.id.sign_success) + "|" + text(s, R.id.task_title_1));

		// opened again: the past day's award comes from the server, and today is done
		final SignTaskActivity again = signIn(task);
		// The second screen shows the award fetched from the server before any shake.
		Host.idleUntil(() -> "1分钟".equals(text(again, R.id.task_title_1)));
		shake(18f);
		Host.idleUntil(() -> again.findViewById(R.id.sign_success).getVisibility() == View.VISIBLE);
		assertEquals("今天已经签过到，明天继续哦！", text(again, R.id.sign_success));
		// Two shakes bring only one credit, because the second sign-in on the same day is refused.
		assertEquals("摇一摇签到+1", TasksTest.earned());

		// the ad sign-in: a click on the banner signs in
		final SignTaskActivity ad = signIn(TasksTest.open(main, "广告签到"));
		final ViewGroup banner = (ViewGroup) ad.findViewById(R.id.sign_adv);
		// The tip hides once the ad is in place; the ad is the banner's last child.
		Host.idleUntil(() -> ad.findViewById(R.id.sign_adv_tip).getVisibility() == View.GONE);
		banner.getChildAt(banner.getChildCount() - 1).performClick();
		Host.idleUntil(() -> ad.findViewById(R.id.sign_success).getVisibility() == View.VISIBLE);
		assertEquals("今天签到成功，奖励1分钟|1分钟", text(ad, R.id.sign_success) + "|" + text(ad, R.id.task_title_1));
		// Credits are listed newest first, so the ad sign-in leads.
		assertEquals("广告签到+1 摇一摇签到+1", TasksTest.earned());
	}
}
