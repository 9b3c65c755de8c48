/*
 * Lists History entries with reason, time and a signed amount, where the sign depends on the flag
 * given at construction. Rows reuse a static ViewHolder kept in the view tag. The list passed to
 * the constructor is read directly for count, items and binding.
 */
package com.smart.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.domain.History;

import java.util.ArrayList;

/**
 * 明细记录Adapter，mFlag为1时数量前加"+"，为2时加"-"
 * 
 */
public class TicketRecordAdapter extends BaseAdapter {

	// ***********************************************************
	// fields
	// ***********************************************************
	private ArrayList<History> innerData = new ArrayList<History>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Per the class comment, 1 forces a leading "+" and 2 a leading "-". It is set once in the
	 * constructor and never changed afterwards.
	 */
	private int mFlag = 0;

	// ***********************************************************
	// constructor
	// ***********************************************************
	public TicketRecordAdapter(Context context, ArrayList<History> data,
			int flag) {
		innerData = data;
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFlag = flag;
	}

	// ***********************************************************
	// public methods
	// ***********************************************************
	@Override
	public int getCount() {
		return innerData.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the History at the index, while item ids are always 0.
		return innerData.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_ticket_record, null);
			viewHolder.actionText = (TextView) convertView
					.findViewById(R.id.record_name);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.record_begin_time);
			viewHolder.amountText = (TextView) convertView
					.findViewById(R.id.record_spend_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		History bean = innerData.get(position);

		viewHolder.actionText.setText(bean.getReason());
		viewHolder.timeText.setText(bean.getTime());
		// With flag 1, num "5" and unit "min" show "+5min", and a num already signed as "+5" also
		// shows "+5min". Flag 2 does the same with "-". For any other flag the amount text is not
		// set on this bind.
		if (mFlag == 1) {
			if (bean.getNum().startsWith("+")) {
				viewHolder.amountText.setText(bean.getNum()+bean.getUnit());
			} else {
				viewHolder.amountText.setText("+"+bean.getNum()+bean.getUnit());
			}
		} else if (mFlag == 2) {
			if (bean.getNum().startsWith("-")) {
				viewHolder.amountText.setText(bean.getNum()+bean.getUnit());
			} else {
				viewHolder.amountText.setText("-"+bean.getNum()+bean.getUnit());
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView actionText;
		TextView timeText;
		TextView amountText;
	}
}
