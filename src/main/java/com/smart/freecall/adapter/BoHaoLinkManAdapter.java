/*
 * Binds a list of Linkman entries to dial-pad rows that show name and number, and reuses row views
 * through a holder kept in the view tag. Tapping the call icon or anywhere else on the row passes
 * that contact to the owning View_BoHao's popView_checkCall and logs Action19. The list only
 * arrives through setData, so until then the adapter reports zero rows.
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
import com.smart.freecall.util.LogUtil;

import java.util.List;

public class BoHaoLinkManAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Linkman> data;
	private View_BoHao main;
	public BoHaoLinkManAdapter(View_BoHao main_) {
		main = main_;
		inflater = main_.getContext().getLayoutInflater();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a position before setData
		// has run.
		return data==null?0:data.size();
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
		 TextView tel;
		 ImageView call;
	 }
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VH vh;
		if (convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.adapter_bohao_linkman,
					null);
			vh.name = (TextView) convertView
					.findViewById(R.id.adapter_bohao_name);
			vh.tel = (TextView) convertView
					.findViewById(R.id.adapter_bohao_number);
			vh.call = (ImageView) convertView
					.findViewById(R.id.adapter_bohao_call);
			convertView.setTag(vh);
		}else{
			vh = (VH) convertView.getTag();
		}
		// The contact is captured as final so both click listeners below act on the row bound in
		// this call.
		final Linkman man = data.get(position);
		vh.name.setText(man.name);
		vh.tel.setText(man.simp_number);
		vh.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				main.popView_checkCall(man);
				LogUtil.writelog(LogUtil.Action19);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				main.popView_checkCall(man);
				LogUtil.writelog(LogUtil.Action19);
			}
		});
		return convertView;
	}
	/**
	 * Keeps the given list reference, without copying it, and asks attached views to rebind.
	 */
	public void setData(List<Linkman> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
}
