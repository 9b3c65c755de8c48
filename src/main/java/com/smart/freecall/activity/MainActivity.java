/*
 * Runs the main screen of a calling app: four bottom tabs (contacts, dial, tasks, more) whose
 * content views are built on first use and swapped into one content panel, with a sliding
 * indicator under the selected tab. onCreate builds the UI, starts NoticeService, selects the dial
 * tab, registers a receiver for message broadcasts and starts a background version check that can
 * end in an update popup, then an install or a download. Broadcast messages are queued and shown
 * one at a time in a top banner, driven by a Handler runnable. The back key first closes the
 * bottom pop panel; otherwise a second press within 2 seconds halts the SIP engine and kills the
 * process.
 */
package com.smart.freecall.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.smart.freecall.R;
import com.smart.freecall.adw.Waps_adwall;
import com.smart.freecall.condition.View_BoHao;
import com.smart.freecall.condition.View_More;
import com.smart.freecall.condition.View_TaskList;
import com.smart.freecall.condition.View_TongXunLu;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.domain.Message;
import com.smart.freecall.domain.Update;
import com.smart.freecall.domain.UpdateInfo;
import com.smart.freecall.service.NoticeService;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.DeviceUtil;
import com.smart.freecall.util.DownloadAsyncTaskTool;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.GetInstalledPackageThread;
import com.smart.freecall.util.LogUtil;
import com.smart.freecall.util.RequestManager;
import com.smart.freecall.util.RequestParm;
import com.smart.freecall.util.TicketManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.sipdroid.sipua.ui.CallManager;
import org.sipdroid.sipua.ui.Receiver;
import org.sipdroid.sipua.ui.RegisterService;

