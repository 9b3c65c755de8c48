/*
 * Builds the rows of a contact list. Each row shows an optional letter header, a favourite star,
 * the name and one line for each phone number. setData swaps in the list and asks for a redraw.
 * getView reuses inflated rows through a holder kept in the view's tag, then rebuilds the number
 * panel on every call.
 */
package com.smart.freecall.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.util.CommonUtil;

import java.util.List;

public class TongXunLuReadAdapter extends BaseAdapter {
	private List<Linkman> linkms;
	private LayoutInflater inflater;
	private Activity context;

	public TongXunLuReadAdapter(Activity context) {
		super();
		this.context = context;
		inflater = context.getLayoutInflater();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated and its children are looked up only when no recycled view is
		// passed in. Otherwise the holder saved in the tag skips the findViewById lookups.
		VH vh = null;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_sms_share,
					null);
			vh = new VH();
			vh.index = (TextView) view.findViewById(R.id.adapter_share_index);
			vh.img = (ImageView) view.findViewById(R.id.adapter_share_shoucang);
			vh.text = (TextView) view.findViewById(R.id.adapter_share_name);
			vh.panel = (LinearLayout) view
					.findViewById(R.id.adapter_share_panel);

			view.setTag(vh);
		} else {
			vh = (VH) view.getTag();
		}

		Linkman man = linkms.get(position);
		// 设置头部
		if (man.isIndex) {
			String inex_;
			// A key of "<***>" marks the favourites group and shows the 收藏 heading. Any other key
			// shows its first character in upper case, so the key " zhang " becomes "Z".
			if ("<***>".equals(man.key.trim())) {
				vh.index.setText("收藏");
			} else {
				inex_ = man.key.trim().substring(0, 1).toUpperCase();
				vh.index.setText(inex_);
			}
			vh.index.setVisibility(View.VISIBLE);
		} else {
			vh.index.setVisibility(View.GONE);
		}
		// 设置收藏
		if (man.iscollect) {
			vh.img.setImageResource(R.drawable.img_shoucang_checked);
		} else {
			vh.img.setImageResource(R.drawable.img_shoucang_default);
		}

		// 设置名字
		vh.text.setText(man.name);

		// 设置电话
		vh.panel.removeAllViews();
		// The panel was emptied just above because a reused row still holds the previous contact's
		// number views. Each number then gets its own freshly inflated line.
		for (int i = 0; i < man.tels.size(); i++) {
			final String number = man.tels.get(i).trim();
			LinearLayout ll = (LinearLayout) inflater
					.inflate(R.layout.adapter_share_number_simp, null);
			// 15dp on the left and 45dp on the right are converted to pixels for the screen's
			// density. Top and bottom stay at 2 raw pixels.
			ll.setPadding(CommonUtil.dip2px(context, 15), 2,
					CommonUtil.dip2px(context, 45), 2);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			final TextView tv = (TextView) ll
					.findViewById(R.id.adapter_share_number);
			tv.setText(number);
			CheckBox ck = (CheckBox) ll.findViewById(R.id.adapter_share_check);
			// The shared number layout includes a checkbox, which is hidden here so the lines only
			// display numbers.
			ck.setVisibility(View.GONE);

			vh.panel.addView(ll);
		}
		return view;
	}

	/**
	 * Holds the four child views that are looked up once for each inflated row.
	 */
	private class VH {
		public TextView index;
		public TextView text;
		public LinearLayout panel;
		public ImageView img;
	}

	/**
	 * 设置自身的容器
	 * 
	 * @param data
	 *            adapter container
	 */
	public void setData(List<Linkman> data) {
		this.linkms = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData is called, or after it is given null, the list reports zero rows.
		return (linkms != null) ? linkms.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
