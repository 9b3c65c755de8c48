/*
 * Shows one switch for a server-side setting, plus an optional pop-up ad. The switch starts from
 * Constant.isShowPN(). Each toggle sets type to "1" or "0" and marks isChanged. When the user
 * leaves by the back button or the back key, a pending change is sent through
 * RequestManager.setOutComing in CommitOutGoingTask, and a toast reports failure. The screen
 * closes right after the task starts and does not wait for its result.
 */
package com.smart.freecall.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.smart.freecall.R;
import com.smart.freecall.domain.Resp;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;
import com.smart.freecall.view.SwitchButton;

public class ShowOutGoing extends BaseActivity implements View.OnClickListener {
	private ShowOutGoing context;
	private Button view_back;
	private TextView tip1, tip2;
	private SwitchButton switchBtn;
	private LinearLayout popadviewpanel;
	/**
	 * "1" means on and "0" means off; this value is sent to the server.
	 */
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_more_show_phone_num);
		initUI();
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.bind_back);
		view_back.setOnClickListener(context);
		tip1 = (TextView) findViewById(R.id.outgoing_tip1);
		tip2 = (TextView) findViewById(R.id.outgoing_tip2);
		switchBtn = (SwitchButton) findViewById(R.id.outgoing_btn);
		if (Constant.isShowPN()) {
			switchBtn.setChecked(true);
			type = "1";
		} else {
			switchBtn.setChecked(false);
			type = "0";
		}
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any toggle counts as a change, so switching twice back to the start still
				// commits.
				isChanged = true;
				if (isChecked) {
					type = "1";
				} else {
					type = "0";
				}
			}
		});
		//插播广告
		popadviewpanel =(LinearLayout) findViewById(R.id.wap_popad);
		// Asks AppConnect up to 30 times for an ad view. The first non-null view is wrapped in
		// view_pop_ad_panel and replaces the panel's content. If all 30 are null, the panel keeps
		// its layout content.
		for (int i = 0, len = 30; i < len; i++) {
			LinearLayout adview = AppConnect.getInstance(context).getPopAdView(context);
			if (adview == null) {
				if (i == len - 1) {
					break;
				} else {
					continue;
				}
			} else {
				adview.setGravity(Gravity.CENTER);
				adview.setPadding(5, 5, 5, 5);
				//设置广告条的宽高
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				adview.setLayoutParams(lp);
				
				View  adViewPanel  = context.getLayoutInflater().inflate(R.layout.view_pop_ad_panel,null);
				LinearLayout.LayoutParams lp_adViewPanel =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				adViewPanel.setLayoutParams(lp_adViewPanel);
				LinearLayout adpanel = (LinearLayout) adViewPanel.findViewById(R.id.pop_ad_panel);
				adpanel.addView(adview);
				
				popadviewpanel.removeAllViews();
				popadviewpanel.addView(adViewPanel);
				break;
			}
		}
	}

	private boolean isChanged = false;

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.bind_back:
			if (isChanged) {
				// The commit runs in the background and the screen closes immediately; the result
				// toast may appear after the screen is gone.
				new CommitOutGoingTask().execute(type);
			}
			back(context);
			break;
		default:
			break;
		}
	}

	private class CommitOutGoingTask extends AsyncTask<String, Void, Resp> {
		@Override
		protected Resp doInBackground(String... params) {
			Resp resp = null;
			try {
				// Exceptions are swallowed, so a failed request returns null and shows the same
				// toast as a bad code.
				resp = RequestManager.setOutComing(params[0]);
			} catch (Exception e) {
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);
			if (result != null) {
				String code = result.getCode();
				// Only code "0" counts as success.
				if (!"0".equals(code)) {
					Toast.makeText(context, "来电显示，设置失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "来电显示，设置失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 监听退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button: commit if changed, then close.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChanged) {
				new CommitOutGoingTask().execute(type);
			}
			back(context);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
