/*
 * Shows a grouped, expandable list of tasks fetched off the UI thread by `GetTaskListDataTask`. It
 * also dispatches a tapped task, by its trimmed type string, to a screen, an ad wall, a web view
 * or an APK install/download. `isLoading` keeps a second fetch from starting while one runs.
 * `isShowWaitView` decides whether the loading overlay appears: the `onResume` fetch is silent,
 * while first display and the refresh button show it. `taskSections` is the same list the adapter
 * reads, so it is changed in place and followed by `notifyDataSetChanged`. Ad-wall objects created
 * on tap are resumed in `onResume` (waps and ejifen) and released in `removeAllViews`.
 */
package com.smart.freecall.condition;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.activity.BindLocalPhoneNumber;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.SMSShareActivity;
import com.smart.freecall.activity.SignTaskActivity;
import com.smart.freecall.activity.TaskWebView;
import com.smart.freecall.adapter.TaskExpandListAdapter;
import com.smart.freecall.adw.DianJin_adwall;
import com.smart.freecall.adw.EJiFen_adwall;
import com.smart.freecall.adw.Waps_adwall;
import com.smart.freecall.domain.Task;
import com.smart.freecall.domain.TaskList;
import com.smart.freecall.domain.TaskSection;
import com.smart.freecall.exception.FreeCallException;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.DownloadAsyncTaskTool;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.LogUtil;
import com.smart.freecall.util.RequestManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 任务列表
 * */
public class View_TaskList implements View_Base,View.OnClickListener {

	private MainActivity context;
	private ViewGroup mainView;
	/**
	 * Set true when a fetch is started and back to false in `onPostExecute`; `onResume`,
	 * `getContentView` and refresh all check it first.
	 */
	private boolean isLoading=false;
	private View view_dotask;
	private TextView view_timelong;
	/** 刷新按钮 **/
	private View view_refresh;
	private ViewGroup view_content;
	/**
	 * Overlay inflated once and added to or removed from `view_content`. The `indexOfChild` checks
	 * keep it from being added twice.
	 */
	private View waitView; // 等待View
	private View view_noresult; // 没有结果显示View
	private  ExpandableListView listview;
	private TaskExpandListAdapter taskExpandListAdapter;
	/**
	 * Shared with the adapter at construction; never reassign it, or the adapter keeps showing the
	 * old list.
	 */
	private List<TaskSection> taskSections = new ArrayList<TaskSection>();
	
	private DianJin_adwall dianjin;
	private Waps_adwall wps;
	private EJiFen_adwall ejifen;
	/**
	 * Read in `onPreExecute`; each caller sets it just before starting a fetch.
	 */
	private boolean isShowWaitView=true;
	
	public View_TaskList(MainActivity context) {
		this.context = context;
		
		initUI();
	}

	@Override
	public void onResume() {
		setTimelongInfo(com.smart.freecall.util.Constant.timelong);
		if(wps != null){
			wps.resume();
		}
		if(ejifen != null){
			ejifen.resume();
		}
		// Background refresh on resume that leaves the current list on screen with no overlay;
		// skipped while a fetch is running.
		if(!isLoading){
			isLoading=true;
			isShowWaitView=false;
			getTaskListDataTask = new GetTaskListDataTask();
			getTaskListDataTask.execute();
		}
	}

