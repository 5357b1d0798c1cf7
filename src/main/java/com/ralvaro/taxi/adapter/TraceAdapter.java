/*
 * Lists Transaction records in list_item_trace rows, each showing the transaction type as title,
 * an amount, a formatted time and an upload status. getView inflates a row only when no recycled
 * view is given and otherwise reads the TraceViewHolder from its tag. Every call rewrites all four
 * text views, including the color of the status, so a recycled row carries nothing over. The list
 * is fixed at construction and held by reference.
 */
package com.ralvaro.taxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.TaskPool;

import java.util.ArrayList;
import java.util.List;

public class TraceAdapter extends BaseAdapter {
	private final String tag = TraceAdapter.class.getSimpleName();
	private ListView listView;										/** █表项列表 █ */
	private LayoutInflater inflater;								/** █布局资源容器█ */
	private Context context;										/** █上下文对象 █ */
	/**
	 * Must be an ArrayList; the constructor cast throws ClassCastException for any other List
	 * type.
	 */
	private ArrayList items;										/** █表项记录 █ */
	private TaskPool helper;								/** █任务助手█ */

	public TraceAdapter(Context context, List items, ListView listView) {
        this.context = context;
        this.items = (ArrayList) items;
		this.listView = listView;
        this.helper = new TaskPool();
		inflater = LayoutInflater.from(context);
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
        TraceViewHolder holder;
		if (convertView == null) {
            holder = new TraceViewHolder(this);
			convertView = inflater.inflate(R.layout.list_item_trace, null);
            holder.titleText = (TextView)convertView.findViewById(R.id.titleText);
            holder.amountText = (TextView)convertView.findViewById(R.id.amountText);
            holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
            holder.countText = (TextView)convertView.findViewById(R.id.countText);
			convertView.setTag(holder);
		} else {
            holder = (TraceViewHolder) convertView.getTag();
		}
		// The title is the getTransType value shown unchanged, not a looked-up name.
		holder.titleText.setText(((Transaction)items.get(position)).getTransType());
        holder.amountText.setTextColor(Color.parseColor("#FF7F00"));
		// The amount string must parse as an int; an empty or non-numeric string throws
		// NumberFormatException.
		holder.amountText.setText("￥ "+AppUtils.formatFen(Integer.parseInt(((Transaction)items.get(position)).getAmount())));
        holder.timeText.setText(AppUtils.formatDateTime(((Transaction)items.get(position)).getTransTime()));
        // Flag "1" means not yet uploaded and is shown in red, an uploaded record in grey.
        if(((Transaction)items.get(position)).getFlag().equals("1")){
            holder.countText.setText("未上送");
            holder.countText.setTextColor(Color.RED);
        }else{
            holder.countText.setText("已上送");
            holder.countText.setTextColor(0xFF888888);
        }
		return convertView;
	}
}
