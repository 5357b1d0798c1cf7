/*
 * Shows TransRecord entries in list_item_trace rows, the layout TraceAdapter also uses. For each
 * position, getView formats the date and time, logs the record's count, amount, type, date and
 * time, shows the formatted count, and picks the title, sign and color from the transaction type.
 * Rows are recycled through a TransRecordViewHolder kept in the view tag. It has no method to
 * replace the list, which is held by reference from construction.
 */
package com.ralvaro.taxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.model.TransRecord;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.TaskPool;

import java.util.ArrayList;
import java.util.List;

public class TransRecordAdapter extends BaseAdapter {
	private final String tag = TransRecordAdapter.class.getSimpleName();
	private ListView listView;										/** █表项列表 █ */
	private LayoutInflater inflater;								/** █布局资源容器 █ */
	private Context context;										/** █上下文对象 █ */
	private ArrayList items;										/** █表项记录 █ */
	private TaskPool helper;								/** █任务助手█ */

	public TransRecordAdapter(Context context, List items, ListView listView) {
        this.context = context;
        // The constructor cast requires an ArrayList; any other List type throws
        // ClassCastException.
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
        TransRecordViewHolder holder;
		if (convertView == null) {
            holder = new TransRecordViewHolder(this);
			convertView = inflater.inflate(R.layout.list_item_trace, null);
            holder.titleText = (TextView)convertView.findViewById(R.id.titleText);
            holder.amountText = (TextView)convertView.findViewById(R.id.amountText);
            holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
            holder.countText = (TextView)convertView.findViewById(R.id.countText);
			convertView.setTag(holder);
		} else {
            holder = (TransRecordViewHolder) convertView.getTag();
		}
        // The getTransDate text and the getTransTime text are joined into one string before
        // formatDateTime receives them, so both parts must be present for a full stamp.
        holder.timeText.setText(AppUtils.formatDateTime(((TransRecord)items.get(position)).getTransDate()+((TransRecord)items.get(position)).getTransTime()));
        // These debug logs run on every bind, including each time a row scrolls back into view.
        Log.d(tag, "交易序号: "+((TransRecord)items.get(position)).getTransCount());
        Log.d(tag, "交易金额: "+((TransRecord)items.get(position)).getAuthAmt());
        Log.d(tag, "交易标识: "+((TransRecord)items.get(position)).getTransType());
        Log.d(tag, "交易日期: "+((TransRecord)items.get(position)).getTransDate());
        Log.d(tag, "交易时间: "+((TransRecord)items.get(position)).getTransTime());
        holder.countText.setText("交易序号: "+((TransRecord)items.get(position)).formatTransCount());
        // Types "09", "00" and "05" show as a purchase with "- "; types "02" and "01" show as a
        // load with "+ "; any other type shows neither title nor amount.
        if(((TransRecord)items.get(position)).getTransType().equals("09")||
           ((TransRecord)items.get(position)).getTransType().equals("00")||
           ((TransRecord)items.get(position)).getTransType().equals("05")){
            holder.titleText.setText("消费");
            holder.amountText.setTextColor(Color.parseColor("#FF7F00"));
            // formatAmt supplies the number given to formatFen; the sign and title come from the
            // branch, not from the amount.
            holder.amountText.setText("- "+ AppUtils.formatFen(((TransRecord)items.get(position)).formatAmt()));
        }else if(((TransRecord)items.get(position)).getTransType().equals("02")||
                ((TransRecord)items.get(position)).getTransType().equals("01")){
            holder.titleText.setText("圈存");
            holder.amountText.setTextColor(0xFF00FF00);
            holder.amountText.setText("+ "+ AppUtils.formatFen(((TransRecord)items.get(position)).formatAmt()));
        }else{
            holder.titleText.setText("");
            holder.amountText.setText("");
        }
		return convertView;
	}
}
