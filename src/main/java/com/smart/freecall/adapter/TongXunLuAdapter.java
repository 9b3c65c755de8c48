/*
 * Binds contacts to the address-book list, with an optional group header, a favourite star and the
 * name. When the adapter was built with a View_TongXunLu, tapping the star flips the contact's
 * iscollect flag and then either plays the fly-in animation and calls shouCang, or calls
 * rwShouCang. The Activity constructor leaves that view null, so with it star taps only log
 * Action22.
 */
package com.smart.freecall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.condition.View_TongXunLu;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.util.LogUtil;

import java.util.List;

public class TongXunLuAdapter extends BaseAdapter {
	private List<Linkman> data;
	private LayoutInflater inflater;
	private View_TongXunLu txl;
	
	/**
	 * No View_TongXunLu is kept here, so tapping a star changes no favourite state for rows built
	 * by this adapter.
	 */
	public TongXunLuAdapter(Activity context) {
		inflater = context.getLayoutInflater();
	}
	public TongXunLuAdapter(View_TongXunLu txl) {
		this.txl = txl;
		inflater = txl.getContext().getLayoutInflater();
	}
	
	private class VH{
		TextView index;
		ImageView img;   //收藏
		TextView text;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_tongxunlu, null);
			vh = new VH();
			vh.index = (TextView) convertView
					.findViewById(R.id.adapter_tongxunlu_index);
			vh.img = (ImageView) convertView
					.findViewById(R.id.adapter_tongxunlu_shoucang);
			vh.text = (TextView) convertView
					.findViewById(R.id.adapter_tongxunlu_name);
			convertView.setTag(vh);
		}else{
			vh = (VH) convertView.getTag();
		}
		final Linkman man = data.get(position);
		// Same header rule as the SMS picker: the key "<***>" shows 收藏, and any other key shows
		// its first character upper-cased.
		if(man.isIndex){  
			if("<***>".equals(man.key.trim())){
				vh.index.setText("收藏");
			}else{
			String inex_ = man.key.trim().substring(0, 1).toUpperCase();
			vh.index.setText(inex_);}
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
		vh.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(txl !=null){
					// The flag is flipped before branching, so iscollect already holds the new
					// state when shouCang or rwShouCang receives the contact.
					man.iscollect = !man.iscollect;   //收藏结果立即改变
					if(man.iscollect){  //转为收藏
						txl.anim4ShouCangClick(v);   //飞入收藏动画
						txl.shouCang(man);
					}else{
						txl.rwShouCang(man);   //取消收藏
					}
				}
				// Logged on every star tap, whether or not a View_TongXunLu is set.
				LogUtil.writelog(LogUtil.Action22);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	public void setData(List<Linkman> data){
		this.data = data;
		notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		// Returns the Linkman, or null before setData; getCount likewise reports zero for a null
		// list.
		return data!=null?data.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
