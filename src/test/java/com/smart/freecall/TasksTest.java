package com.smart.freecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.freecall.activity.BindLocalPhoneNumber;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.SMSShareActivity;
import com.smart.freecall.activity.SignTaskActivity;
import com.smart.freecall.activity.TaskWebView;
import com.smart.freecall.domain.History;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.RequestManager;

import cn.waps.AppConnect;
import com.emar.escore.scorewall.ScoreWallSDK;
import com.nd.dianjin.DianJinPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tasks tab. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** The app started from its launcher screen, up to the main screen. */
	static ActivityController<MainActivity> main() throws Exception {
		return Robolectric.buildActivity(MainActivity.class, Host.launch(new Intent())).setup();
	}

	static ExpandableListView list(MainActivity main) {
		return (ExpandableListView) main.findViewById(R.id.renwu_listview);
	}

	/** Opens the tasks tab and waits for the server's list. */
	static void openTasks(final MainActivity main) throws Exception {
		main.findViewById(R.id.main_renwu).performClick();
		Host.idleUntil(() -> list(main).getExpandableListAdapter().getGroupCount() > 0);
	}

	/** Taps the button of the task with this name, and confirms (or cancels) its tip if it has one. */
	static void tap(MainActivity main, String name, boolean confirm) {
		ExpandableListView lv = list(main);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int i = 0; i < a.getChildrenCount(g); i++) {
				View row = a.getChildView(g, i, false, null, lv);
				if (name.equals(((TextView) row.findViewById(R.id.renwu_item_title)).getText().toString())) {
					row.findViewById(R.id.renwu_item_click).performClick();
					PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
					if (tip != before && tip.isShowing()) {
						tip.getContentView().findViewById(confirm ? R.id.form_submit : R.id.form_cancle).performClick();
					}
					return;
				}
			}
		}
		throw new AssertionError("no task " + name);
	}

	/** Taps the task and returns the screen it opens. */
	static Intent open(MainActivity main, String name) {
		tap(main, name, true);
		return shadowOf(main).getNextStartedActivity();
	}

	/** What the server credited, newest first: "reason+minutes" each. */
	static String earned() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (History h : RequestManager.award().getEarnList()) {
			sb.append(h.getReason()).append(h.getNum()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void tasksTab() throws Exception {
		final MainActivity main = main().get();
		openTasks(main);
		ExpandableListView lv = list(main);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		StringBuilder sections = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			sections.append(((TextView) a.getGroupView(g, true, null, lv).findViewById(R.id.renwu_list_title))
					.getText()).append(a.getChildrenCount(g));
		}
		assertEquals(" 每日签到2 推荐好友2 积分墙3 更多任务4", sections.toString());

		Intent i = open(main, "摇一摇签到");
		assertEquals(SignTaskActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("shake|1|11", i.getStringExtra("type") + "|" + i.getStringExtra("task_id") + "|"
				+ i.getStringExtra("task_content_id"));
		i = open(main, "广告签到");
		assertEquals("adv|domob", i.getStringExtra("type") + "|" + i.getStringExtra("adv_id"));
		i = open(main, "短信推荐");
		assertEquals(SMSShareActivity.class.getName() + "|3", i.getComponent().getClassName() + "|" + i.getStringExtra("task_id"));
		assertEquals(BindLocalPhoneNumber.class.getName(), open(main, "绑定手机号").getComponent().getClassName());
		i = open(main, "活动页面");
		assertEquals(TaskWebView.class.getName() + "|http://api.example/client/help.html|活动页面",
				i.getComponent().getClassName() + "|" + i.getStringExtra("task_url") + "|" + i.getStringExtra("title"));
		assertEquals("http://api.example/client/sev.html", open(main, "问卷调查").getStringExtra("task_url"));

		// an offer wall's tip is confirmed first: cancelled, the wall stays closed
		int shown = AppConnect.getInstance(main).getOffersShown();
		tap(main, "万普积分墙", false);
		assertEquals(shown, AppConnect.getInstance(main).getOffersShown());
		tap(main, "万普积分墙", true);
		assertEquals(shown + 1, AppConnect.getInstance(main).getOffersShown());
		shown = DianJinPlatform.getWallShown();
		tap(main, "点金积分墙", true);
		assertEquals(shown + 1, DianJinPlatform.getWallShown());
		shown = ScoreWallSDK.getInstance(main, null).getListShown();
		tap(main, "易积分墙", true);
		assertEquals(shown + 1, ScoreWallSDK.getInstance(main, null).getListShown());

		// apps are downloaded
		tap(main, "下载应用", true);
		tap(main, "升级客户端", true);
		Host.idleUntil(() -> DownloadUtil.isFileExist("http://api.example/client/app.apk")
				&& DownloadUtil.isFileExist("http://api.example/client/freecall.apk"));

		// the other types are reported done (bind is refused while no number is bound); sign-in
		// and SMS tasks are reported by their own screens
		Host.idleUntil(() -> earned().contains("问卷调查+3") && earned().contains("活动页面+2"));
		assertFalse(earned(), earned().matches(".*(签到|短信推荐|绑定手机号).*"));

		// a refresh that cannot reach the server says there is nothing
		System.setProperty("https.proxyPort", "1"); // nothing listens there (Host.setUp sets it back)
		main.findViewById(R.id.renwu_refresh).performClick();
		Host.idleUntil(() -> main.findViewById(R.id.renwu_noresult).getVisibility() == View.VISIBLE);
	}
}