/**
 * 程序主页面，包含四个底部按钮布局
 * 
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Action the receiver is registered for; the same string is also the extra key that carries
	 * the message list.
	 */
	public static final String ACTION_MSG = "com.smart.freecall.msg";
	/**
	 * Tab identifiers stored in curr_type, which onClick, onStop and the load methods set or
	 * compare.
	 */
	public static final int type_tongxunlu = 1;
	public static final int type_bohao = 2;
	public static final int type_renwu = 3;
	public static final int type_gengduo = 4;
	/**
	 * Static, so it is shared by every instance; it stays -1 until onCreate selects the dial tab.
	 */
	public static int curr_type = -1;
	/**
	 * Indicator images under each tab; bottomViewAnim slides the visible one from the current tab
	 * to the target tab.
	 */
	private ImageView bottomview_tongxunlu, bottomview_bohao, bottomview_renwu,
			bottomview_gengduo;
	private View bot_tongxunlu, bot_bohao, bot_renwu, bot_gengduo;
	private ImageView img_tongxunlu, img_bohao, img_renwu, img_gengduo;
	private TextView text_tongxunlu, text_bohao, text_renwu, text_gengduo;
	private ViewGroup contentPanel, view_popview;
	/**
	 * Call button pair that takes the slots of the task and more tabs; the tag of main_call is
	 * read as the number to dial.
	 */
	public View main_call, main_call_;
	private View currContentView;
	private View_TongXunLu view_txl;
	private View_BoHao view_bohao;
	private View_TaskList view_task;
	private View_More view_more;
	/**
	 * currCheckedViewId is the id of the highlighted tab container and currBottomViewId the id of
	 * the indicator now shown; -1 means none yet.
	 */
	private int currCheckedViewId = -1, currBottomViewId = -1;
	private MainActivity context;
	private final String textColor_default = "#E2E2E2";
	private final String textColor_checked = "#389DD3";
	/**
	 * Set by the first back press and cleared by task_exit 2 seconds later.
	 */
	private boolean canExit = false;
	private TextView view_msg;
	private View view_msg_panel;
	/**
	 * msgs keeps every received message, currIndexMsgs is the index of the last one shown (-1
	 * before any), and isAppend tells appendMsg that a new batch should wait a minute before
	 * showing.
	 */
	private List<Message> msgs = new ArrayList<Message>();
	private int currIndexMsgs = -1;
	private boolean isAppend = false;
	private LinearLayout adpael;
	private IMAdView mInmobiView;
	private IMAdRequest mAdRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_main);
		initUI();
		startService();
		view_txl = new View_TongXunLu(context);
		// Must be set before mainButtonStateChange, because bottomViewAnim looks up the current
		// indicator by this id.
		currBottomViewId = R.id.bottomview_bohao;
		// currCheckedViewId is still -1 here, so the highlight change always runs.
		mainButtonStateChange(R.id.main_bohao);
		curr_type = type_bohao;
		loadBoHaoView();
		TicketManager.newInstance().delTicket(null);
		new GetInstalledPackageThread(null).start();
		IntentFilter filter = new IntentFilter(ACTION_MSG);
		// Unregistered in onDestroy.
		registerReceiver(recvice_msg, filter);
		new CheckAppVersionTask().execute();
		
		Waps_adwall waps_adwall = new Waps_adwall(context, null, null);
		
		// 连接类型为1时初始化呼叫注册
		int type = CommonUtil.getConnectType(context);
		if (type == 1) {
			CallManager cm = new CallManager(context);
			// Registration runs only while the static CallManager.isRegSucc flag is false, so a
			// re-created activity does not register twice.
			if (!CallManager.isRegSucc)
				cm.init();
		}
	}
	
	
	
	/**=========================广播接收 发过来的信息=============================*/
	public BroadcastReceiver recvice_msg = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null or empty lists are ignored, so an empty broadcast neither changes the badge nor
			// starts the banner.
			List<Message> msgs_ = (List<Message>) intent.getSerializableExtra("com.smart.freecall.msg");
			if(msgs_ == null || msgs_.isEmpty())
				return;
			
			// The badge shows the size of this batch only, not the total queued.
			if (view_txl != null)
				view_txl.setMsgCount(msgs_.size() + "");
			
			// The first batch starts the banner cycle; appendMsg then posts msg_task after 1
			// second.
			msgs.addAll(msgs_);
			if (currIndexMsgs == -1)
				appendMsg();

			// Restarts the cycle only if the last message shown was the final one before this
			// batch, since msg_task has stopped by then. Example: indices 0..2 shown, a batch of 2
			// makes size 5, and 2 == 5 - 2 - 1, so the next message shows in a minute.
			if (currIndexMsgs != -1 && currIndexMsgs == msgs.size() - msgs_.size() - 1) {
				isAppend = true;
				appendMsg();
			}
		}
	};
	
	void startService() {
		Intent bootServiceIntent = new Intent(context, NoticeService.class);
		context.startService(bootServiceIntent);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (view_bohao != null)
			view_bohao.onResume();

		if (view_txl != null)
			view_txl.onResume();

		if (view_task != null)
			view_task.onResume();

		if (view_more != null)
			view_more.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (view_bohao != null)
			view_bohao.removeAllViews();

		if (view_txl != null)
			view_txl.removeAllViews();

		if (view_task != null)
			view_task.removeAllViews();

		if (view_more != null)
			view_more.removeAllViews();
		
		// Drops any pending banner run so msg_task does not touch views after destroy.
		handler_task.removeCallbacks(msg_task);
		if(recvice_msg != null){
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the failure is caught and logged.
			try{
				unregisterReceiver(recvice_msg);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}

	private void initUI() {
		view_msg_panel = findViewById(R.id.main_msg_panel);
		view_msg = (TextView) findViewById(R.id.main_msg);
		bot_tongxunlu = findViewById(R.id.main_tongxunlu);
		bot_bohao = findViewById(R.id.main_bohao);
		bot_renwu = findViewById(R.id.main_renwu);
		bot_gengduo = findViewById(R.id.main_gengduo);

		bottomview_tongxunlu = (ImageView) findViewById(R.id.bottomview_tongxunlu);
		bottomview_bohao = (ImageView) findViewById(R.id.bottomview_bohao);
		bottomview_renwu = (ImageView) findViewById(R.id.bottomview_renwu);
		bottomview_gengduo = (ImageView) findViewById(R.id.bottomview_gengduo);

		bot_tongxunlu.setOnClickListener(context);
		bot_bohao.setOnClickListener(context);
		bot_renwu.setOnClickListener(context);
		bot_gengduo.setOnClickListener(context);

		img_tongxunlu = (ImageView) findViewById(R.id.img_tongxunlu);
		img_bohao = (ImageView) findViewById(R.id.img_bohao);
		img_renwu = (ImageView) findViewById(R.id.img_renwu);
		img_gengduo = (ImageView) findViewById(R.id.img_gengduo);

		text_tongxunlu = (TextView) findViewById(R.id.text_tongxunlu);
		text_bohao = (TextView) findViewById(R.id.text_bohao);
		text_renwu = (TextView) findViewById(R.id.text_renwu);
		text_gengduo = (TextView) findViewById(R.id.text_gengduo);

		contentPanel = (ViewGroup) findViewById(R.id.main_content);
		view_popview = (ViewGroup) findViewById(R.id.main_pop_panel);

		main_call = findViewById(R.id.main_call);
		main_call_ = findViewById(R.id.main_call_);

		main_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty tag shows an alert; otherwise the number is wrapped in a Linkman and
				// handed to the dial view's confirm popup. The log action is written in both
				// cases.
				String number = (String) main_call.getTag();
				if (TextUtils.isEmpty(number)) {
					CommonUtil.alert(context, "请输入拨打号码!");
				} else {
					Linkman man = new Linkman();
					man.simp_number = number;
					if (view_bohao != null)
						view_bohao.popView_checkCall(man);
				}
				LogUtil.writelog(LogUtil.Action23);
			}
		});
		adpael = (LinearLayout) context.findViewById(R.id.ad_panel);
	}

	/**
	 * With isAppend set, any pending run is replaced by one a minute later and the flag is
	 * cleared; otherwise the first message shows after 1 second.
	 */
	private void appendMsg() {
		if (currIndexMsgs < msgs.size()) {
			if (isAppend) {
				try {
					handler_task.removeCallbacks(msg_task);
				} catch (Exception e) {
				}
				handler_task.postDelayed(msg_task, 1 * 60 * 1000);
				isAppend = false;
			} else {
				handler_task.postDelayed(msg_task, 1 * 1000);
			}
		}
	}

	/**
	 * A visible banner first slides out, then shows "title:content" and slides back in; a hidden
	 * banner shows only the content and slides in at once.
	 */
	private void showMsg(final Message msg) {
		if (msg != null) {
			if (view_msg.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.slide_top_out);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view_msg.clearAnimation();
						view_msg.setVisibility(View.GONE);
						String title = msg.getTitle();
						String ms = msg.getContent();
						view_msg.setText(title + ":" + ms);
						view_msg.setVisibility(View.VISIBLE);
						view_msg.startAnimation(AnimationUtils.loadAnimation(
								context, R.anim.slide_top_in));
					}
				});
				view_msg.startAnimation(anim);
			} else {
				String ms = msg.getContent();
				view_msg.setText(ms);
				view_msg.setVisibility(View.VISIBLE);
				view_msg.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.slide_top_in));
			}
		}
	}

	/**
	 * setFillAfter keeps the banner at its slid-out position until it is made GONE; on end,
	 * messages that arrived during the animation are shown next.
	 */
	private void hideMsg() {
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.slide_top_out);
		anim.setFillAfter(true);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view_msg.clearAnimation();
				view_msg.setVisibility(View.GONE);
				if (currIndexMsgs + 1 < msgs.size()) {
					msg = msgs.get(++currIndexMsgs);
					showMsg(msg);
				}
			}
		});
		view_msg.startAnimation(anim);
	}

	/**
	 * Last message taken from the queue; msg_task and hideMsg share it.
	 */
	private Message msg;
	private Handler handler_task = new Handler();
	/**
	 * Each run shows the next message and reschedules itself a minute later; when none are left it
	 * stops and slides the banner out. Example: two messages show at 1 s and 61 s, and the banner
	 * hides at 121 s.
	 */
	private Runnable msg_task = new Runnable() {
		@Override
		public void run() {

			if (currIndexMsgs + 1 < msgs.size()) {
				msg = msgs.get(++currIndexMsgs);
				showMsg(msg);
				handler_task.removeCallbacks(msg_task);
				handler_task.postDelayed(msg_task, 60 * 1000); // 每隔1分钟 出现一次
			} else {
				handler_task.removeCallbacks(msg_task);
				hideMsg();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// A "dotask" intent switches straight to the task tab.
		if ("dotask".equals(action)) {
			context.mainButtonStateChange(R.id.main_renwu);
			context.loadRenWuView();
		}
	}

	@Override
	public void onClick(View v) {

		int viewid = v.getId();
		// Tapping the highlighted tab again does nothing, except on the dial tab, where a second
		// tap toggles the keypad.
		if (viewid == currCheckedViewId && curr_type != type_bohao) {
			return;
		}

		mainButtonStateChange(viewid);

		switch (viewid) {
		case R.id.main_bohao:
			// A second tap on the dial tab hides the keypad and call button, or shows the keypad
			// and shows the call button only if the number field holds non-blank text.
			if (curr_type == type_bohao && view_bohao != null) {
				if (view_bohao.view_keyboradPanel.getVisibility() == View.VISIBLE) {
					view_bohao.hidePopView();
					hideCallBtn();
				} else {
					view_bohao.showPopView();
					if (!TextUtils.isEmpty(view_bohao.telshow.getText()
							.toString().trim()))
						context.showCallBtn();
				}
			} else {
				loadBoHaoView();
			}

			LogUtil.writelog(LogUtil.Action2);
			break;
		case R.id.main_tongxunlu:
			// Hiding the call button brings back the task and more tabs before the contacts view
			// loads.
			hideCallBtn();
			loadTongXunLuView();
			LogUtil.writelog(LogUtil.Action1);
			break;
		case R.id.main_renwu:
			loadRenWuView();
			LogUtil.writelog(LogUtil.Action3);
			break;
		case R.id.main_gengduo:
			loadGengDuoView();
			LogUtil.writelog(LogUtil.Action4);
			break;
		default:
			break;
		}
	}

	public void call(Linkman man) {
		// An empty RequestParm.imsi (no SIM) or a blank number shows an alert; otherwise
		// CallScreenActivity opens with the Linkman as the "linkman" extra.
		if (TextUtils.isEmpty(RequestParm.imsi)) {
			CommonUtil.alert(context, getString(R.string.no_sim));// 没有SIM卡
		} else {
			if (TextUtils.isEmpty(man.simp_number.trim())) {
				CommonUtil.alert(context, "被叫号码不能为空!");
			} else {
				Intent intent = new Intent(context, CallScreenActivity.class);
				intent.putExtra("linkman", man);
				context.next(intent);
			}
		}
	}

	public void showCallBtn() {
		// The call buttons take the place of the task and more tabs, and their indicators become
		// GONE as well.
		main_call.setVisibility(View.VISIBLE);
		main_call_.setVisibility(View.VISIBLE);
		bot_renwu.setVisibility(View.GONE);
		bot_gengduo.setVisibility(View.GONE);
		bottomview_renwu.setVisibility(View.GONE);
		bottomview_gengduo.setVisibility(View.GONE);
	}

	public void hideCallBtn() {
		main_call.setVisibility(View.GONE);
		main_call_.setVisibility(View.GONE);
		bot_renwu.setVisibility(View.VISIBLE);
		bot_gengduo.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the indicators' slots, so bottomViewAnim can measure
		// their screen position later.
		bottomview_renwu.setVisibility(View.INVISIBLE);
		bottomview_gengduo.setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载 类别一 通讯录
	 */
	private void loadTongXunLuView() {
		// Each tab view is created once and reused; its content is swapped in and curr_type is
		// updated to match.
		if (view_txl == null)
			view_txl = new View_TongXunLu(context);
		setCurrContentViewAnimation(view_txl.getContentView());
		curr_type = type_tongxunlu;
	}

	/**
	 * 加载 类别二 拨号
	 */
	private void loadBoHaoView() {
		if (view_bohao == null)
			view_bohao = new View_BoHao(context);
		setCurrContentViewAnimation(view_bohao.getContentView());
		curr_type = type_bohao;
	}

	/**
	 * 加载 类别三 任务
	 */
	public void loadRenWuView() {
		if (view_task == null)
			view_task = new View_TaskList(context);
		setCurrContentViewAnimation(view_task.getContentView());
		curr_type = type_renwu;
	}

	/**
	 * 加载 类别四 更多
	 */
	private void loadGengDuoView() {
		if (view_more == null)
			view_more = new View_More(context);

		setCurrContentViewAnimation(view_more.getContentView());
		curr_type = type_gengduo;
	}

	private UpdateInfo info;

	public UpdateInfo getInfo() {
		return info;
	}

	/**
	 * Fetches update info off the main thread; any exception yields null, and the 1500 ms sleep
	 * delays the result.
	 */
	private class CheckAppVersionTask extends
			AsyncTask<String, Void, Update> {

		@Override
		protected Update doInBackground(String... params) {

			Update update = null;
			try {
				update = RequestManager.updateApk();
				Thread.sleep(1500);
			} catch (Exception e) {
				update = null;
			}
			return update;
		}

		@Override
		protected void onPostExecute(Update result) {
			super.onPostExecute(result);

			// Only a result with code "0" and non-null info is used; info is kept for getInfo, and
			// the popup appears only when a network is available.
			if (result != null && "0".equals(result.getCode())) {
				info = result.getInfo();
				if (info != null && DeviceUtil.isNetworkAvailable(CallApplication.context)
						&& info != null)
					checkUpdate(info);
			}
		}
	}

	/**
	 * 弹出新版本更新提示
	 */
	public void checkUpdate(final UpdateInfo info) {

		ViewGroup view = (ViewGroup) context.getLayoutInflater().inflate(
				R.layout.view_pop_common_btn, null);

		final PopupWindow popwin = createPopupWindow4panel(view, true);
		// The empty listener makes the panel root consume taps on its background.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		TextView mContentView = (TextView) view.findViewById(R.id.common_title);
		String content = info.getContent();
		if (!TextUtils.isEmpty(content)) {
			// Each "<##>" in the server text becomes a line break.
			mContentView.setText(content.replaceAll("<##>", "\n"));
		}

		Button btn_confirm = (Button) view.findViewById(R.id.common_first_btn);
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
				download(info);
			}
		});

		Button btn_cancle = (Button) view.findViewById(R.id.common_second_btn);
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
			}
		});
		popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void download(final UpdateInfo info) {

		String downloadUrl = info.getApk_url();

		// A file already downloaded for this URL is opened by the package installer; otherwise a
		// non-null URL starts DownloadAsyncTaskTool.
		if (DownloadUtil.isFileExist(downloadUrl)) {// 文件已下载下来

			Uri uri = Uri.fromFile(new File(DownloadUtil
					.fileExistPath(downloadUrl)));
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			context.startActivity(installIntent);
		} else {
			if (downloadUrl != null) {
				DownloadAsyncTaskTool download = new DownloadAsyncTaskTool(
						context);
				download.download(downloadUrl);
			}
		}
	}

	/**
	 * The swap happens in onAnimationStart of the outgoing animation, so the old view is removed
	 * as soon as it starts animating out. With no current view the swap is immediate, and a null
	 * view just clears the panel.
	 */
	public void setCurrContentViewAnimation(final View view) {

		final Animation anim_in = AnimationUtils.loadAnimation(context,
				R.anim.anim_null);
		Animation anim_out = AnimationUtils.loadAnimation(context,
				R.anim.anim_null);
		anim_out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				contentPanel.removeAllViews();
				if (view != null) {
					contentPanel.addView(view);
					view.startAnimation(anim_in);
					currContentView = view;
				} else {
					currContentView = null;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		if (currContentView != null) {
			currContentView.startAnimation(anim_out);
		} else {
			contentPanel.removeAllViews();
			if (view != null) {
				contentPanel.addView(view);
				view.startAnimation(anim_in);
				currContentView = view;
			} else {
				currContentView = null;
			}
		}
	}

	public void showPopView(View view) {
		view_popview.removeAllViews();
		// Replaces the pop panel content with one full-width view, then slides the panel up from
		// the bottom.
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view_popview.addView(view);
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.slide_bottom_in);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view_popview.clearAnimation();
			}
		});
		view_popview.setVisibility(View.VISIBLE);
		view_popview.startAnimation(anim);
	}

	public void hidePopView() {
		// Returns early if the panel is already GONE; its content is removed only after the
		// slide-out ends, so it stays visible during the animation.
		if (view_popview.getVisibility() == View.GONE)
			return;
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.slide_bottom_out);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view_popview.setVisibility(View.GONE);
				view_popview.removeAllViews();
				view_popview.clearAnimation();
			}
		});
		view_popview.startAnimation(anim);
	}

	public void mainButtonStateChange(int viewid) {

		// Acts only when the id differs from the highlighted tab. It resets every icon and label
		// color, then highlights the chosen tab and slides its indicator there. An unknown id
		// leaves all tabs plain but is still recorded.
		if (currCheckedViewId != viewid) {
			bottomview_tongxunlu.setVisibility(View.INVISIBLE);
			bottomview_bohao.setVisibility(View.INVISIBLE);
			// The task and more indicators are reset only while their tabs are visible, so in
			// call-button mode they stay GONE.
			if (bot_renwu.getVisibility() == View.VISIBLE)
				bottomview_renwu.setVisibility(View.INVISIBLE);
			if (bot_gengduo.getVisibility() == View.VISIBLE)
				bottomview_gengduo.setVisibility(View.INVISIBLE);

			img_tongxunlu.setImageResource(R.drawable.selector_menu_tongxunlu);
			img_bohao.setImageResource(R.drawable.selector_menu_bohao);
			img_renwu.setImageResource(R.drawable.selector_menu_renwu);
			img_gengduo.setImageResource(R.drawable.selector_menu_gengduo);

			text_tongxunlu.setTextColor(context.getResources().getColor(
					R.color.menu_text_color));
			text_bohao.setTextColor(context.getResources().getColor(
					R.color.menu_text_color));
			text_renwu.setTextColor(context.getResources().getColor(
					R.color.menu_text_color));
			text_gengduo.setTextColor(context.getResources().getColor(
					R.color.menu_text_color));

			switch (viewid) {
			case R.id.main_bohao:
				img_bohao.setImageResource(R.drawable.img_bohao_checked);
				text_bohao.setTextColor(Color.parseColor(textColor_checked));
				bottomViewAnim(bottomview_bohao);
				break;
			case R.id.main_tongxunlu:
				img_tongxunlu
						.setImageResource(R.drawable.img_tongxunlu_checked);
				text_tongxunlu
						.setTextColor(Color.parseColor(textColor_checked));
				bottomViewAnim(bottomview_tongxunlu);
				break;
			case R.id.main_renwu:
				img_renwu.setImageResource(R.drawable.img_renwu_checked);
				text_renwu.setTextColor(Color.parseColor(textColor_checked));
				bottomViewAnim(bottomview_renwu);
				break;
			case R.id.main_gengduo:
				img_gengduo.setImageResource(R.drawable.img_gengduo_checked);
				text_gengduo.setTextColor(Color.parseColor(textColor_checked));
				bottomViewAnim(bottomview_gengduo);
				break;
			default:
				break;
			}
			currCheckedViewId = viewid;
		}
	}

	private void bottomViewAnim(final View toView) {
		final View currView = findViewById(currBottomViewId);
		int currloc[] = new int[2];
		currView.getLocationOnScreen(currloc);
		int toloc[] = new int[2];
		toView.getLocationOnScreen(toloc);

		// Slides the current indicator by the difference in screen x between the two indicators.
		// Example: from x=0 to x=270, it moves 270 px right over 200 ms, then the target is shown
		// and the original hidden.
		TranslateAnimation anim = new TranslateAnimation(0, toloc[0]
				- currloc[0], 0, 0);
		anim.setDuration(200);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				currView.setVisibility(View.INVISIBLE);
				toView.setVisibility(View.VISIBLE);
				currView.clearAnimation();
			}
		});
		currView.setVisibility(View.VISIBLE);
		currView.startAnimation(anim);
		// Updated before the animation ends, so a fast second tap starts from the new target.
		currBottomViewId = toView.getId();
	}

	void initDomobAd() {
		// Adds a 320x50 banner to the ad panel; the listener callbacks do nothing.
		DomobAdView mAdview = new DomobAdView(context, Constant.DOMOB_APPID,
				Constant.DOMOB_PLACE_ID, "320x50");
		mAdview.setAdEventListener(new DomobAdEventListener() {
			@Override
			public void onDomobLeaveApplication(DomobAdView arg0) {
			}

			@Override
			public void onDomobAdOverlayPresented(DomobAdView arg0) {
			}

			@Override
			public void onDomobAdOverlayDismissed(DomobAdView arg0) {
			}

			@Override
			public void onDomobAdFailed(DomobAdView arg0,
					DomobAdManager.ErrorCode arg1) {
			}

			@Override
			public void onDomobAdClicked(DomobAdView arg0) {
			}

			@Override
			public Context onDomobAdRequiresCurrentContext() {
				return null;
			}

			@Override
			public void onDomobAdReturned(DomobAdView arg0) {
			}
		});
		adpael.addView(mAdview);
	}

	void initInmobiView() {
		mInmobiView = new IMAdView(context, 15, Constant.INMOBI_APPID);
		mAdRequest = new IMAdRequest();
		// Test mode off, so live ads are requested; the view is loaded and then added to the ad
		// panel.
		mAdRequest.setTestMode(false);

		mInmobiView.setIMAdRequest(mAdRequest);
		mInmobiView.loadNewAd(mAdRequest);

		adpael.addView(mInmobiView);
	}

	public void adclick(View view) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the contacts tab does work on stop: it saves the collected contacts while it is the
		// current tab.
		switch (curr_type) {
		case type_tongxunlu:
			if (view_txl != null)
				view_txl.saveCollectLinkMan();
			break;
		case type_bohao:

			break;
		case type_renwu:

			break;
		case type_gengduo:

			break;
		default:
			break;
		}
	}
	
	private void exit() {
		// finish runs first; SIP shutdown errors are ignored so the process is always killed at
		// the end.
		finish();
		try{
			Receiver.pos(true);
			Receiver.engine(context).halt();
			Receiver.mSipdroidEngine = null;
			Receiver.reRegister(0);
			stopService(new Intent(context, RegisterService.class));
		}catch(Exception e){}
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		android.os.Process.killProcess(android.os.Process.myPid()); // 释放应用所有资源
	}
	
	private Handler handler_exit = new Handler();
	/**
	 * Closes the 2-second window for a second back press.
	 */
	private Runnable task_exit = new Runnable() {
		@Override
		public void run() {
			canExit = false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed; other keys go to the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// An open pop panel closes first; only with it GONE does back count toward exit.
			if (view_popview.getVisibility() == View.VISIBLE) {
				hidePopView();
			}
			else {
				if (canExit) {
					exit();
				} else {
					canExit = true;
					Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					long[] pattern = {10, 100};
					// The pattern waits 10 ms and vibrates 100 ms; -1 means it does not repeat.
					vibrator.vibrate(pattern, -1);
					CommonUtil.alert(context,
							" 再按一次返回键将退出程序 ! ");
					handler_exit.postDelayed(task_exit, 2000);
				}
			}

			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
