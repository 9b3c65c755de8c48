/*
 * Shows call records (Ticket objects) in the dialer screen, one row per ticket with an optional
 * name, the number and the formatted request time. Tapping a row rebuilds a Linkman from the
 * ticket and passes it to View_BoHao.popView_checkCall, the same entry point the contact rows use.
 * The delete icon removes the record from the list given to the constructor, which the caller
 * still holds, then calls the owner's saveCallRecord and checkRecordSize.
 */
package com.smart.freecall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.condition.View_BoHao;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.domain.Ticket;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.LogUtil;

import java.util.List;

/**
 * 通话记录Adapter
 * 
 */
public class CallRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Ticket> data;
	private View_BoHao main;
	public CallRecordAdapter(View_BoHao main_,List<Ticket> data_){
		main = main_;
		// The caller's list is kept by reference, so the removals made by the delete icon also
		// change the caller's list.
		data = data_;
		inflater = main_.getContext().getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	 private class VH{
		 TextView name;
		 TextView type;
		 TextView number;
		 TextView time;
		 ImageView del;
	 }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VH vh;
		if(convertView==null){
			vh = new VH();
			convertView = inflater.inflate(R.layout.adapter_callrecord, null);
			vh.name = (TextView) convertView.findViewById(R.id.adapter_callrecord_name);
			vh.type = (TextView) convertView.findViewById(R.id.adapter_callrecord_type);
			vh.number = (TextView) convertView.findViewById(R.id.adapter_callrecord_number);
			vh.time = (TextView) convertView.findViewById(R.id.adapter_callrecord_time);
			vh.del = (ImageView) convertView.findViewById(R.id.adapter_callrecord_del);
			convertView.setTag(vh);
		}else{
			vh = (VH) convertView.getTag();
		}
		final Ticket ticket = data.get(position);
		// A null name hides the name view, so a recycled row never shows a previous ticket's name.
		if(ticket.name!=null){
			vh.name.setText(ticket.name);  //ticket.name表示通话记录对应的姓名
			vh.name.setVisibility(View.VISIBLE);
		}else{
			vh.name.setVisibility(View.GONE);
		}
		vh.number.setText(ticket.getCallNum());   //ticket.getCallNum()表示通话记录对应的号码
		vh.time.setText(CommonUtil.getFormatDate(ticket.getRequest_time()));  //ticket.getRequest_time()表示通话记录对应的时间
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only pid, name and number are copied over, so a record without a name yields a
				// Linkman whose name is null.
				Linkman man = new Linkman();
				man.id=ticket.pid;
				man.name=ticket.name;
				man.simp_number=ticket.getCallNum();
				main.popView_checkCall(man);
				LogUtil.writelog(LogUtil.Action19);
			}
		});
		vh.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Listeners are attached again on every bind, so this position matches the row
				// shown. Removal and refresh happen before the owner is told to save and to
				// recheck the record count.
				data.remove(position);
				notifyDataSetChanged();
				main.saveCallRecord();
				main.checkRecordSize();
			}
		});
		return convertView;
	}

}
