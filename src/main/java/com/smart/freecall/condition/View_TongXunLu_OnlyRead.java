/*
 * Shows a read-only contact list with favourites on top and a side letter index for jumping
 * through it. The constructor inflates the layout, builds the index letters and reads saved
 * favourites from a file in app storage. getContentView then fills the list once from
 * View_TongXunLu.linkmans. The shown list is the favourites followed by all contacts, rebuilt by
 * setAdapterData after each add or remove of a favourite. The scroll listener and the index touch
 * listener share showLinkmans, indexs and currIndexKey: touches pick a letter and scroll to its
 * first contact, while scrolling highlights the letter of the top row.
 */
package com.smart.freecall.condition;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.adapter.TongXunLuReadAdapter;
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

public class View_TongXunLu_OnlyRead implements View_Base {
	private Activity context;
	private ViewGroup mainView;
	private View view_msg;
	private View waitView;

	private ViewGroup view_content;
	private ListView listView;
	private TongXunLuReadAdapter adapter;

	/**
	 * Letter last chosen on the index panel; it is reset on each touch down, so moving over the
	 * same letter again selects it again.
	 */
	private String currIndexKey = "";
	private ViewGroup indexKeyPanel;
	private TextView indexValue;
	/**
	 * Filled lazily by initIndexPanelData with one map per index letter holding its view, key, top
	 * and height. It stays empty until the first touch, so until then the scroll highlight loop
	 * does nothing.
	 */
	private List<Map> indexs = new ArrayList<Map>();// 所有tv

	/**
	 * All contacts, copied once from View_TongXunLu.linkmans when the view is first shown; an
	 * empty list means not yet loaded.
	 */
	private List<Linkman> linkmans = new ArrayList<Linkman>();
	/**
	 * Favourites followed by all contacts; list positions from the ListView are used directly as
	 * indices into it by the scroll and touch handlers.
	 */
	private List<Linkman> showLinkmans = new ArrayList<Linkman>();

	/**
	 * Favourite copies, each with key "<***>"; replaced by the list read in loadCollectLinkMan and
	 * written back by saveCollectLinkMan.
	 */
	public List<Linkman> collectlinkmans = new ArrayList<Linkman>();

	private String dir = "";

	public View_TongXunLu_OnlyRead(Activity context) {
		this.context = context;
		// Favourites are read from and written to the file "collect" under this directory.
		dir = context.getFilesDir().getAbsolutePath();

		// Order matters: loadIndexView looks up views inside mainView, which initUI inflates.
		this.initUI();
		this.loadIndexView();
		this.loadCollectLinkMan();
	}

	@Override
	public void initUI() {
		mainView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.view_main_tongxunlu, null);

		view_msg = mainView.findViewById(R.id.tongxunlu_msg);
		view_msg.setVisibility(View.GONE);

		view_content = (ViewGroup) mainView
				.findViewById(R.id.tongxunlu_content);

