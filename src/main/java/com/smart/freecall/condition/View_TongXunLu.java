/*
 * Builds and runs the contacts screen of the main activity: a list of collected contacts followed
 * by every phone contact, an alphabet index bar for jumping through them, and a call flow that
 * checks the chosen number before dialing. GetLinkmanTask first publishes the rows cached in the
 * local database, then reads the system contacts provider, replaces the shared static list and
 * passes it to SaveLinkMan2DB to rewrite the cache. Collected contacts live in a serialized file
 * named "collect" in the app's files directory, read at construction and written only when
 * saveCollectLinkMan is called. setAdapterData merges both lists into showLinkmans, which the
 * adapter, the scroll listener and the index bar all read by row position.
 */
package com.smart.freecall.condition;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.smart.freecall.R;
import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.activity.MessageActivity;
import com.smart.freecall.adapter.TongXunLuAdapter;
import com.smart.freecall.dao.DaoLinkMan;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: View_TongXunLu
 * @Description: 通讯录
 */
public class View_TongXunLu implements OnClickListener, View_Base {

	private MainActivity context;

	private ViewGroup mainView;

	private View view_dotask;

	private TextView view_timelong;

	private View view_msg;

	private TextView view_msg_count;

	private ImageView view_shoucang;

	private ViewGroup view_content;

	private ListView listView;

	private View waitView;

	private ViewGroup indexKeyPanel;

	private TextView indexValue;

	private TongXunLuAdapter adapter;

	/**
	 * Static, so it outlives this view; getContentView still reloads when this instance has
	 * nothing to show.
	 */
	public static List<Linkman> linkmans = new ArrayList<Linkman>();

	/**
	 * Letter currently under the finger on the index bar; reset on each touch-down so the first
	 * move always jumps.
	 */
	private String currIndexKey = "";

	/**
	 * One map per index letter with keys "top", "height", "key" and "tv", filled lazily because
	 * child positions exist only after layout.
	 */
	private List<Map> indexs = new ArrayList<Map>();

	/**
	 * Collected contacts first, then the full list; row positions in the ListView index straight
	 * into this list.
	 */
	private List<Linkman> showLinkmans = new ArrayList<Linkman>();
	/**
	 * May be replaced by the list read from the "collect" file in loadCollectLinkMan.
	 */
	public List<Linkman> collectlinkmans = new ArrayList<Linkman>();

	/**
	 * Non-null while a load is pending; onPostExecute sets it back to null so a later
	 * getContentView can start another.
	 */
	private GetLinkmanTask getLinkmanTask;

	private MyAsyncQueryHandler asyncQuery;
	/**
	 * Column names used as ContentValues keys in onQueryComplete; SORT_KEY is also a projection
	 * column and the sort order.
	 */
	private static final String NUMBER = "number";
	private static final String SORT_KEY = "sort_key";
	private static final String NAME = "name";
	private String currentNum;

	// ======保存====================

	private String dir = "";

	/**
	 * Order matters: dir must be set before loadCollectLinkMan reads the file, and initUI must
	 * create mainView before loadIndexView searches it. Contacts are not loaded here;
	 * getContentView starts that.
	 */
	public View_TongXunLu(MainActivity context) {
		this.context = context;

		dir = context.getFilesDir().getAbsolutePath();

		initUI();

		loadIndexView();

		loadCollectLinkMan();
	}

	@Override
	public void onResume() {
		// Refreshes the remaining-time label from the shared Constant value each time the screen
		// is shown again.
		setTimelongInfo(Constant.timelong);
	}

	@Override
	public void initUI() {
		mainView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.view_main_tongxunlu, null);

		view_shoucang = (ImageView) mainView.findViewById(R.id.tongxunlu_shoucang_anim);

		view_dotask = mainView.findViewById(R.id.tongxunlu_dotask);
		view_timelong = (TextView) mainView.findViewById(R.id.tongxunlu_timelong);
		view_msg = mainView.findViewById(R.id.tongxunlu_msg);
		view_msg_count = (TextView) mainView.findViewById(R.id.tongxunlu_msg_count);
		view_dotask.setOnClickListener(this);
		view_msg.setOnClickListener(this);

		view_content = (ViewGroup) mainView.findViewById(R.id.tongxunlu_content);

