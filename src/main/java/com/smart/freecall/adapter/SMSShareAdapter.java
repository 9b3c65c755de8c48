/*
 * Renders contacts for picking SMS recipients. Each row carries an optional alphabet or favourites
 * header, a favourite icon, the name, and one checkbox line per phone number. The chosen numbers
 * live in SMSShareActivity.numbers, shared with the activity. The checkbox listeners add to or
 * remove from that list, capped at 10, and refresh the adapter so every line for the same number
 * shows the same state.
 */
package com.smart.freecall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.activity.SMSShareActivity;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.util.CommonUtil;

import java.util.List;

public class SMSShareAdapter extends BaseAdapter {
	
	private SMSShareActivity context;
	private LayoutInflater inflater;
	private List<Linkman> linkms;  //通讯录联系人
	
	public SMSShareAdapter(SMSShareActivity context) {
		this.context = context;
		inflater = context.getLayoutInflater();
	}
	@Override
	public int getCount() {
		return linkms!=null?linkms.size():0;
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
		ImageView img;
		TextView index;
		TextView text;
		LinearLayout panel;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.adapter_sms_share, null);
			vh = new VH();
			vh.index = (TextView) convertView.findViewById(R.id.adapter_share_index);
			vh.img = (ImageView) convertView.findViewById(R.id.adapter_share_shoucang);
			vh.text = (TextView) convertView.findViewById(R.id.adapter_share_name);
			vh.panel = (LinearLayout)convertView.findViewById(R.id.adapter_share_panel);
			convertView.setTag(vh);
		}else{
			vh = (VH) convertView.getTag();
		}
		final Linkman man = linkms.get(position);
		// Only rows flagged isIndex start a group. The key "<***>", after trimming, marks the
		// favourites group, shown as 收藏; any other key shows its first character upper-cased, e.g.
		// " li" gives "L".
		if(man.isIndex){  
			if("<***>".equals(man.key.trim())){
				vh.index.setText("收藏");
			}else{
				String inex_ = man.key.trim().substring(0, 1).toUpperCase();
				vh.index.setText(inex_);
			}
			vh.index.setVisibility(View.VISIBLE);
		}else{
			vh.index.setVisibility(View.GONE);
		}
		if(man.iscollect){
			vh.img.setImageResource(R.drawable.img_shoucang_checked);
		}else{
			vh.img.setImageResource(R.drawable.img_shoucang_default);
		}
		vh.text.setText(man.name);
		// The panel of a recycled row still holds the previous contact's number lines, so it is
		// emptied before this contact's lines are added.
		vh.panel.removeAllViews();
		
		for(int i =0;i<man.tels.size();i++){
			// Numbers are trimmed and stripped of inner spaces before display and lookup, e.g.
			// "138 0000 1111" becomes "13800001111", so one number written with different spacing
			// matches a single entry.
			final String number = man.tels.get(i).trim().replace(" ", "");
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.adapter_share_number_simp, null);
			// The left padding is 15dp and the right 45dp, converted to pixels; the top and bottom
			// are 2 raw pixels.
			ll.setPadding(CommonUtil.dip2px(context, 15), 2, CommonUtil.dip2px(context, 45), 2);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView tv = (TextView) ll.findViewById(R.id.adapter_share_number);
			tv.setText(number);
			final CheckBox cb = (CheckBox) ll.findViewById(R.id.adapter_share_check);
			// The checked state is set before the listener is attached, so binding a row does not
			// itself add or remove numbers.
			if(context.numbers.contains(number)){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						if(!context.numbers.contains(number)){
							// With 10 numbers already chosen, checking an eleventh unchecks the
							// box. That fires this listener again with isChecked false, and since
							// the number is not in the list nothing is removed.
							if(context.numbers.size()>= 10){
								buttonView.setChecked(false);
								CommonUtil.alert(context, "短信群发每次数量达到上限10!");
							}else{
								context.numbers.add(number);
								notifyDataSetChanged();
							}
						}
					}else{
						if(context.numbers.contains(number)){
							context.numbers.remove(number);
							notifyDataSetChanged();
						}
					}
				}
			});
			vh.panel.addView(ll);
		}
		
		return convertView;
	}

	public void setData(List<Linkman> data){
		this.linkms = data;
		notifyDataSetChanged();
	}
}
