/*
 * Collects free-text feedback and posts it to the server, and also offers dialing the service
 * hotline and opening MessageActivity. Every click goes through onClick, which runs the action and
 * logs its own LogUtil action code. commitFeedback checks the network and then the text before
 * starting CommitFeedbackTask. That task calls RequestManager.commitQuestion in the background
 * and, back on the UI thread, reports the result and closes the screen on success. The back button
 * and the hardware back key both leave through back(context).
 */
package com.smart.freecall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.smart.freecall.R;
import com.smart.freecall.domain.Resp;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.DeviceUtil;
import com.smart.freecall.util.LogUtil;
import com.smart.freecall.util.RequestManager;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private FeedbackActivity context;
	private Button view_back;
	private EditText mFeedBackEdit;
	private Button mCommitFeedback;
	private Button mDialHotLine;
	private RelativeLayout mMsgImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_more_feedback);

		initUI();
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.bind_back);
		view_back.setOnClickListener(context);

		mDialHotLine = (Button) findViewById(R.id.dial_hot_line);
		mDialHotLine.setOnClickListener(context);
		
		mCommitFeedback = (Button) findViewById(R.id.commit_feedback);
		mCommitFeedback.setOnClickListener(context);

		mFeedBackEdit = (EditText) findViewById(R.id.more_feedback_edit);
		mMsgImg = (RelativeLayout) findViewById(R.id.feedback_msg);
		mMsgImg.setOnClickListener(context);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.bind_back) {
			back(context);
		} else if (viewId == R.id.feedback_msg) {
			Intent msgIntent = new Intent(context, MessageActivity.class);
			context.next(msgIntent);
			// Each branch logs a different LogUtil action constant after its action has started.
			LogUtil.writelog(LogUtil.Action34);
		} else if (viewId == R.id.dial_hot_line) {
			dialHotLine();
			LogUtil.writelog(LogUtil.Action12);
		} else if (viewId == R.id.commit_feedback) {
			commitFeedback();
			LogUtil.writelog(LogUtil.Action13);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Returning true consumes the back key so back(context) replaces the default handling;
		// every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(context);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);

		}
		return ret;
	}

	void dialHotLine() {
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the user still
		// has to place the call.
		String CallNumber = "tel:" + Constant.SERIVE_PHONE_NUM;
		Uri uri = Uri.parse(CallNumber);
		Intent call = new Intent(Intent.ACTION_DIAL, uri);
		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(call);
	}

	void commitFeedback() {
		// The text is not trimmed, so input made only of spaces passes the emptiness check below.
		String feedBackText = mFeedBackEdit.getText().toString();
		// 提交反馈
		// prompt network
		boolean isAvailable = DeviceUtil
				.isNetworkAvailable(CallApplication.context);
		// Network is checked first; without a connection the user gets the network toast and the
		// text is never checked.
		if (!isAvailable) {
			Toast.makeText(context, "请在有网络的情况下发送", Toast.LENGTH_LONG).show();
		} else {

			// prompt text input whether is all right
			if (feedBackText == null || feedBackText.length() <= 0) {
				Toast.makeText(context, "反馈信息不能为空", Toast.LENGTH_LONG).show();
			} else {
				// The text reaches doInBackground as params[0].
				new CommitFeedbackTask().execute(feedBackText);
			}
		}
	}

	private class CommitFeedbackTask extends AsyncTask<String, Void, Resp> {

		@Override
		protected Resp doInBackground(String... params) {
			Resp resp = null;
			// Any exception from the request leaves resp null, which onPostExecute reports as a
			// plain failure.
			try {
				resp = RequestManager.commitQuestion(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);

			if (result != null) {
				// Code "0" means success: an alert is shown and the screen closes; on any other
				// code the screen stays open with the text intact.
				if ("0".equals(result.getCode())) {
					CommonUtil.deAlert(context, "发送成功!");
					back(context);
				} else {

					String errorMsg = result.getError_msg();
					// A non-empty error_msg from the server is shown after a prefix; a null or
					// empty one gives a generic failure alert.
					if (errorMsg != null && !"".equals(errorMsg)) {
						CommonUtil.alert(context, " 发送: "
								+ result.getError_msg());
					} else {
						CommonUtil.alert(context, " 发送失败！");
					}
				}
			} else {
				CommonUtil.alert(context, "发送失败!");
			}
		}

	}
}
