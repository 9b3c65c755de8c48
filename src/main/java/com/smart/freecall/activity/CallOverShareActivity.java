/*
 * Lets the user send the text in the editor, prefilled with Constant.HANDUP, as an SMS to the
 * number passed in the launching intent's "number" extra. onCreate reads that number, builds the
 * UI and registers smsSentReceiver for "SENT_SMS_ACTION" broadcasts, and onDestroy unregisters it.
 * The submit button sends through SMSSendUtil, shows an alert and closes the screen one second
 * later.
 */
package com.smart.freecall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.smart.freecall.R;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestParm;
import com.smart.freecall.util.SMSSendUtil;

import java.util.HashSet;
import java.util.Set;

public class CallOverShareActivity extends BaseActivity implements View.OnClickListener {
	private CallOverShareActivity context;
	private Button view_back;
	private EditText view_content;
	private Button view_submit;
	private String called_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_callover_share);

		// Null when the launching intent has no "number" extra; this value is the only recipient
		// of the SMS.
		called_number = this.getIntent().getStringExtra("number");
		initUI();
		// Registered here and unregistered in onDestroy; the receiver shows an alert only when the
		// broadcast's result code is RESULT_OK.
		this.registerReceiver(smsSentReceiver, new IntentFilter("SENT_SMS_ACTION"));
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.public_back);
		view_content = (EditText) findViewById(R.id.share_content);
		view_content.setText(Constant.HANDUP);
		view_submit = (Button) findViewById(R.id.share_submit);

		view_back.setOnClickListener(context);
		view_submit.setOnClickListener(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_back:
			back(context);
			break;
		case R.id.share_submit:
			// An empty RequestParm.imsi is treated as having no SIM, so nothing is sent and the
			// button stays enabled.
			if (TextUtils.isEmpty(RequestParm.imsi)) {
				CommonUtil.alert(context, getString(R.string.no_sim));
				return;
			}
			// Disabling the button stops a second send during the one-second wait before the
			// screen closes.
			v.setEnabled(false);

			// sendSMS takes a set of recipients; here it holds just the one called number.
			Set<String> set = new HashSet<String>();
			set.add(called_number);
			new SMSSendUtil(context, null, null).sendSMS(set,
					view_content.getText().toString().trim());

			CommonUtil.alert(context, "发送成功");

			// Closing is delayed by 1000 ms on the UI thread so the alert stays visible before
			// back() runs.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					back(context);
				}
			}, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Being static, this one receiver object is shared by every instance of the activity; result
	 * codes other than RESULT_OK are ignored.
	 */
	private static BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				CommonUtil.alert(context, "分享成功！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not currently registered; the catch logs
		// the exception so onDestroy still completes.
		try {
			unregisterReceiver(smsSentReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
