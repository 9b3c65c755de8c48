package com.smart.freecall;

import static org.junit.Assert.assertEquals;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.util.RequestManager;

import cn.waps.AppConnect;
import com.emar.escore.scorewall.ScoreWallSDK;
import com.nd.dianjin.DianJinPlatform;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Points earned on the offer walls the tasks tab opens are spent and credited by the server. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	private static String earnedSorted() throws Exception {
		List<String> l = Arrays.asList(TasksTest.earned().split(" "));
		Collections.sort(l);
		return l.toString();
	}

	@Test
	public void pointsSpentAndCredited() throws Exception {
		ActivityController<MainActivity> c = TasksTest.main();
		MainActivity main = c.get();
		TasksTest.openTasks(main);
		TasksTest.tap(main, "万普积分墙", true);
		TasksTest.tap(main, "易积分墙", true);
		TasksTest.tap(main, "点金积分墙", true);
		c.pause().resume(); // back from the walls with no points: nothing to report
		Thread.sleep(300); // the yijifen wall fetches its score on its own thread: let it see 0 before points are granted
		AppConnect.grantPoints(30);
		ScoreWallSDK.grantPoints(20);
		DianJinPlatform.grantPoints(5f); // dianjin reports an activation at once, as a float
		c.pause().resume(); // back from the walls: wanpu and yijifen points are fetched
		Host.idleUntil(() -> earnedSorted().equals("[万普积分墙+30, 易积分墙+20, 点金积分墙+5]"));
		Host.idleUntil(() -> "0|0|0.0".equals(AppConnect.getPointsTotal() + "|" + ScoreWallSDK.getCurrentScore() + "|"
				+ DianJinPlatform.getBalance()));
		assertEquals("55", RequestManager.getUserInfo().getTotal_balance());

		// points are reported once: coming back again reports only new ones
		c.pause().resume();
		AppConnect.grantPoints(7);
		c.pause().resume();
		Host.idleUntil(() -> TasksTest.earned().contains("万普积分墙+7"));
		Thread.sleep(300);
		assertEquals("[万普积分墙+30, 万普积分墙+7, 易积分墙+20, 点金积分墙+5]", earnedSorted());

		// points whose report the server cannot take stay on the wall and are reported on the next visit
		Host.server.down(true);
		AppConnect.grantPoints(4);
		ScoreWallSDK.grantPoints(6);
		c.pause().resume();
		Thread.sleep(300);
		assertEquals("4|6", AppConnect.getPointsTotal() + "|" + ScoreWallSDK.getCurrentScore());
		Host.server.down(false);
		c.pause().resume();
		Host.idleUntil(() -> earnedSorted().equals("[万普积分墙+30, 万普积分墙+4, 万普积分墙+7, 易积分墙+20, 易积分墙+6, 点金积分墙+5]"));
	}
}
