/*
 * Shows a user's ticket history as two lists, received and spent, with two header buttons that
 * switch the visible list and reload it from the server. onCreate builds the views, picks the
 * first list from the "type" intent extra and adds an ad banner; onResume refreshes the two
 * balance labels each time the screen returns. Each background task fetches its data through
 * RequestManager off the main thread, then replaces the matching list in place and notifies its
 * adapter. Both list tasks share one loading view and one empty-data hint, so whichever finishes
 * last decides what they show.
 */
package com.smart.freecall.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.smart.freecall.R;
import com.smart.freecall.adapter.TicketRecordAdapter;
import com.smart.freecall.domain.Account;
import com.smart.freecall.domain.History;
import com.smart.freecall.domain.HistoryList;
import com.smart.freecall.domain.PAccountList;
import com.smart.freecall.domain.User;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 话费券记录
 */
public class TicketRecord extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate before initUI, because initUI registers it as the click listener for every
	 * button.
	 */
	private TicketRecord context;

	private Button view_back;// 返回

	private TextView mGoldTextView;

	private TextView mGrayTextView;

	/** 收到的话费卷 */
	private Button view_award;
	/** 话费券收入 */
	private ListView awardListView;
	/** 收到的话费卷适配 */
	private TicketRecordAdapter awardAdapter;

	/** 花出的话费卷 */
	private Button view_consume;
	/** 话费券支出 */
	private ListView consumeListView;
	/** 花的话费卷适配 */
	private TicketRecordAdapter consumeAdapter;

	/**
	 * Backing list handed to awardAdapter in initUI; GetTicketAwardTask edits it in place so the
	 * adapter sees new rows after notifyDataSetChanged without being rebuilt.
	 */
	private ArrayList<History> awardDataList = new ArrayList<History>();

	/**
	 * Backing list for consumeAdapter, edited in place by GetTicketConsumeTask in the same way.
	 */
	private ArrayList<History> consumeDataList = new ArrayList<History>();

	/** 没有记录时的提示 */
	private TextView noDataHit;

	/**
	 * Shared loading indicator: each list task shows it in onPreExecute and hides it in
	 * onPostExecute, whatever the result.
	 */
	private View view_loading;

	private IMAdView mInmobiView;
	private IMAdRequest mAdRequest;
	/**
	 * Container for the ad view; it must be found before initInmobiView runs or the addView call
	 * has no target.
	 */
	private LinearLayout adpael;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_more_ticket_record);
		initUI();
		String type = getIntent().getStringExtra("type");
		// A missing extra or "0" opens the received list; any other value, such as "1", opens the
		// spent list.
		if (type == null || "0".equals(type)) {
			setStatus(R.id.btn_ticket_award);
			new GetTicketAwardTask().execute();
		} else {
			setStatus(R.id.btn_ticket_consume);
			new GetTicketConsumeTask().execute();
		}

		// Looked up after setContentView and before initInmobiView, which attaches the ad to it.
		adpael = (LinearLayout) context.findViewById(R.id.ad_panel);

		initInmobiView();
	}

	void initDomobAd() {

		DomobAdView mAdview = new DomobAdView(context, Constant.DOMOB_APPID,
				Constant.DOMOB_PLACE_ID, "320x50");
		mAdview.setAdEventListener(new DomobAdEventListener() {

			@Override
			public void onDomobLeaveApplication(DomobAdView arg0) {

			}

			@Override
			public Context onDomobAdRequiresCurrentContext() {
				return null;
			}

			@Override
			public void onDomobAdReturned(DomobAdView arg0) {

			}

			@Override
			public void onDomobAdOverlayPresented(DomobAdView arg0) {

			}

			@Override
			public void onDomobAdOverlayDismissed(DomobAdView arg0) {

			}

			@Override
			public void onDomobAdFailed(DomobAdView arg0, DomobAdManager.ErrorCode arg1) {

			}

			@Override
			public void onDomobAdClicked(DomobAdView arg0) {

			}
		});
		adpael.addView(mAdview);

	}

	void initInmobiView() {
		// Builds the ad view with the configured app id, loads an ad with a fresh request, then
		// attaches the view to the ad panel.
		mInmobiView = new IMAdView(context, 15,
				Constant.INMOBI_APPID);
		mAdRequest = new IMAdRequest();
		mAdRequest.setTestMode(false);
		mInmobiView.setIMAdRequest(mAdRequest);
		mInmobiView.loadNewAd(mAdRequest);
		adpael.addView(mInmobiView);
	}

	public void adclick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation, so balances are refreshed after
		// returning from another screen.
		new GetUserInfoTask().execute();
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.bind_back);
		// All three buttons share this activity as listener; onClick tells them apart by view id.
		view_back.setOnClickListener(context);

		mGoldTextView = (TextView) findViewById(R.id.more_gold_num);

		mGrayTextView = (TextView) findViewById(R.id.more_gray_num);

		view_award = (Button) findViewById(R.id.btn_ticket_award);

		view_award.setOnClickListener(context);

		view_consume = (Button) findViewById(R.id.btn_ticket_consume);

		view_consume.setOnClickListener(context);

		awardListView = (ListView) findViewById(R.id.more_ticket_award);
		awardAdapter = new TicketRecordAdapter(getApplicationContext(),
				awardDataList, 1);
		awardListView.setAdapter(awardAdapter);

		consumeListView = (ListView) findViewById(R.id.more_ticket_consume);
		consumeAdapter = new TicketRecordAdapter(getApplicationContext(),
				consumeDataList, 2);
		consumeListView.setAdapter(consumeAdapter);

		noDataHit = (TextView) findViewById(R.id.more_ticket_record_hint_null);

		view_loading = findViewById(R.id.more_ticket_loading);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.bind_back:

			back(context);

			break;

		// Each tap reloads from the server even if that list is already showing; nothing is cached
		// between taps.
		case R.id.btn_ticket_award:
			setStatus(R.id.btn_ticket_award);
			new GetTicketAwardTask().execute();
			break;
		case R.id.btn_ticket_consume:

			setStatus(R.id.btn_ticket_consume);

			new GetTicketConsumeTask().execute();

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The hardware back key goes through the same back(context) path as the on-screen back
		// button; other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(context);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Shows exactly one list and swaps the left/right background drawables to mark the selected
	 * button; any other id changes nothing.
	 */
	void setStatus(int viewId) {
		if (viewId == R.id.btn_ticket_award) {
			awardListView.setVisibility(View.VISIBLE);
			consumeListView.setVisibility(View.GONE);
			view_award.setBackgroundResource(R.drawable.bg_title_left_selected);
			view_consume.setBackgroundResource(R.drawable.bg_title_right_normal);
		} else if (viewId == R.id.btn_ticket_consume) {
			awardListView.setVisibility(View.GONE);
			consumeListView.setVisibility(View.VISIBLE);
			view_award.setBackgroundResource(R.drawable.bg_title_left_normal);
			view_consume
					.setBackgroundResource(R.drawable.bg_title_right_selected);
		}
	}

	/** 获取收到的话费券 */
	private class GetTicketAwardTask extends AsyncTask<Void, Void, HistoryList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the empty hint while loading so an old hint does not stay on screen during the
			// request.
			noDataHit.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected HistoryList doInBackground(Void... args) {
			HistoryList resp = null;
			try {
				// Any exception becomes null, which onPostExecute treats as a failed request.
				resp = RequestManager.award();
			} catch (Exception e) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(HistoryList result) {
			super.onPostExecute(result);
			view_loading.setVisibility(View.GONE);
			if (result != null) {
				// Only code "0" updates the list; any other code only hides the loading view and
				// leaves the old rows, the hint and the alert untouched.
				if ("0".equals(result.getCode())) {
					// Clearing first makes repeated taps replace the rows instead of appending
					// duplicates.
					awardDataList.clear();
					List<History> earnList = result.getEarnList();
					if (earnList != null && earnList.size() > 0) {
						awardDataList.addAll(earnList);
					}
					if (awardDataList.size() == 0) {
						noDataHit.setVisibility(View.VISIBLE);
					} else {
						noDataHit.setVisibility(View.GONE);
					}
					awardAdapter.notifyDataSetChanged();
				}
			} else {
				// On a failed request the previously loaded rows are kept, and the hint shows only
				// if there are none, before the retry alert.
				if (awardDataList.size() == 0) {
					noDataHit.setVisibility(View.VISIBLE);
				} else {
					noDataHit.setVisibility(View.GONE);
				}
				CommonUtil.alert(context, "请稍后重试!");
			}
		}
	}

	/** 获取花出去的话费券 */
	private class GetTicketConsumeTask extends
			AsyncTask<Void, Void, HistoryList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			noDataHit.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected HistoryList doInBackground(Void... args) {
			HistoryList resp = null;
			try {
				resp = RequestManager.consumeCall();
			} catch (Exception e) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(HistoryList result) {
			super.onPostExecute(result);
			view_loading.setVisibility(View.GONE);
			if (result != null) {
				if ("0".equals(result.getCode())) {
					consumeDataList.clear();
					// Spent records come from getSubList, while the received task reads
					// getEarnList from the same response type.
					List<History> subList = result.getSubList();
					if (subList != null && subList.size() > 0) {
						consumeDataList.addAll(subList);
					}
					if (consumeDataList.size() == 0) {
						noDataHit.setVisibility(View.VISIBLE);
					} else {
						noDataHit.setVisibility(View.GONE);
					}
					consumeAdapter.notifyDataSetChanged();
				}
			} else {
				// Same failure handling as the received task: old rows are kept, and the hint is
				// shown only when the list is empty.
				CommonUtil.alert(context, "请稍后重试!");
				if (consumeDataList.size() == 0) {
					noDataHit.setVisibility(View.VISIBLE);
				} else {
					noDataHit.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Fetches the user's accounts and writes their balances into the two header labels; it runs on
	 * each onResume.
	 */
	private class GetUserInfoTask extends AsyncTask<Void, Void, User> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected User doInBackground(Void... args) {
			User resp = null;
			try {
				resp = RequestManager.getUserInfo();
			} catch (Exception e) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);

			if (result != null) {
				if ("0".equals(result.getCode())) {
					PAccountList pAccountList = result.getPuser();
					if (pAccountList != null) {
						List<Account> accountList = pAccountList
								.getAccountList();

						String account_type, account_class, account_balance;

						if (accountList != null) {
							// Only accounts with type "1" count: class "1" fills the gold label
							// and class "2" the gray label, and others are skipped. If several
							// accounts share a class, the last one in the list wins.
							for (Account account : accountList) {
								account_type = account.getAccount_type();
								account_class = account.getAccount_class();

								if ("1".equals(account_type)) {
									// 当前余额
									if ("1".equals(account_class)) {
										account_balance = account.getBalance();
										// A null or empty balance is shown as "0" instead of a
										// blank label.
										if (account_balance == null
												|| ""
														.equals(account_balance)) {
											mGoldTextView.setText("0");
										} else {
											mGoldTextView
													.setText(account_balance);
										}
									} else if ("2".equals(account_class)) {
										account_balance = account.getBalance();
										if (account_balance == null
												|| ""
														.equals(account_balance)) {
											mGrayTextView.setText("0");
										} else {
											mGrayTextView
													.setText(account_balance);
										}
									}
								}
							}
						}
					}
				}
			} else {
				// Only a null result, meaning a failed request, raises the alert; a non-"0" code
				// leaves the labels as they were.
				CommonUtil.alert(context, "请稍后重试!");
			}
		}
	}
}
