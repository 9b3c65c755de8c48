/*
 * Builds the "more" settings panel from a layout and routes taps on its eight entries through one
 * shared click listener. Most entries hand an Intent for another screen to the host activity's
 * `next` and write a log action. The check-update entry instead reads the update info that
 * `getContentView` caches from the host activity. `getContentView` shows or hides an update marker
 * from that cached info on every call. `showPopView` and `hidePopView` slide a single child view
 * in and out of a bottom panel.
 */
package com.smart.freecall.condition;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.freecall.R;
import com.smart.freecall.activity.AccountQuery;
import com.smart.freecall.activity.BindLocalPhoneNumber;
import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.activity.FeedbackActivity;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.ShowOutGoing;
import com.smart.freecall.activity.TaskWebView;
import com.smart.freecall.activity.TicketRecord;
import com.smart.freecall.domain.UpdateInfo;
import com.smart.freecall.util.DeviceUtil;
import com.smart.freecall.util.LogUtil;

public class View_More implements View_Base {

	/**
	 * Host activity: inflates the layout, receives every navigation Intent through `next`, and
	 * supplies the update info.
	 */
	private MainActivity context;
	/**
	 * Copy of `context.getInfo()` taken on the last `getContentView` call; null means no update is
	 * pending. The check-update click reads this copy, not a fresh value.
	 */
	private UpdateInfo info;
	private ViewGroup mainView;
	/**
	 * Bottom panel that `showPopView` fills. It holds at most one child, because each show empties
	 * it first.
	 */
	private ViewGroup view_popview;
	private TextView mUpdateView;

	public View_More(MainActivity context) {
		this.context = context;
		initUI();
	}

	@Override
	public void initUI() {
		// Inflated with no parent; the host attaches the root it gets back from `getContentView`.
		mainView = (ViewGroup) context.getLayoutInflater().inflate(
				R.layout.view_main_more, null);
		mainView.findViewById(R.id.gengduo_local_cellnum).setOnClickListener(
				moreBtnListener);
		mainView.findViewById(R.id.gengduo_show_cellnum).setOnClickListener(
				moreBtnListener);
		mainView.findViewById(R.id.gengduo_earn_record).setOnClickListener(
				moreBtnListener);
		mainView.findViewById(R.id.gengduo_account_query).setOnClickListener(
				moreBtnListener);
		mainView.findViewById(R.id.gengduo_help).setOnClickListener(
				moreBtnListener);
		mainView.findViewById(R.id.gengduo_feeback).setOnClickListener(
				moreBtnListener);
		mainView.findViewById(R.id.gengduo_service).setOnClickListener(
				moreBtnListener);
		mainView.findViewById(R.id.gengduo_check_update).setOnClickListener(
				moreBtnListener);
		// Update marker; `getContentView` makes it visible only when update info exists.
		mUpdateView = (TextView) mainView.findViewById(R.id.update_img);
		view_popview = (ViewGroup) mainView.findViewById(R.id.more_pop_panel);
	}

	@Override
	public void onResume() {

	}

	@Override
	public View getContentView() {
		// Re-read each time the panel is requested, so the marker and the check-update branch
		// follow the latest update info.
		info = context.getInfo();
		if(info != null){
			mUpdateView.setVisibility(View.VISIBLE);
		}else{
			mUpdateView.setVisibility(View.GONE);
		}
		return mainView;
	}

	@Override
	public void removeAllViews() {
		
	}
	
	
	/**
	 * Replaces the panel's content with `view`, stretched to full width and wrapped to its height.
	 * The panel is made VISIBLE before the slide-in starts, so the animation can be seen.
	 */
	public void showPopView(View view){
		view_popview.removeAllViews();
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		view_popview.addView(view);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the finished animation leaves the panel at its laid-out position.
				view_popview.clearAnimation();
			}
		});
		view_popview.setVisibility(View.VISIBLE);
		view_popview.startAnimation(anim);
	}
	
	public void hidePopView(){
		// Does nothing when the panel is already GONE, so a repeated hide does not replay the
		// slide-out.
		if(view_popview.getVisibility()!=View.GONE){
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding and emptying wait until the slide-out ends; doing them earlier would
					// cut the animation off.
					view_popview.setVisibility(View.GONE);
					view_popview.removeAllViews();
					view_popview.clearAnimation();
				}
			});
			view_popview.startAnimation(anim);
		}
	}

	/**
	 * One listener for all eight entries, told apart by view id; unknown ids fall through to
	 * default and do nothing.
	 */
	private View.OnClickListener moreBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewid = v.getId();

			switch (viewid) {
			case R.id.gengduo_local_cellnum:
				// 绑定本机号码
				Intent to_bind_phoneno = new Intent(context,
						BindLocalPhoneNumber.class);
				// Each navigation case builds an Intent, passes it to `context.next` and then logs
				// its own action constant.
				context.next(to_bind_phoneno);
				LogUtil.writelog(LogUtil.Action5);
				break;
			case R.id.gengduo_show_cellnum:
				// 设置主叫号码

				Intent showOutGoing = new Intent(context, ShowOutGoing.class);
				context.next(showOutGoing);
				LogUtil.writelog(LogUtil.Action6);
				break;
			case R.id.gengduo_earn_record:

				Intent ticketRecord = new Intent(context,
						TicketRecord.class);
				context.next(ticketRecord);
				LogUtil.writelog(LogUtil.Action7);
				break;
			case R.id.gengduo_account_query:

				Intent accountQuery = new Intent(context,
						AccountQuery.class);
				context.next(accountQuery);
				LogUtil.writelog(LogUtil.Action8);
				break;
			case R.id.gengduo_help:
				// 使用帮助
				String helpTitle = "使用帮助";
				// Help and service-terms entries both open TaskWebView with the extras `task_url`
				// and `title`. The task list uses the same keys for web tasks.
				Intent to_Help_url = new Intent(context,
						TaskWebView.class);
				to_Help_url.putExtra("task_url",
						"https://call.service.example/client/help.html");
				to_Help_url.putExtra("title", helpTitle);
				context.next(to_Help_url);
				LogUtil.writelog(LogUtil.Action9);
				break;
			case R.id.gengduo_feeback:

				Intent feedback = new Intent(context, FeedbackActivity.class);
				context.next(feedback);
				LogUtil.writelog(LogUtil.Action10);
				break;
			case R.id.gengduo_service:
				// 服务条款
				String taskTitle = "服务条款";
				Intent to_open_url = new Intent(context,
						TaskWebView.class);
				to_open_url.putExtra("task_url",
						"https://call.service.example/client/sev.html");
				to_open_url.putExtra("title", taskTitle);
				context.next(to_open_url);
				LogUtil.writelog(LogUtil.Action32);
				break;
			case R.id.gengduo_check_update:
				// 检查更新
				
				if (DeviceUtil.isNetworkAvailable(CallApplication.context)) {
					// Null cached info means no update was reported, so a toast replaces the
					// update flow.
					if(info != null){
						context.checkUpdate(info);
					}else{
						Toast.makeText(context, "当前版本是最新的", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "网络不给力哦",Toast.LENGTH_SHORT).show();
				}
				LogUtil.writelog(LogUtil.Action11);
				break;
			default:
				break;
			}
		}
	};
	
}