	@Override
	public void initUI() {
		mainView = (ViewGroup) context.getLayoutInflater().inflate(
				R.layout.view_main_task, null);
		view_dotask = mainView.findViewById(R.id.renwu_dotask);
		view_timelong = (TextView) mainView.findViewById(R.id.renwu_timelong);
		view_refresh = mainView.findViewById(R.id.renwu_refresh);
		view_refresh.setOnClickListener(this);
		view_content = (ViewGroup) mainView.findViewById(R.id.renwu_content);
		waitView = context.getLayoutInflater().inflate(R.layout.view_loading,null);
		// MATCH_PARENT in both directions lets the overlay cover the whole content area.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		waitView .setLayoutParams(layoutParams);
		view_noresult = mainView.findViewById(R.id.renwu_noresult);
		waitView.setOnClickListener(this);
		listview = (ExpandableListView) mainView.findViewById(R.id.renwu_listview);
		taskExpandListAdapter = new TaskExpandListAdapter(this, taskSections);
		listview.setAdapter(taskExpandListAdapter);
		// No group arrow, and the group-click handler below returns true to consume taps. Groups
		// therefore stay expanded once `onPostExecute` opens them.
		listview.setGroupIndicator(null);
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions index straight into `taskSections`, the same data the adapter draws
				// from.
				Task task = taskSections.get(groupPosition).getTask_list().get(childPosition);
				taskClickOp(task);
				return false;
			}
		});
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}
	
	public void taskClickOp(final Task task) {
		if (task != null) {
			
			// A task with no tip runs at once. Otherwise a confirm popup runs it only on submit,
			// dismissing the popup first.
			if(TextUtils.isEmpty(task.getTip())){
				taskExec(task);
			}else{
				View view = context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
				final PopupWindow popwin = MainActivity.createPopupWindow4panel(view, true);
				TextView content = (TextView) view.findViewById(R.id.msg_content);
				Button submit = (Button) view.findViewById(R.id.form_submit);
				Button cancle = (Button) view.findViewById(R.id.form_cancle);
				
				content.setText("\t\t"+task.getTip());
				submit.setText("赚话费");
				cancle.setText("取 消");
				
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						taskExec(task);
					}
				});
				
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
					}
				});
				
				popwin.showAtLocation(context.getWindow().getDecorView(),Gravity.CENTER, 0, 0);
			}
		}
	}
	
	/***执行任务
	 * @param task
	 */
	private void taskExec(final Task task){
		final String taskId = task.getId();
		final String task_content_id = task.getTask_content_id();
		final String type = task.getTask_type();
		// A null type does nothing at all.
		if (type != null) {
			// Every type except sms_recommend, shake and adv is reported through
			// `RequestManager.doTask` on a new thread before the local action. Failures there are
			// only printed, and the local action still runs.
			if(!"sms_recommend".equals(type.trim()) && !"shake".equals(type.trim()) && !"adv".equals(type.trim())){
				new Thread(){
					public void run() {
						try {
							RequestManager.doTask(taskId, null,task_content_id);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (FreeCallException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
			
			// Types are compared after trimming, so " shake " matches too. Shake and adv both open
			// SignTaskActivity; adv also passes the task's appid as `adv_id`.
			if ("shake".equals(type.trim())) {
				Intent taskSign = new Intent(context,SignTaskActivity.class);
				taskSign.putExtra("type", "shake");
				taskSign.putExtra("task_id", taskId);
				taskSign.putExtra("task_content_id", task_content_id);
				taskSign.putExtra("task_title", task.getTaskName());
				taskSign.putExtra("task_intro", task.getTaskDetail());
				context.next(taskSign);
			} else if ("adv".equals(type.trim())) {
				String appid = task.getAppid();
				Intent taskSign = new Intent(context,SignTaskActivity.class);
				taskSign.putExtra("type", "adv");
				taskSign.putExtra("adv_id",appid);
				taskSign.putExtra("task_id", taskId);
				taskSign.putExtra("task_content_id", task_content_id);
				taskSign.putExtra("task_title", task.getTaskName());
				taskSign.putExtra("task_intro", task.getTaskDetail());
				context.next(taskSign);
			}else if ("sms_recommend".equals(type.trim())) {
				Intent in_smsshare = new Intent(context,SMSShareActivity.class);
				in_smsshare.putExtra("task_id", taskId);
				// This branch starts the activity directly instead of going through
				// `context.next`.
				context.startActivity(in_smsshare);
				LogUtil.writelog(LogUtil.Action15);
			} else if ("cpa_wall".equals(type.trim())) {
				// The appid picks one of three ad walls; any other appid does nothing. The wall
				// object is kept in a field so `onResume` and `removeAllViews` can reach it.
				String appid = task.getAppid();
				// 调用相关广告墙
				if("dianjin".equals(appid)){
					dianjin = new DianJin_adwall(context, taskId,task_content_id);
					dianjin.toAdsWallPage();
					LogUtil.writelog(LogUtil.Action16);
				}else if("wanpu".equals(appid)){
					wps = new Waps_adwall(context, taskId,task_content_id);
					wps.toAdsWallPage();
					LogUtil.writelog(LogUtil.Action17);
				}else if("yijifen".equals(appid)){
					ejifen = new EJiFen_adwall(context, taskId,task_content_id);
					ejifen.toAdsWallPage();
					LogUtil.writelog(LogUtil.Action20);
				}
			} else if ("open_url".equals(type.trim()) || "investigate".equals(type.trim())) {
				// Web-style tasks reuse TaskWebView with the same `task_url`/`title` extras as the
				// more panel.
				String taskUrl = task.getUrl();
				String taskTitle = task.getTaskName();
				Intent to_open_url = new Intent(context,
						TaskWebView.class);
				to_open_url.putExtra("task_url", taskUrl);
				to_open_url.putExtra("title", taskTitle);
				context.next(to_open_url);
			} else if ("bind_telnum".equals(type.trim())) {
				// 绑定本机号码
				Intent to_bind_phoneno = new Intent(context,
						BindLocalPhoneNumber.class);
				context.next(to_bind_phoneno);
			} else if ("app_download".equals(type.trim()) || "app_active".equals(type.trim()) || "upgrade_freecall".equals(type.trim())) {
				// 下载应用
				String downloadUrl =task.getUrl();
				// If the APK for this URL was already downloaded, an install view is opened with
				// the package-archive MIME type. Otherwise a download starts, but only when the
				// URL is non-null.
				if (DownloadUtil.isFileExist(downloadUrl)) {
					Uri uri = Uri.fromFile(new File(
							DownloadUtil.fileExistPath(downloadUrl)));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					context.startActivity(installIntent);
				} else {
					if(downloadUrl != null){
						DownloadAsyncTaskTool download = new DownloadAsyncTaskTool(
								context);
						download.download(downloadUrl);
					}
				}
			}
		} 
	}
	
	@Override
	public View getContentView() {
		setTimelongInfo(com.smart.freecall.util.Constant.timelong);
		// Fetches only when nothing is loaded and no fetch is running, so returning to a filled
		// tab shows the list as it is.
		if(taskSections.isEmpty() && !isLoading){
			isLoading=true;
			isShowWaitView=true;
			getTaskListDataTask = new GetTaskListDataTask();
			getTaskListDataTask.execute();
		}
		return mainView;
	}
	
	private GetTaskListDataTask getTaskListDataTask;
	@SuppressLint("NewApi")
	private class GetTaskListDataTask extends AsyncTask<Void, Void, TaskList> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay is added only when requested and not already present; the no-result view
			// is hidden for every fetch.
			if(isShowWaitView){
				if (view_content.indexOfChild(waitView) == -1) {
					view_content.addView(waitView);
				}
			}
			view_noresult.setVisibility(View.GONE);
			
		}

		@Override
		protected TaskList doInBackground(Void... params) {
			// Any exception leaves the result null, which `onPostExecute` shows as the no-result
			// view.
			TaskList tasklist = null;
			try {
				tasklist = RequestManager.tasks();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tasklist;
		}

		@Override
		protected void onCancelled(TaskList result) {
			super.onCancelled(result);
			// The reference and overlay are cleared on cancel as well as on completion.
			getTaskListDataTask = null;
			if (view_content.indexOfChild(waitView) != -1) {
				view_content.removeView(waitView);
			}
		}

		@Override
		protected void onPostExecute(TaskList result) {
			super.onPostExecute(result);
			if (view_content.indexOfChild(waitView) != -1) {
				view_content.removeView(waitView);
			}
			
			if (result != null) {
				// Code "0" means success; the list is cleared and refilled in place, so the
				// adapter keeps the same reference.
				if ("0".equals(result.getCode())) {
					taskSections.clear();
					taskExpandListAdapter.notifyDataSetChanged();
					taskSections.addAll(result.mTaskGroup);
					// A successful but empty response still shows the no-result view.
					if(taskSections.isEmpty()){
						view_noresult.setVisibility(View.VISIBLE);
					}
					taskExpandListAdapter.notifyDataSetChanged();
					// Every group is expanded, since group taps are consumed and cannot open them.
					int groupCount = taskExpandListAdapter.getGroupCount();
					for (int i=0; i<groupCount; i++){
						 listview.expandGroup(i);
					}
				} else {
					// On an error code the server's message is shown and the previous sections are
					// left untouched.
					CommonUtil.alert(context, result.getError_msg());
					view_noresult.setVisibility(View.VISIBLE);
				}
			} else {
				view_noresult.setVisibility(View.VISIBLE);
			}
			// Reset after every outcome, so the next resume, display or refresh can fetch again.
			getTaskListDataTask = null;
			isLoading=false;
		}
	};

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.renwu_refresh:
			// 刷新
			if(!isLoading){
				isLoading=true;
				isShowWaitView=true;
				getTaskListDataTask = new GetTaskListDataTask();
				getTaskListDataTask.execute();
			}
			LogUtil.writelog(LogUtil.Action14);
			break;
		case R.id.renwu_content:
			// Drops the loading overlay if it is present.
			if(view_content.indexOfChild(waitView) != -1){
				view_content.removeView(waitView);
			}
			break;

		default:
			break;
		}
	}
	
	
	/** 显示时长信息 **/
	public void setTimelongInfo(String timelong) {
		// Null or empty text falls back to the default string resource.
		if (!TextUtils.isEmpty(timelong)) {
			view_timelong.setText(timelong);
		} else {
			view_timelong.setText(R.string.tongxunlu_timelong_def);
		}
	}
	
	public MainActivity getContext() {
		return context;
	}

	@Override
	public void removeAllViews() {
		// Releases only the ad walls that a cpa_wall tap actually created.
		if(dianjin != null){
			dianjin.release();
		}
		if(wps != null){
			wps.release();
		}
		if(ejifen != null){
			ejifen.release();
		}
	}
}