		waitView = this.context.getLayoutInflater().inflate(R.layout.view_loading, null);
		waitView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		listView = (ListView) mainView.findViewById(R.id.tongxunlu_listview);

		adapter = new TongXunLuAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes showLinkmans, the same list given to the adapter, so
				// collected entries occupy the first rows.
				Linkman man = showLinkmans.get(position);
				showPopCallNumPanel(man);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, only the index letter equal (ignoring case) to the first
				// character of the top visible contact's key is highlighted and all others are
				// cleared. If the bar was never touched, indexs is empty and nothing changes.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Linkman man = showLinkmans.get(listView.getFirstVisiblePosition());

					int size = indexs.size();

					for (int i = 0; i < size; i++) {
						Map map = indexs.get(i);
						TextView tv = (TextView) map.get("tv");
						String key = (String) map.get("key");

						if (key.equalsIgnoreCase(man.key.trim().substring(0, 1))) {
							tv.setBackgroundColor(Color.parseColor("#99BDBDBD"));
						} else {
							tv.setBackgroundColor(Color.TRANSPARENT);
						}
					}

					indexValue.setVisibility(View.GONE);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// A fling shows the large letter overlay and closes any open popup.
					indexValue.setVisibility(View.VISIBLE);
					View_TongXunLu.this.context.hidePopView();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Guard needed because get on an empty list would throw before contacts arrive.
				if (!showLinkmans.isEmpty()) {
					Linkman man = showLinkmans.get(firstVisibleItem);
					String key = man.key.trim();
					// Collected copies carry the key "<***>" set in shouCang, so they show "#" in
					// the overlay.
					if ("<***>".equals(key)) {
						indexValue.setText("#");
					} else {
						indexValue.setText(key.substring(0, 1).toUpperCase());
					}
				}
			}
		});
	}

	public void setMsgCount(String msg_count) {
		// Null or "0" (after trimming, so " 0 " too) hides the badge; any other text is shown as
		// is.
		if (msg_count == null || "0".equals(msg_count.trim())) {
			view_msg_count.setVisibility(View.GONE);
		} else {
			view_msg_count.setText(msg_count);
			view_msg_count.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getContentView() {

		// The load runs while the static list is empty, or this instance shows nothing yet, and no
		// task is pending. onPostExecute sets the task back to null.
		if (linkmans.isEmpty() || showLinkmans.isEmpty()) {
			if (getLinkmanTask == null || getLinkmanTask.isCancelled()) {
				getLinkmanTask = new GetLinkmanTask();
				getLinkmanTask.execute();
			}
		}
		return mainView;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
			// Opening messages clears the badge first, then navigates and logs the action.
			case R.id.tongxunlu_msg:
				setMsgCount(null);
				Intent messageIntent = new Intent(context, MessageActivity.class);
				context.next(messageIntent);
				LogUtil.writelog(LogUtil.Action21);
				break;
			case R.id.tongxunlu_dotask:
				// Switches the main tab to the task screen.
				context.mainButtonStateChange(R.id.main_renwu);
				context.loadRenWuView();
				break;
		}
	}

	/**
	 * Starts a background query on the phones data URI for numbers containing userInput, ordered
	 * by sort key; rows arrive in MyAsyncQueryHandler.onQueryComplete.
	 */
	private void asyncQueryContact(String userInput) {
		try {
			Uri uri = Contacts.CONTENT_URI;
			Uri dataUri = Uri.parse("content://com.android.contacts/data/phones");
			String[] projection = { Data._ID, Contacts.DISPLAY_NAME, Phone.NUMBER, SORT_KEY };

			MyAsyncQueryHandler asyncQuery = new MyAsyncQueryHandler(this.context.getContentResolver());
			asyncQuery.cancelOperation(0);

			// The input is trimmed and wrapped in % on both sides, so it matches anywhere in the
			// number and is bound as an argument, not concatenated.
			asyncQuery.startQuery(0, null, dataUri, projection, " "
							+ Phone.NUMBER + "  like ? ", new String[] { "%" + userInput.trim() + "%" },
					SORT_KEY + " COLLATE LOCALIZED asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bar stays hidden until onProgressUpdate or onPostExecute has contacts to show.
	 */
	private void loadIndexView() {

		indexKeyPanel = (ViewGroup) mainView.findViewById(R.id.index_panel);

		indexValue = (TextView) mainView.findViewById(R.id.index_value);
		indexValue.setText(currIndexKey);
		indexKeyPanel.setVisibility(View.GONE);

		String[] keys = Constant.KEYS;
		TextView tv = null;
		for (int i = 0; i < keys.length; i++) {
			tv = new TextView(this.context);
			// Weight 1 on every letter makes them share the panel height equally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			lp.leftMargin = 0;
			lp.topMargin = 0;
			lp.rightMargin = 0;
			lp.bottomMargin = 0;
			tv.setLayoutParams(lp);

			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#6C6C6C"));
			tv.setText(keys[i]);
			tv.setTypeface(Typeface.MONOSPACE);
			// The size is given in pixels, so 6.5dp is converted first with the screen density.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 6.5f));
			tv.setFocusable(false);
			tv.setPadding(2, 2, 3, 3);
			indexKeyPanel.addView(tv);
		}

		// Returning true consumes the touch-down, which is what lets the move and up events reach
		// this listener.
		indexKeyPanel.setOnTouchListener(new View.OnTouchListener() {
			TextView tv;
			Integer integer = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Measuring on touch-down works because the panel is laid out by the time
						// it can be touched.
						currIndexKey = "";
						initIndexPanelData();
						indexValue.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						try {
							float eventy = event.getY();
							int size = indexs.size();

							for (int i = 0; i < size; i++) {
								Map map = indexs.get(i);
								tv = (TextView) map.get("tv");

								int top = Integer.parseInt(map.get("top").toString());
								int height = Integer.parseInt(map.get("height").toString());

								// The touch y is relative to the panel, like each child's top.
								// Example: top 40, height 20, y 50 hits that letter; strict
								// comparisons mean y exactly 40 or 60 hits none.
								if (eventy < top + height && eventy > top) {
									String key = map.get("key").toString();
									// Acts only when the letter changes, so dragging within one
									// letter does not reselect the list every move.
									if (!currIndexKey.equalsIgnoreCase(key)) {
										currIndexKey = key;
										indexValue.setText(currIndexKey);
										tv.setBackgroundColor(Color.parseColor("#99BDBDBD"));

										int count = showLinkmans.size();

										for (int j = 0; j < count; j++) {
											Linkman man = showLinkmans.get(j);

											// "#" selects the first row, where collected contacts
											// sit.
											if (currIndexKey.equalsIgnoreCase("#")) {
												listView.setSelection(0);
											} else if (currIndexKey.equalsIgnoreCase(man.key.trim().substring(0, 1))) {
												listView.setSelection(j);
												break;
											}
										}
									}
								} else {
									tv.setBackgroundColor(Color.TRANSPARENT);
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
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

	/**
	 * @Title: initIndexPanelData
	 * @Description: 初始化索引栏数据对象
	 */
	private void initIndexPanelData() {
		// Filled only once; children are read in the order loadIndexView added them, which follows
		// Constant.KEYS.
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
	 * Rebuilds showLinkmans in place, so the adapter always holds the same list instance. Only the
	 * first collected entry gets isIndex, giving the collected group a single header. With
	 * isFirst, entries of the fresh full list that equal a collected one (by Linkman.equals) get
	 * iscollect set.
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

			if (isFirst && linkmans.contains(man)) {
				linkmans.get(linkmans.indexOf(man)).iscollect = true;
			}
		}
		showLinkmans.addAll(collectlinkmans);
		showLinkmans.addAll(linkmans);
		adapter.setData(showLinkmans);
	}

	public void shouCang(Linkman man) {

		// A copy is stored rather than the original, with key "<***>" so it groups under "#".
		// contains relies on Linkman.equals to block duplicates. Nothing is written to the file
		// here; saveCollectLinkMan does that.
		Linkman collectMan = new Linkman();
		collectMan.id = man.id;
		collectMan.name = man.name;
		collectMan.iscollect = true;
		collectMan.key = "<***>";
		collectMan.tels = man.tels;

		if (!collectlinkmans.contains(collectMan))
			collectlinkmans.add(collectMan);

		setAdapterData(false);
	}

	public void rwShouCang(Linkman man) {
		// Removal and the flag reset on the full-list entry both match by Linkman.equals.
		collectlinkmans.remove(man);
		if (linkmans.contains(man))
			linkmans.get(linkmans.indexOf(man)).iscollect = false;

		setAdapterData(false);
	}

	private void loadCollectLinkMan() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(dir + "/" + "collect");
			ObjectInputStream ois = new ObjectInputStream(in);

			collectlinkmans = (List<Linkman>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	public void saveCollectLinkMan() {
		FileOutputStream out = null;
		try {
			// Overwrites the whole file with the current list; Linkman must be Serializable or
			// writeObject throws and the error is only printed.
			out = new FileOutputStream(dir + "/" + "collect");
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(collectlinkmans);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @Title: showPopCallNumPanel
	 * @Description: 电话呼叫提示弹出框
	 * @param man
	 */
	private void showPopCallNumPanel(final Linkman man) {
		// One number goes straight to the check; several open a popup with one button per number;
		// none shows an alert.
		if (!man.tels.isEmpty()) {
			if (man.tels.size() == 1) {
				man.simp_number = man.tels.get(0);
				popView_checkCall(man);
			} else {
				ViewGroup view = (ViewGroup) this.context.getLayoutInflater().inflate(R.layout.view_pop_callnum, null);
				// The empty listener makes the popup consume taps on its own background.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				LinearLayout ll = (LinearLayout) view.findViewById(R.id.tongxunlu_callnum_panel);
				for (int i = 0; i < man.tels.size(); i++) {
					final String num = man.tels.get(i);
					View vv = this.context.getLayoutInflater().inflate(R.layout.view_pop_callnum_item, null);
					Button btn = (Button) vv.findViewById(R.id.tongxunlu_callnum_call);
					btn.setText(num);
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							context.hidePopView();
							// The chosen number is stored on the contact because popView_checkCall
							// and call read it from there.
							man.simp_number = num;
							popView_checkCall(man);
						}
					});
					ll.addView(vv);
				}
				Button btn_cancle = (Button) view.findViewById(R.id.tongxunlu_callnum_cancle);
				btn_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						context.hidePopView();
					}
				});

				context.showPopView(view);
			}

			// Logged for both the single-number and multi-number cases, not for contacts without
			// numbers.
			LogUtil.writelog(LogUtil.Action18);
		} else {
			CommonUtil.alert(this.context, "无可用号码!");
		}
	}

	private void popView_checkCall(final Linkman man) {
		String simp_number = man.simp_number.trim();

		// 判断是否是400/800号码
		boolean isServiceNumber = (simp_number.startsWith("400") || simp_number.startsWith("800"));
		// 判断是否是短号
		boolean isShortNumber = ((simp_number.length() <= 5)
				|| (simp_number.length() <= 9 && simp_number.startsWith("0")));
		// 判断号码是否过长
		boolean isTooLong = (simp_number.length() > 14);

		// Examples: "4001234567" is a service number and "10086" (five digits) is short, both
		// rejected; "13800000000" and "+8613800000000" dial directly; "12345678" reaches the
		// area-code prompt.
		if (isServiceNumber || isShortNumber || isTooLong) {
			CommonUtil.alert(this.context, this.context.getString(R.string.alert_not_support_number));
		} else if (simp_number.length() >= 11 && (simp_number.startsWith("1")
				|| simp_number.startsWith("01") || simp_number.startsWith("+86"))) {
			// 直接拨打
			this.context.call(man);
		} else if (simp_number.length() > 8) {
			// 不支持的号码
			CommonUtil.alert(this.context, this.context.getString(R.string.alert_not_support_number));
		} else {
			// 其他号码(固定电话) 弹框输入区号
			View view = this.context.getLayoutInflater().inflate(R.layout.view_pop_callnum_areanumber, null);

			Button btn_cancle = (Button) view.findViewById(R.id.tongxunlu_callnum_cancle);
			btn_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.hidePopView();
				}
			});
			final Button btn_call = (Button) view.findViewById(R.id.tongxunlu_callnum_call);
			// The tag holds the digits actually dialed, while the button text holds the display
			// form.
			btn_call.setTag(simp_number);

			btn_call.setText(man.simp_number);
			btn_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.hidePopView();
					man.simp_number = btn_call.getTag().toString();
					context.call(man);
				}
			});

			final EditText et_number = (EditText) view.findViewById(R.id.tongxunlu_callnum_number);
			et_number.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// 删除或输入非空字符时更新拨号号码
					String newS = s.toString().substring(start, (start + count)).trim();
					// count 0 means a deletion; otherwise only non-blank insertions update.
					// Example: area code "010" with "12345678" gives tag "01012345678" and label
					// "010-12345678".
					if (count == 0 || !TextUtils.isEmpty(newS)) {
						String areaCode = et_number.getText().toString().trim();
						btn_call.setTag(areaCode + man.simp_number);
						if (areaCode.length() == 0) {
							btn_call.setText(man.simp_number);
						} else {
							btn_call.setText(areaCode + "-" + man.simp_number);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// 键盘输入事件
			et_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Dials only on a key-down event; editor actions delivered with a null event
					// do nothing. Returning false lets default handling continue.
					if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						context.hidePopView();
						et_number.clearFocus();
						man.simp_number = btn_call.getTag().toString();
						context.call(man);
					}
					return false;
				}
			});

			this.context.showPopView(view);

		}
	}

	/**
	 * @Title: anim4ShouCangClick
	 * @Description: 添加到收藏动画
	 */
	public void anim4ShouCangClick(View view) {
		// The star starts at the tapped view's window x and at its y raised by 50dp plus half the
		// view height, then moves up to half the parent height above its own position over 300 ms.
		int[] loc = new int[2];
		view.getLocationInWindow(loc);

		TranslateAnimation tranAnim = new TranslateAnimation(Animation.ABSOLUTE, loc[0],
				Animation.ABSOLUTE, loc[0], Animation.ABSOLUTE, loc[1]
				- CommonUtil.dip2px(this.context, 50) - (view.getHeight() / 2),
				Animation.RELATIVE_TO_PARENT, -0.5f);

		tranAnim.setInterpolator(new AccelerateInterpolator());
		tranAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The star is visible only while the animation runs.
				view_shoucang.setVisibility(View.GONE);
				view_shoucang.clearAnimation();
			}
		});
		tranAnim.setDuration(300);

		view_shoucang.setVisibility(View.VISIBLE);
		view_shoucang.startAnimation(tranAnim);
	}

	public void setTimelongInfo(String tl) {
		// Null or empty text falls back to the default string resource.
		if (!TextUtils.isEmpty(tl)) {
			view_timelong.setText(tl);
		} else {
			view_timelong.setText(R.string.tongxunlu_timelong_def);
		}
	}

	@Override
	public void removeAllViews() {
		// After this mainView is null, so getContentView returns null until a new instance is
		// built.
		if (mainView != null) {
			mainView.removeAllViews();
			mainView = null;
		}
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Columns are read by position, following the projection order in asyncQueryContact: 1
			// name, 2 number, 3 sort key.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int cursorCount = cursor.getCount();
				for (int i = 0; i < cursorCount; i++) {
					ContentValues cv = new ContentValues();
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					PhoneNumberUtils.compare(currentNum, number);

					if (number.contains(currentNum)) {
						cv.put(NAME, name);
						cv.put(NUMBER, number);
						cv.put(SORT_KEY, sortKey);
					}
				}
			}
		}
	}

	public MainActivity getContext() {
		return context;
	}

	/**
	 * Progress carries a whole list so the cached rows can be shown before the slower provider
	 * scan finishes.
	 */
	class GetLinkmanTask extends AsyncTask<String, List<Linkman>, List<Linkman>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The loading view is added only once even if the task runs again.
			if (view_content.indexOfChild(waitView) == -1)
				view_content.addView(waitView);
		}

		@Override
		protected List<Linkman> doInBackground(String... params) {

			// 先显示本地数据库中的联系人
			try {
				// Database errors are ignored so the provider read still runs.
				DaoLinkMan daolinkman = new DaoLinkMan(context);
				List<Linkman> mans = daolinkman.getDao().queryForAll();
				daolinkman.close();

				this.publishProgress(mans);
			} catch (Exception e) {
			}

			// 再读取手机通讯录
			Cursor cursor = null;
			Cursor phones = null;
			try {
				List<Linkman> linkms = new ArrayList<Linkman>();

				// Sorting by sort key groups contacts by first character, which the isIndex logic
				// below depends on.
				cursor = context.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, null, null, "sort_key COLLATE LOCALIZED asc");

				// Starts at "#": contacts with a blank sort key inherit the key of the contact
				// before them. Example: keys "An", "Al", "Bo" give isIndex true, false, true and
				// keys "A", "A", "B".
				String currKey = "#";
				while (cursor.moveToNext()) {
					Linkman man = new Linkman();

					String contactId = cursor.getString(cursor.getColumnIndex("_id"));
					man.id = contactId;
					man.name = cursor.getString(cursor.getColumnIndex("display_name"));

					man.key = cursor.getString(cursor.getColumnIndex("sort_key"));

					// One phone query per contact, filtered by its id.
					phones = context.getContentResolver().query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = " + contactId, null, null);

					while (phones.moveToNext()) {
						String phoneNumber = phones.getString(phones.getColumnIndex("data1"));
						// Spaces and dashes are stripped, so "138-0000 0000" becomes
						// "13800000000".
						phoneNumber = phoneNumber.replaceAll(" ", "").replace("-", "");

						man.tels.add(phoneNumber);
					}

					if (man.key != null && !TextUtils.isEmpty(man.key.trim())) {
						String key = man.key.trim().substring(0, 1);
						if (!currKey.equalsIgnoreCase(key)) {
							currKey = key;
							man.isIndex = true;
						} else {
							man.isIndex = false;
						}
					}

					man.key = currKey.toUpperCase();

					man.setNumbers();
					linkms.add(man);

					// Closed inside the loop because a new cursor replaces it for the next
					// contact; finally closes the last one again on error.
					phones.close();
				}

				cursor.close();

				return linkms;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (phones != null)
					phones.close();
				if (cursor != null)
					cursor.close();
			}

			// Null on failure tells onPostExecute to keep the current lists.
			return null;
		}

		@Override
		protected void onProgressUpdate(List<Linkman>... mans) {

			List<Linkman> linkms = mans[0];
			// An empty cache leaves the loading view up until the provider scan ends.
			if (linkms == null || linkms.isEmpty())
				return;

			if (view_content.indexOfChild(waitView) != -1)
				view_content.removeView(waitView);

			int size = linkms.size();

			for (int i = 0; i < size; i++) {
				Linkman linkman = linkms.get(i);
				// Cached rows get their tels list rebuilt by splitting the stored numbers string
				// on ";".
				if (!TextUtils.isEmpty(linkman.getNumbers())) {
					String[] nms = linkman.getNumbers().split(";");

					for (int j = 0; j < nms.length; j++) {
						linkman.tels.add(nms[j]);
					}
				}
			}

			// Cleared and refilled rather than reassigned, so every holder of the static list sees
			// the new contents.
			linkmans.clear();
			linkmans.addAll(linkms);

			indexKeyPanel.setVisibility(View.VISIBLE);

			setAdapterData(true);
		}

		@Override
		protected void onPostExecute(List<Linkman> mans) {
			super.onPostExecute(mans);

			if (view_content.indexOfChild(waitView) != -1)
				view_content.removeView(waitView);

			// Null means the provider read failed; the list on screen stays as it is.
			if (mans != null) {
				linkmans.clear();
				linkmans.addAll(mans);

				if (linkmans.isEmpty()) {
					CommonUtil.alert(context, "未检索到通讯录信息!");
				} else {
					indexKeyPanel.setVisibility(View.VISIBLE);

					setAdapterData(true);

					// The cache is rewritten only with a non-empty result.
					new SaveLinkMan2DB().execute(linkmans);
				}
			}

			getLinkmanTask = null;
		}

	}

	/**
	 * The DAO is opened in field initializers, so on the thread that constructs the task;
	 * doInBackground closes it when done.
	 */
	private class SaveLinkMan2DB extends AsyncTask<List<Linkman>, Void, Boolean> {

		DaoLinkMan daolinkman = new DaoLinkMan(context);
		Dao dao = daolinkman.getDao();

		public SaveLinkMan2DB() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(List<Linkman>... params) {

			try {

				// The old cache is deleted first and then each contact inserted; a failing row is
				// skipped and the rest continue.
				daolinkman.deleteAll();

				List<Linkman> linkms = params[0];

				int size = linkms.size();
				for (int i = 0; i < size; i++) {
					Linkman man = linkms.get(i);

					try {
						dao.create(man);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// True even if some rows failed; false only when the delete or the list access
				// throws.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				daolinkman.close();
			}
			return false;
		}

	}

}
