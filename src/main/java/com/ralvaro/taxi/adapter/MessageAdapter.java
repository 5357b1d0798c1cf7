/*
 * Binds Envelope messages to list_item_msg rows, each showing a title line, a time and a read or
 * unread icon. getView reuses rows through a MessageViewHolder stored as the view tag and rewrites
 * all three views for each position. The list is held by reference and can be swapped with
 * setItems, after which the caller has to refresh the list.
 */
package com.ralvaro.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Envelope;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private final String tag = MessageAdapter.class.getSimpleName();
	private ListView listView;										/** █表项列表 █ */
	private LayoutInflater inflater;								/** █布局资源容器 █ */
    private Context context;										/** █上下文对象 █ */
    /**
     * Must be an ArrayList of Envelope. Any other List type fails the cast in the constructor or
     * setItems, and any other element type fails the cast in getView.
     */
    private ArrayList items;										/** █表项记录 █ */

    public MessageAdapter(Context context, List items, ListView listView) {
        this.context = context;
        this.items = (ArrayList) items;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list only; the view does not redraw until the adapter is notified.
	 */
	public void setItems(List items) {
        this.items = (ArrayList) items;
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
        MessageViewHolder holder;
		// Only a new row is inflated; a recycled row takes its holder back from the tag.
		if (convertView == null) {
            holder = new MessageViewHolder(this);
			convertView = inflater.inflate(R.layout.list_item_msg, null);
            holder.image = (ImageView) convertView.findViewById(R.id.photoImage);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			convertView.setTag(holder);
		} else {
            holder = (MessageViewHolder) convertView.getTag();
		}
        // Type "01" selects the content as the title; any other type, including empty, shows the
        // title. A null type throws.
        if(((Envelope)items.get(position)).getType().equals("01")){
            holder.titleText.setText(((Envelope) items.get(position)).getContent());
        }else{
            holder.titleText.setText(((Envelope) items.get(position)).getTitle());
        }
        // Time is the raw string from getTime, shown without formatting.
        holder.timeText.setText(((Envelope) items.get(position)).getTime());
        // Flag "0" selects the read icon and any other value the unread one; a null flag throws.
        if(((Envelope) items.get(position)).getFlag().equals("0")){
            holder.image.setImageResource(R.drawable.img_message_readed);
        }else{
            holder.image.setImageResource(R.drawable.img_message);
        }
		return convertView;
	}
}
