/*
 * Shows the user's id and two balances fetched off the UI thread. onCreate wires the buttons and
 * starts the first query, and the refresh button calls query again. query starts a GetUserInfoTask
 * only when none is running, because the task field stays set until onPostExecute clears it. The
 * task shows the loading view and calls RequestManager.getUserInfo in the background. Back on the
 * main thread it either toasts the server's error or fills the three text views, showing "0" for
 * any balance the reply lacks.
 */
package com.smart.freecall.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.domain.Account;
import com.smart.freecall.domain.PAccountList;
import com.smart.freecall.domain.User;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.RequestManager;

/**
 * 账户查询: 用户id, 当前余额(account_class 1)和待生效余额(account_class 2, 下载应用任务的奖励, 应用装上后生效)
 */
public class AccountQuery extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept so listeners and the inner task can pass the activity as both Context and click
	 * listener.
	 */
	private AccountQuery context;
	private TextView mIdView;
	private TextView mGoldTextView;
	private TextView mGrayTextView;
	private View view_loading;
	/**
	 * Non-null while a request is in flight; query checks it so a second request never starts
	 * alongside the first.
	 */
	private GetUserInfoTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_more_account);
		findViewById(R.id.bind_back).setOnClickListener(context);
		findViewById(R.id.account_refresh).setOnClickListener(context);
		mIdView = (TextView) findViewById(R.id.gengduo_account_id);
		mGoldTextView = (TextView) findViewById(R.id.gengduo_account_gold_num);
		mGrayTextView = (TextView) findViewById(R.id.gengduo_account_gray_num);
		view_loading = findViewById(R.id.gengduo_account_loading);
		query();
	}

	private void query() {
		// A refresh tapped during a running request is dropped, not queued.
		if (task == null) {
			task = new GetUserInfoTask();
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_back:
			back(context);
			break;
		case R.id.account_refresh:
			query();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back goes through back() so the exit gets the slide-right animation; returning true
		// stops the default handling from finishing the activity a second way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(context);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Null and "" both become "0", so a missing account never leaves the field blank.
	 */
	private static String orZero(String balance) {
		return TextUtils.isEmpty(balance) ? "0" : balance;
	}

	private class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected User doInBackground(Void... args) {
			User resp = null;
			try {
				resp = RequestManager.getUserInfo();
			} catch (Exception e) {
				// Any failure, network or parsing, ends up like a missing reply: onPostExecute
				// then shows the retry toast.
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// Cleared before anything else so refresh works again even when this reply is an
			// error.
			task = null;
			view_loading.setVisibility(View.GONE);
			// Success needs code "0". For example, code "1" with error_msg "x" toasts "x", while a
			// null reply or an empty message toasts the generic retry text.
			if (result == null || !"0".equals(result.getCode())) {
				String msg = result == null ? null : result.getError_msg();
				CommonUtil.alert(context, TextUtils.isEmpty(msg) ? "请稍后重试!" : msg);
				return;
			}
			PAccountList pAccountList = result.getPuser();
			String userId = result.getUser_id();
			// The id falls back to the one inside puser when the top-level user_id is empty.
			if (TextUtils.isEmpty(userId) && pAccountList != null) {
				userId = pAccountList.getUser_id();
			}
			mIdView.setText(userId);
			String gold = null, gray = null;
			if (pAccountList != null && pAccountList.getAccountList() != null) {
				for (Account account : pAccountList.getAccountList()) {
					// Only type "1" accounts count; if several share a class, the last one in the
					// list wins.
					if ("1".equals(account.getAccount_type())) {
						if ("1".equals(account.getAccount_class())) {
							gold = account.getBalance();
						} else if ("2".equals(account.getAccount_class())) {
							gray = account.getBalance();
						}
					}
				}
			}
			mGoldTextView.setText(orZero(gold));
			mGrayTextView.setText(orZero(gray));
		}
	}
}
