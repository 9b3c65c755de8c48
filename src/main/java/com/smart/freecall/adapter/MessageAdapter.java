/*
 * Lists message-centre Message items with title and time, and shows the note text only for
 * messages of type "Msg_Note". Rows are reused through a static ViewHolder stored as the view tag.
 * The constructor's list replaces the default empty one, so the adapter reads the caller's list
 * directly.
 */
package com.smart.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.domain.Message;
import com.smart.freecall.domain.MetaData;

import java.util.ArrayList;

/**
 * 应用消息(消息中心)Adapter
 * 
 */
public class MessageAdapter extends BaseAdapter {

	// ***********************************************************
	// fields
	// ***********************************************************	
	private ArrayList<Message> innerData = new ArrayList<Message>();
	private Context mContext;
	private LayoutInflater inflater;
	
	// ***********************************************************
	// constructor
	// ***********************************************************	
	public MessageAdapter(Context context, ArrayList<Message> data){
		// The initial empty list is discarded here, and getCount, getItem and getView all read
		// this reference.
		innerData = data;
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Unlike getItemId, which always returns 0, this returns the actual Message at the index.
		return innerData.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_message, null);
			viewHolder.titleText = (TextView)convertView.findViewById(R.id.adapter_msg_title);
			viewHolder.timeText = (TextView)convertView.findViewById(R.id.adapter_msg_time);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.adapter_msg_content);
			convertView.setTag(viewHolder);	
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Message bean = innerData.get(position);
		
		viewHolder.titleText.setText(bean.getTitle());
		viewHolder.timeText.setText(bean.getTime());				
		// Putting the constant first keeps a null type from throwing, and such a message takes the
		// hidden-content branch.
		if ("Msg_Note".equals(bean.getType())) {
			viewHolder.contentText.setVisibility(View.VISIBLE);
			MetaData data = bean.getMetaData();
			if (data != null) {
				viewHolder.contentText.setText(data.getNote());
			} else {
				// Missing metadata clears the text explicitly, because a recycled row could still
				// hold another message's note.
				viewHolder.contentText.setText("");
			}
		} else {
			// Messages that are not notes hide the content view rather than empty it, so the row
			// shows only title and time.
			viewHolder.contentText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView titleText;
		TextView timeText;		
		TextView contentText;
	}	
}
