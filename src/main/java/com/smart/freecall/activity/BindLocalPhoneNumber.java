/*
 * Binds the user's phone number in two steps that share one task class. A request with only the
 * number asks the server to send an SMS code, and a request with number and code verifies it. Both
 * buttons validate the number with checkPhone first, and the isRequesting flag drops taps while a
 * request runs. A successful verify saves the number through Constant.setCell and flips to the
 * bound page; onCreate flips there at once when a number is already saved.
 */
package com.smart.freecall.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.smart.freecall.R;
import com.smart.freecall.domain.Resp;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

/**
 * 绑定本机号码: 输入号码, 获取验证码, 同意条款后提交
 */
public class BindLocalPhoneNumber extends BaseActivity implements View.OnClickListener {
	private BindLocalPhoneNumber context;
	/** 第一页: 绑定表单, 第二页: 已绑定 */
	private ViewFlipper viewFlipper;
	private EditText phoneEdit;
	private EditText codeEdit;
	private CompoundButton agreeCheck;
	private TextView boundNumber;
	/**
	 * True from onPreExecute until onPostExecute; both request buttons check it, so at most one
	 * BindTask runs at a time.
	 */
	private boolean isRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_bind_phoneno);
		initUI();
		String cell = Constant.getCell();
		// A stored number means binding already happened, so the form is skipped.
		if (!TextUtils.isEmpty(cell)) {
			showBound(cell);
		}
	}

	private void initUI() {
		findViewById(R.id.bind_back).setOnClickListener(context);
		findViewById(R.id.bind_get_checkcode).setOnClickListener(context);
		findViewById(R.id.bind_submit).setOnClickListener(context);
		findViewById(R.id.bind_tiaokuan).setOnClickListener(context);
		viewFlipper = (ViewFlipper) findViewById(R.id.bind_viewflipper);
		phoneEdit = (EditText) findViewById(R.id.bind_phone_number);
		codeEdit = (EditText) findViewById(R.id.bind_checkcode);
		agreeCheck = (CompoundButton) findViewById(R.id.bind_check);
		boundNumber = (TextView) findViewById(R.id.bind_phone_number2);
	}

	private void showBound(String cell) {
		boundNumber.setText(cell);
		// Child 1 is the bound page; nothing in this class flips back to the form.
		viewFlipper.setDisplayedChild(1);
	}

	/** 11 位手机号, 1 开头; 不合格时提示并返回 null */
	private String checkPhone() {
		String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			CommonUtil.alert(context, "请输入手机号码!");
			return null;
		}
		// For example, "13812345678" passes, while "23812345678" or a 10-digit number fails. Inner
		// spaces also fail, since trim removes only the ends.
		if (!phone.matches("1\\d{10}")) {
			CommonUtil.alert(context, "请输入正确的手机号码!");
			return null;
		}
		return phone;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_back:
			back(context);
			break;
		case R.id.bind_get_checkcode: {
			String phone = checkPhone();
			// An invalid number has already been toasted inside checkPhone, so it is just skipped
			// here.
			if (phone != null && !isRequesting) {
				new BindTask().execute(phone);
			}
			break;
		}
		case R.id.bind_submit: {
			String phone = checkPhone();
			if (phone == null) {
				break;
			}
			String code = codeEdit.getText().toString().trim();
			// Checks run as code, then consent, then busy flag, so only the first problem is
			// reported; a busy flag gives no message at all.
			if (TextUtils.isEmpty(code)) {
				CommonUtil.alert(context, "请输入验证码!");
			} else if (!agreeCheck.isChecked()) {
				CommonUtil.alert(context, "请先同意服务条款!");
			} else if (!isRequesting) {
				new BindTask().execute(phone, code);
			}
			break;
		}
		case R.id.bind_tiaokuan:
			Intent to_open_url = new Intent(context, TaskWebView.class);
			to_open_url.putExtra("task_url", "https://call.service.example/client/sev.html");
			to_open_url.putExtra("title", "服务条款");
			next(to_open_url);
			break;
		default:
			break;
		}
	}

	/**
	 * 一个参数(号码)时获取验证码, 两个参数(号码, 验证码)时提交绑定
	 */
	private class BindTask extends AsyncTask<String, Void, Resp> {
		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it, so together they
		 * tell which request this result answers.
		 */
		private boolean isVerify;
		private String phone;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRequesting = true;
		}

		@Override
		protected Resp doInBackground(String... params) {
			// params[0] is always the phone; a second element selects the verify call.
			phone = params[0];
			isVerify = params.length > 1;
			Resp resp = null;
			try {
				resp = isVerify ? RequestManager.verifyCode(phone, params[1])
						: RequestManager.getCode(phone);
			} catch (Exception e) {
				// An exception leaves resp null, which onPostExecute reports with the
				// step-specific retry toast.
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);
			isRequesting = false;
			// The saved number is the one sent with the request, not whatever the field holds now.
			if (result != null && "0".equals(result.getCode())) {
				if (isVerify) {
					Constant.setCell(phone);
					showBound(phone);
					CommonUtil.alert(context, "绑定成功!");
				} else {
					CommonUtil.alert(context, "验证码已发送, 请注意查收短信");
				}
			} else if (result != null && !TextUtils.isEmpty(result.getError_msg())) {
				CommonUtil.alert(context, result.getError_msg());
			} else {
				CommonUtil.alert(context, isVerify ? "绑定失败, 请稍后重试!" : "获取验证码失败, 请稍后重试!");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Routed through back() so the exit uses the slide-right animation; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(context);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
