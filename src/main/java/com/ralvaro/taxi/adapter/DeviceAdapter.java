/*
 * Shows a list of device maps as list_child rows, each with a name and a check mark, of which at
 * most one is checked. Each element must be a HashMap, and the toString of its "deviceName" value
 * is shown. The row at selectedPosition gets the checked background and every other row the
 * unchecked one. setSelectedPosition only records the index, so the caller must refresh the list
 * before the change appears. Rows are recycled through a DeviceViewHolder kept as the view tag.
 */
package com.ralvaro.taxi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.R;
import com.ralvaro.taxi.utils.TaskPool;

import java.util.HashMap;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private final String tag = DeviceAdapter.class.getSimpleName();
	private ListView listView;											/** █表项列表 █ */
	private LayoutInflater inflater;									/** █布局资源容器 █ */
	private Context context;											/** █上下文对象 █ */
	private List items;												/** █表项记录 █ */
	private TaskPool helper;										    /** █任务助手█ */
	/**
	 * -1 matches no position, since positions start at 0, so no row is checked until a selection
	 * is set.
	 */
	private int selectedPosition = -1;	//选中的位置 
	
	public DeviceAdapter(Context context, List items, ListView listView) {
        this.context = context;
        this.items = items;
		this.listView = listView;
        this.helper = new TaskPool();
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
    	Log.d(tag, "getView :" + position);
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	// A list element that is not a HashMap throws ClassCastException here.
    	map = (HashMap)items.get(position);
		if (convertView == null) {
            holder = new DeviceViewHolder(this);
			convertView = inflater.inflate(R.layout.list_child, null);
            holder.deviceIdText = (TextView)convertView.findViewById(R.id.deviceid_text);
            holder.checkboxImage = (ImageView)convertView.findViewById(R.id.checkbox_image);
			convertView.setTag(holder);
		} else {
            holder = (DeviceViewHolder) convertView.getTag();
		}

    	// A missing or null "deviceName" value throws NullPointerException from toString.
    	holder.deviceIdText.setText(""+map.get("deviceName").toString());

    	Log.d(tag, "cur_pos:" + selectedPosition);
    	Log.d(tag, "position:" + position);

    	// Both branches set the background, so a recycled row never keeps an earlier check mark.
    	if(position == selectedPosition){
    		//选中的行显示勾选图标
    		holder.checkboxImage.setBackgroundResource(R.drawable.checkbox_checked);
    	}else{
    		//未选中的行显示未勾选图标
    		holder.checkboxImage.setBackgroundResource(R.drawable.checkbox_nor);
    	}
		return convertView;
	}
}
