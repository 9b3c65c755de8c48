/*
 * Drives an expandable task list. Each TaskSection is a group shown by its name, and each Task in
 * its task list is a child row with icon, title, detail, score range and a button. Icons are
 * cached on disk under CallApplication.DIR_icon, named by the MD5 of the icon URL, and are
 * requested from AsyncImageLoader only when no cached file exists. Both the button and the whole
 * child row pass the task to View_TaskList.taskClickOp.
 */
package com.smart.freecall.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.freecall.R;
import com.smart.freecall.activity.CallApplication;
import com.smart.freecall.condition.View_TaskList;
import com.smart.freecall.domain.IconBean;
import com.smart.freecall.domain.Task;
import com.smart.freecall.domain.TaskSection;
import com.smart.freecall.util.AsyncImageLoader;
import com.smart.freecall.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TaskExpandListAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater inflater;
	private View_TaskList main;
	private List<TaskSection> data;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();  
	public TaskExpandListAdapter(View_TaskList main_,List<TaskSection> data_) {
		main = main_;
		data = data_;
		inflater = main_.getContext().getLayoutInflater();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GVH gvh;
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.view_task_section_list, null);
			gvh = new GVH();
			gvh.tv = (TextView) convertView.findViewById(R.id.renwu_list_title);
			convertView.setTag(gvh);
		}else{
			gvh = (GVH) convertView.getTag();
		}
		// The section name is shown with one leading space.
		gvh.tv.setText(" "+data.get(groupPosition).getSection_name());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final VH vh;
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.view_task_section_list_item, null);
			vh = new VH();
			vh.iv = (ImageView) convertView.findViewById(R.id.renwu_item_img);
			vh.title = (TextView) convertView.findViewById(R.id.renwu_item_title);
			vh.content = (TextView) convertView.findViewById(R.id.renwu_item_content);
			vh.fen = (TextView) convertView.findViewById(R.id.renwu_item_fen);
			vh.click = (Button) convertView.findViewById(R.id.renwu_item_click);
			convertView.setTag(vh);
		}else{
			vh = (VH) convertView.getTag();
		}
		// The task is captured as final so both click listeners act on the child bound in this
		// call.
		final Task task = data.get(groupPosition).getTask_list().get(childPosition);
		//图标
		IconBean ib = task.getIcon();
		if(ib !=null){
			String imgUrl = ib.getUrl();
			if(imgUrl !=null){
				// The cache name depends only on the URL, so tasks sharing an icon URL share one
				// file, and a changed URL gets a new file.
				String typeImgPath = CallApplication.DIR_icon+Md5Util.getMD5Str(imgUrl)+".img";
				if(new File(typeImgPath).exists()){
					vh.iv.setImageDrawable(Drawable.createFromPath(typeImgPath));
				}else{
					// The adapter itself is handed to the loader. Only a non-null return is shown
					// and cached here; a null return falls back to the default icon.
					Drawable drawable = asyncImageLoader.loadDrawable(imgUrl, this);
					if(drawable !=null){
						vh.iv.setImageDrawable(drawable);
						// The fetched image is written as PNG to the cache path so later binds
						// take the file branch. An IOException is ignored, which leaves the icon
						// shown but uncached.
						try{
							BitmapDrawable bd = (BitmapDrawable) drawable;
							FileOutputStream out = new FileOutputStream(typeImgPath);
							bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 50, out);
							out.close();
						}catch(IOException e){}
					}else{
						vh.iv.setImageResource(R.drawable.icon);
					}
				}
			}else{
				//图标url为空，设置默认图标
				vh.iv.setImageResource(R.drawable.icon);
			}
		}else{
			//图标没有返回，设置默认图标
			vh.iv.setImageResource(R.drawable.icon);
		}
		vh.title.setText(task.getTaskName());
		vh.content.setText(task.getTaskDetail());
		//拼接 积分的 min-max unit
		String unit = task.getUnit();
		// Min and max are compared after trimming. Equal values show one number, e.g. "10" with
		// unit "分" gives "10分"; different values give a range such as "5-10分"; a null unit is left
		// off.
		if(task.getMin().trim().equals(task.getMax().trim())){
			if(unit ==null){
				vh.fen.setText(task.getMax().trim());
			}else{
				vh.fen.setText(task.getMax().trim()+task.getUnit());
			}
		}else{
			if(unit ==null){
				vh.fen.setText(task.getMin()+"-"+task.getMax());
			}else{
				vh.fen.setText(task.getMin()+"-"+task.getMax()+task.getUnit());
			}
		}
		vh.click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.taskClickOp(task);
			}
		});
		// isChildSelectable returns false, so taps are handled only through these explicit
		// listeners.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.taskClickOp(task);
			}
		});
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		// Any exception while reading the task list, such as a null list, is printed, and the
		// group then reports zero children.
		try{
			size = data.get(groupPosition).getTask_list().size();
		}catch(Exception e){
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Group and child objects are not exposed, every id is 0, and hasStableIds is false.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class GVH{
		public TextView tv;
	}
	private class VH{
		public ImageView iv;
		public TextView title;
		public TextView content;
		public TextView fen;
		public Button click;
	}
}
