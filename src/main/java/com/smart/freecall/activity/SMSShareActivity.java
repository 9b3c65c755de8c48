/*
 * Lets the user pick contacts and send them the share text held in Constant.SMS as SMS messages.
 * onCreate resolves the task ids, builds the letter index bar and reads saved favourites from the
 * "collect" file. It then starts GetLinkmanTask, which takes contacts from View_TongXunLu.linkmans
 * or queries the contacts provider off the main thread. When the task finishes, setAdapterData
 * places the favourites ahead of all contacts in showLinkmans for the list. The share button needs
 * the public numbers set to be non-empty, and this class only reads it; a confirmation popup then
 * calls SMSSendUtil with that set and leaves the screen.
 */
package com.smart.freecall.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.adapter.SMSShareAdapter;
import com.smart.freecall.condition.View_TongXunLu;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestParm;
import com.smart.freecall.util.SMSSendUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SMSShareActivity extends BaseActivity implements View.OnClickListener {
	private SMSShareActivity context;
	private SMSShareAdapter adapter;
	/**
	 * All contacts from GetLinkmanTask; showLinkmans below is the list handed to the adapter, with
	 * favourites first and then these contacts.
	 */
	private List<Linkman> linkmans = new ArrayList<Linkman>();
	private List<Linkman> showLinkmans = new ArrayList<Linkman>();

	private View view_back;
	private ListView lv;
	private Button share;
	// 收藏号码
	public List<Linkman> collectlinkmans = new ArrayList<Linkman>();
	/**
	 * Private files directory, set in onCreate before loadCollectLinkMan reads "<dir>/collect"
	 * from it.
	 */
	private String dir = "";
	private String task_id;
	private String task_content_id;
	/**
	 * Numbers to text. Nothing in this class adds to it, so sharing stays blocked by an alert
	 * until code elsewhere fills it.
	 */
	public Set<String> numbers = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_sms_share);
		// Intent extras take priority; when one is absent, the global Constant value is passed on
		// to SMSSendUtil instead.
		task_id = getIntent().getStringExtra("task_id");
		if (task_id == null)
			task_id = Constant.task_id;
		task_content_id = getIntent().getStringExtra("task_content_id");
		if (task_content_id == null)
			task_content_id = Constant.task_content_id;
		dir = context.getFilesDir().getAbsolutePath();
		// The adapter and the index panel must exist before GetLinkmanTask's onPostExecute uses
		// them. collectlinkmans is loaded synchronously here, so it is ready before that result is
		// merged.
		initUI();
		loadIndexView();
		loadCollectLinkMan();
		new GetLinkmanTask().execute();
	}

	private void initUI() {

		view_back = findViewById(R.id.public_back);
		lv = (ListView) findViewById(R.id.share_listview);
		share = (Button) findViewById(R.id.share_submit);

		view_back.setOnClickListener(context);
		share.setOnClickListener(context);

		adapter = new SMSShareAdapter(context);
		lv.setAdapter(adapter);

	}

	private ViewGroup indexKeyPanel;
	private TextView indexValue;
	private String currIndexKey = "";

	/**
	 * Adds one TextView per Constant.KEYS entry with layout weight 1, so the keys share the panel
	 * height evenly. The panel stays hidden until contacts have loaded.
	 */
	private void loadIndexView() {
		indexKeyPanel = (ViewGroup) findViewById(R.id.index_panel);
		indexValue = (TextView) findViewById(R.id.index_value);
		indexValue.setText(currIndexKey);
		indexKeyPanel.setVisibility(View.GONE);
		String[] keys = Constant.KEYS;
		for (int i = 0; i < keys.length; i++) {
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
			params.leftMargin = 0;
			params.topMargin = 0;
			params.rightMargin = 0;
			params.bottomMargin = 0;
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#6C6C6C"));
			tv.setText(keys[i]);
			tv.setTypeface(Typeface.MONOSPACE);
			tv.setTextSize(CommonUtil.dip2px(context, 6.5f));
			tv.setFocusable(false);
			tv.setPadding(2, 2, 3, 3);
			indexKeyPanel.addView(tv);
		}
		// DOWN caches the key bounds, MOVE hit-tests y against each key's band, and UP hides the
		// large letter overlay. Returning true consumes the gesture, so MOVE and UP keep arriving.
		indexKeyPanel.setOnTouchListener(new View.OnTouchListener() {
			TextView tv;
			Integer integer = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					initIndexPanelData();
					indexValue.setVisibility(View.VISIBLE);
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					try {
						float y = event.getY();
						int size = indexs.size();
						for (int i = 0; i < size; i++) {
							Map map = indexs.get(i);
							tv = (TextView) map.get("tv");
							int top = Integer.parseInt(map.get("top").toString());
							int height = Integer.parseInt(map.get("height").toString());
							// y and each child's top are both relative to the panel. For example,
							// with top 40 and height 20, y = 50 selects that key. Because the
							// bounds are strict, y = 40 or y = 60 matches no key.
							if (y < top + height && y > top) {
								String key = map.get("key").toString();
								// The overlay, highlight and scroll update only when the key
								// changes, so sliding within one band does no repeated work.
								if (!currIndexKey.equalsIgnoreCase(key)) {
									currIndexKey = key;
									indexValue.setText(currIndexKey);
									tv.setBackgroundColor(Color.parseColor("#99BDBDBD"));

									int count = showLinkmans.size();
									for (int j = 0; j < count; j++) {
										Linkman man = showLinkmans.get(j);
										// "#" scrolls to the top. Any other key scrolls to the
										// first row whose key starts with it, ignoring case;
										// favourites come first, so that row can be a favourite.
										if (currIndexKey.equalsIgnoreCase("#")) {
											lv.setSelection(0);
										} else if (currIndexKey.equalsIgnoreCase(man.key.trim().substring(0, 1))) {
											lv.setSelection(j);
											break;
										}
									}
								}
							} else {
								// Clears the highlight on every band that y is outside, so only
								// the current key stays highlighted.
								tv.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case MotionEvent.ACTION_UP:
					indexValue.setVisibility(View.GONE);
					break;

				}
				return true;
			}
		});
	}

	private List<Map> indexs = new ArrayList<Map>();

	/**
	 * Child bounds are valid only after layout, so they are read on the first touch and then
	 * cached for the rest of the activity's life.
	 */
	private void initIndexPanelData() {
		if (indexs.isEmpty()) {
			for (int j = 0; j < Constant.KEYS.length; j++) {
				TextView tv = (TextView) indexKeyPanel.getChildAt(j);
				int top = tv.getTop();
				int height = tv.getHeight();
				Map map = new HashMap();
				map.put("top", top);
				map.put("height", height);
				map.put("key", tv.getText().toString());
				map.put("tv", tv);
				indexs.add(map);
			}
		}
	}

	/**
	 * Reads a serialized List<Linkman>. If the file is missing, unreadable or not a list, the
	 * exception is caught and collectlinkmans keeps its initial empty list.
	 */
	@SuppressWarnings("unchecked")
	private void loadCollectLinkMan() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(dir + "/collect");
			ObjectInputStream ois = new ObjectInputStream(in);
			collectlinkmans = (List<Linkman>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// 本地文件不存在
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Rebuilds showLinkmans as favourites followed by contacts, and only the first favourite gets
	 * isIndex. With isFirst set, each contact that equals a favourite is flagged iscollect. Such a
	 * contact appears twice; for example, 2 favourites and 5 contacts give 7 rows.
	 */
	private void setAdapterData(boolean isFirst) {
		showLinkmans.clear();
		int size = collectlinkmans.size();
		for (int i = 0; i < size; i++) {
			Linkman man = collectlinkmans.get(i);
			if (i == 0)
				man.isIndex = true;
			else
				man.isIndex = false;
			if (isFirst) {
				if (linkmans.contains(man)) {
					Linkman linkman = linkmans.get(linkmans.indexOf(man));
					linkman.iscollect = true;
				}
			}
		}
		// This order is what the index-bar scan walks, so favourites are matched before contacts.
		showLinkmans.addAll(collectlinkmans);
		showLinkmans.addAll(linkmans);
		adapter.setData(showLinkmans);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.public_back:
			back(context);
			break;
		case R.id.share_submit:
			if (numbers.isEmpty()) {
				CommonUtil.alert(context, "请选择要分享的朋友们哦!");
			} else {
				// The button is re-enabled at the end of popConfirmView on both branches, right
				// after the popup is shown.
				v.setEnabled(false);
				popConfirmView();
			}
			break;
		default:
			break;
		}
	}

	private void popConfirmView() {
		// A null or empty share text stops here with an alert, and no popup is shown.
		if (Constant.SMS == null || "".equals(Constant.SMS)) {
			CommonUtil.alert(context, "无法分享,请稍后重试!");
		} else {
			View view = context.getLayoutInflater().inflate(R.layout.view_pop_smsshare, null);
			final PopupWindow popwin = createPopupWindow4panel(view, true);
			TextView content = (TextView) view.findViewById(R.id.share_content);
			Button submit = (Button) view.findViewById(R.id.share_submit);
			Button cancle = (Button) view.findViewById(R.id.share_cancle);
			content.setText(Constant.SMS);
			submit.setText("分 享");
			cancle.setText("取 消");
			submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 提交

					popwin.dismiss();
					// Without an IMSI, only the no-SIM alert is shown and nothing is sent.
					if (TextUtils.isEmpty(RequestParm.imsi)) {
						CommonUtil.alert(context, getString(R.string.no_sim));
					} else {
						new SMSSendUtil(context, task_id, task_content_id).sendSMS(numbers, Constant.SMS);
						// The success alert shows at once and the screen closes 500 ms later on
						// the main thread.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								back(context);
							}
						}, 500);
						CommonUtil.alert(context, "发送成功");
					}

				}
			});

			cancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 取消
					popwin.dismiss();
				}
			});
			popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		}
		// showAtLocation does not block, so this runs while the popup is still open.
		share.setEnabled(true);
	}

	class GetLinkmanTask extends AsyncTask<String, Void, List<Linkman>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Linkman> doInBackground(String... params) {
			List<Linkman> linkms = new ArrayList<Linkman>();
			// 如果单例中数据已封装完毕!
			if (!View_TongXunLu.linkmans.isEmpty()) {
				linkms.addAll(View_TongXunLu.linkmans);
			} else
				try {
					// Sorting by sort_key with localized collation groups contacts by leading
					// letter, which the isIndex logic below relies on.
					Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "sort_key COLLATE LOCALIZED asc");
					// Contacts before the first usable sort key are grouped under "#".
					String currKey = "#";
					while (cursor.moveToNext()) {
						Linkman man = new Linkman();
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						man.id = contactId;
						String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						man.name = name == null ? "" : name.replaceAll(" ", "");
						man.key = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
						// Runs one phone query per contact, filtered by this contact's id.
						Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
						while (phones.moveToNext()) {
							String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							man.tels.add(phoneNumber.replaceAll(" ", ""));
						}
						// Marks the first contact of each new leading letter, ignoring case. For
						// example, keys "An", "ai", "Bo" give "#"→"A" (index), then "A" again (not
						// an index), then "B" (index).
						if (man.key != null && !TextUtils.isEmpty(man.key.trim())) {
							String key = man.key.trim().substring(0, 1);
							if (!currKey.equalsIgnoreCase(key)) {
								currKey = key;
								man.isIndex = true;
							}
						}
						// key is reduced to the one-letter group; a blank key inherits the
						// previous group.
						man.key = currKey;
						linkms.add(man);
						phones.close();
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					// null tells onPostExecute to keep the previous linkmans.
					linkms = null;
				}
			return linkms;
		}

		@Override
		protected void onPostExecute(List<Linkman> result) {
			super.onPostExecute(result);
			if (result != null) {
				linkmans.clear();
				linkmans.addAll(result);
			}
			// With no contacts, the index panel stays hidden and an alert is shown.
			if (!linkmans.isEmpty()) {
				indexKeyPanel.setVisibility(View.VISIBLE);
				setAdapterData(true);
			} else {
				CommonUtil.alert(context, "未检索到通讯录信息!");
			}

		}
	}

	/**
	 * 监听退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through back(context); every other key gets default
		// handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(context);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