		waitView = context.getLayoutInflater().inflate(R.layout.view_loading,
				null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		waitView.setLayoutParams(params);

		listView = (ListView) mainView.findViewById(R.id.tongxunlu_listview);
		adapter = new TongXunLuReadAdapter(context);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// When scrolling stops, the index letter equal to the first character of the top
				// visible contact's key is highlighted and all others cleared; for example a top
				// key "Li" lights "L".
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int topIndex = listView.getFirstVisiblePosition();
					Linkman topLinkMan = showLinkmans.get(topIndex);
					int len = indexs.size();
					for (int j = 0; j < len; j++) {
						Map m = indexs.get(j);
						TextView tv = (TextView) m.get("tv");
						String key = (String) m.get("key");
						if (key.equalsIgnoreCase(topLinkMan.key.trim()
								.substring(0, 1))) {
							tv.setBackgroundColor(Color.parseColor("#99BDBDBD"));
						} else {
							tv.setBackgroundColor(Color.TRANSPARENT);
						}
					}

					indexValue.setVisibility(View.GONE);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					indexValue.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The guard avoids a get on an empty list before data is loaded; favourites appear
				// as "#", other contacts as the upper-cased first character of their key.
				if (!showLinkmans.isEmpty()) {
					Linkman linkman = showLinkmans.get(firstVisibleItem);
					String key = linkman.key.trim();
					if ("<***>".equals(key)) {
						indexValue.setText("#");
					} else {
						indexValue.setText(key.substring(0, 1).toUpperCase());
					}
				}
			}
		});
	}

	@Override
	public View getContentView() {

		if (linkmans.isEmpty()) {
			linkmans.addAll(View_TongXunLu.linkmans);

			setAdapterData(true);

			this.indexKeyPanel.setVisibility(View.VISIBLE);
		}

		return mainView;
	}

	@Override
	public void removeAllViews() {

	}

	@Override
	public void onResume() {

	}

	/**
	 * 加载索引视图
	 */
	private void loadIndexView() {
		// The index panel stays hidden until getContentView loads the contacts.
		indexKeyPanel = (ViewGroup) mainView.findViewById(R.id.index_panel);
		indexValue = (TextView) mainView.findViewById(R.id.index_value);
		indexValue.setText(currIndexKey);
		indexKeyPanel.setVisibility(View.GONE);
		String[] keys = Constant.KEYS;
		// One equal-weight TextView per entry of Constant.KEYS, added in order, so child i of the
		// panel matches KEYS[i], which initIndexPanelData relies on.
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			layoutParams.rightMargin = 0;
			layoutParams.bottomMargin = 0;
			tv.setLayoutParams(layoutParams);

			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#6C6C6C"));
			tv.setText(key);
			tv.setTypeface(Typeface.MONOSPACE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 6.5f));
			tv.setFocusable(false);
			tv.setPadding(2, 2, 3, 3);

			indexKeyPanel.addView(tv);
		}

		indexKeyPanel.setOnTouchListener(new View.OnTouchListener() {
			Integer integer = null;
			TextView tv;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Child positions are only known after layout, so they are captured on the
					// first touch rather than when the views are built.
					currIndexKey = "";
					initIndexPanelData();
					indexValue.setVisibility(View.VISIBLE);
					break;

				case MotionEvent.ACTION_MOVE:
					try {
						// Finds the letter whose vertical span strictly contains the touch y; with
						// top 40 and height 20, y 50 selects it but y 40 or 60 does not. Letters
						// outside the touch are cleared, and the hit letter is highlighted and
						// acted on only when it changes.
						float thisY = event.getY();
						int intervalCounts = indexs.size();
						for (int i = 0; i < intervalCounts; i++) {
							Map m = indexs.get(i);
							tv = (TextView) m.get("tv");
							int top = Integer.parseInt(m.get("top").toString());
							int height = Integer.parseInt(m.get("height")
									.toString());

							if (thisY < top + height && thisY > top) {
								String key = m.get("key").toString();
								if (!currIndexKey.equalsIgnoreCase(key)) {
									currIndexKey = key;
									indexValue.setText(currIndexKey);// 显示当前位置字母

									tv.setBackgroundColor(Color
											.parseColor("#99BDBDBD"));

									// Scrolls to the first contact whose key starts with the
									// chosen letter, ignoring case; "#" jumps to position 0. With
									// no matching contact the list does not move.
									int counts = showLinkmans.size();
									for (int j = 0; j < counts; j++) {
										Linkman linkman = showLinkmans.get(j);

										if (currIndexKey.equalsIgnoreCase("#")) {
											listView.setSelection(0);
										} else if (currIndexKey
												.equalsIgnoreCase(linkman.key
														.trim().substring(0, 1))) {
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
				// Returning true keeps the move and up events of the gesture coming to this
				// listener.
				return true;
			}
		});

	}

	/**
	 * Runs only while indexs is empty; later calls reuse the positions measured the first time.
	 */
	private void initIndexPanelData() {
		if (indexs.isEmpty()) {
			for (int i = 0; i < Constant.KEYS.length; i++) {
				TextView tv = (TextView) indexKeyPanel.getChildAt(i);
				int top = tv.getTop();
				int height = tv.getHeight();
				Map m = new HashMap();
				m.put("top", top);
				m.put("height", height);
				m.put("key", tv.getText().toString());
				m.put("tv", tv);
				indexs.add(m);
			}
		}
	}

	/**
	 * 给adapter设置数据（显示数据适配器）
	 * 
	 * @param isFirst
	 *            是否首次加载
	 */
	private void setAdapterData(boolean isFirst) {
		// Rebuilds the whole list, favourites first and then every contact, and only the first
		// favourite is flagged isIndex. On first load, contacts equal to a saved favourite are
		// flagged iscollect; afterwards shouCang and rwShouCang keep that flag.
		showLinkmans.clear();
		int counts = collectlinkmans.size();
		for (int i = 0; i < counts; i++) {
			Linkman linkMan = collectlinkmans.get(i);
			if (i == 0) {
				linkMan.isIndex = true;
			} else {
				linkMan.isIndex = false;
			}
			if (isFirst && linkmans.contains(linkMan)) {
				linkmans.get(linkmans.indexOf(linkMan)).iscollect = true;
			}
		}
		showLinkmans.addAll(collectlinkmans);
		showLinkmans.addAll(linkmans);
		adapter.setData(showLinkmans);
	}

	/***
	 * 收藏
	 * 
	 * @param linkMan
	 */
	public void shouCang(Linkman linkMan) {
		// Adds a copy marked collected with key "<***>", which the scroll handler shows as "#"; it
		// shares the tels reference of the original. Duplicates are skipped by Linkman's equality,
		// and the matching original in linkmans is flagged too.
		Linkman collectMan = new Linkman();
		collectMan.id = linkMan.id;
		collectMan.name = linkMan.name;
		collectMan.iscollect = true;
		collectMan.key = "<***>";
		collectMan.tels=linkMan.tels;
		if (!collectlinkmans.contains(collectMan)) {
			collectlinkmans.add(collectMan);
		}
		if (linkmans.contains(linkMan)) {
			linkmans.get(linkmans.indexOf(linkMan)).iscollect = true;
		}

		// Refreshes the shown list; the favourites file is written only when saveCollectLinkMan is
		// called.
		setAdapterData(false);

		LogUtil.writelog(LogUtil.Action22);

	}

	/****
	 * 取消收藏
	 * 
	 * @param linkMan
	 */
	public void rwShouCang(Linkman linkMan) {
		// Removal and the flag reset both depend on Linkman's equality to find the stored entries.
		collectlinkmans.remove(linkMan);

		if (linkmans.contains(linkMan)) {
			linkmans.get(linkmans.indexOf(linkMan)).iscollect = false;
		}

		setAdapterData(false);

	}

	/**
	 * 加载收藏的联系人
	 */
	private void loadCollectLinkMan() {
		FileInputStream in = null;
		// If the file is missing or unreadable, the exception is printed and collectlinkmans keeps
		// its empty initial list.
		try {
			in = new FileInputStream(dir + "/collect");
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

	/**
	 * 保存收藏联系人
	 */
	public void saveCollectLinkMan() {
		FileOutputStream out = null;
		try {
			// Overwrites the file with the whole favourites list by Java serialization; failures
			// are printed and otherwise ignored.
			out = new FileOutputStream(dir + "/collect");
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
}
