/*
 * Binds a list of Transaction records to list_item_record rows for a ListView, one row per list
 * element in list order. getView inflates a row only when no recycled view is given, keeps its
 * child views in a BillViewHolder stored as the row's tag, and on every call rewrites the icon,
 * reward, title, time, state and amount from the transaction at that position. The list is held by
 * reference, so setItems or edits made by the caller change what getCount and getView see. Each
 * view is set in every branch, so a recycled row never keeps values from an earlier record.
 */
package com.ralvaro.taxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.model.Amount;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.TaskPool;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {
	private final String tag = BillAdapter.class.getSimpleName();
	private ListView listView;										/** █表项列表 █ */
	private LayoutInflater inflater;								/** █布局资源容器█ */
	private Context context;										/** █上下文对象 █ */
	/**
	 * The list passed in is kept, not copied, and must be an ArrayList: the constructor and
	 * setItems throw ClassCastException for any other List type.
	 */
	private ArrayList items;										/** █表项记录 █ */
	private TaskPool helper;							/** █任务助手█ */

	public BillAdapter(Context context, List items, ListView listView) {
        this.context = context;
        this.items = (ArrayList) items;
		this.listView = listView;
        this.helper = new TaskPool();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the backing list; rows already on screen change only after the caller notifies
	 * the adapter.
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
		// Ids are positions, so an id is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;
		// Only a new row is inflated and searched for its children; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
            holder = new BillViewHolder(this);
			convertView = inflater.inflate(R.layout.list_item_record, null);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.photoImage);
		    holder.rewardImage = (ImageView) convertView.findViewById(R.id.rewardImage);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.rewardText = (TextView) convertView.findViewById(R.id.reward_text);
            holder.amountText = (TextView) convertView.findViewById(R.id.amountText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.stateText = (TextView) convertView.findViewById(R.id.stateText);
			convertView.setTag(holder);
		} else {
            holder = (BillViewHolder) convertView.getTag();
		}
        // Under input mode "052", card type "1" gives bill_icon_etc, "2" gives bill_icon_ucity and
        // anything else bill_icon_quick. Under "051" or any other mode, card type "1" gives
        // bill_icon_etc and anything else bill_icon_union. A null mode or card type throws
        // NullPointerException.
        if(((Transaction)items.get(position)).getInputMode().equals("052")){
            if(((Transaction)items.get(position)).getCardType().equals("1")){
                holder.photoImage.setImageResource(R.drawable.bill_icon_etc);
            }else if(((Transaction)items.get(position)).getCardType().equals("2")){
                holder.photoImage.setImageResource(R.drawable.bill_icon_ucity);
            }else{
                holder.photoImage.setImageResource(R.drawable.bill_icon_quick);
            }
        } else if(((Transaction)items.get(position)).getInputMode().equals("051")){
            if(((Transaction)items.get(position)).getCardType().equals("1")){
                holder.photoImage.setImageResource(R.drawable.bill_icon_etc);
            }else{
                holder.photoImage.setImageResource(R.drawable.bill_icon_union);
            }
        } else if(((Transaction)items.get(position)).getCardType().equals("1")){
            holder.photoImage.setImageResource(R.drawable.bill_icon_etc);
        }else{
            holder.photoImage.setImageResource(R.drawable.bill_icon_union);
        }

        // The reward icon and text depend on isAddFieldNonZero(false); the other branch clears the
        // text so a recycled row shows no earlier reward.
        if( ((Transaction)items.get(position)).isAddFieldNonZero(false) ){
            holder.rewardImage.setVisibility(View.VISIBLE);
            holder.rewardText.setText("奖"+AppUtils.formatFen(((Transaction)items.get(position)).getAddFieldHead()) + "元");
        }else{
            holder.rewardImage.setVisibility(View.GONE);
            holder.rewardText.setText("");
        }
        holder.titleText.setText(((Transaction)items.get(position)).getTransTypeName());
        holder.timeText.setText(AppUtils.formatDateTime(((Transaction)items.get(position)).getTransTime()));
        // Example: state "06" fails the red test for "01"/"04", then matches the second test and
        // turns blue. A null state throws.
        if(((Transaction)items.get(position)).getState().equals("01")||
           ((Transaction)items.get(position)).getState().equals("04")){
            holder.stateText.setTextColor(0xFFFF0000);
        }else if(((Transaction)items.get(position)).getState().equals("02")||
           ((Transaction)items.get(position)).getState().equals("06")){
            holder.stateText.setTextColor(0xFF0000FF);
        }else{
            holder.stateText.setTextColor(0xFF888888);
        }
        holder.stateText.setText(((Transaction)items.get(position)).getStateDescription());
        // 收款 and 提现 have their own amount form; 转帐, 圈存 and any other name show it plainly.
        if(((Transaction)items.get(position)).getTransTypeName().equals("收款")){
            // getAmount and getAddFieldTail go through Amount.calcLoadBal, and the result is
            // formatted; the icon chosen from input mode and card type stays.
            holder.amountText.setTextColor(0xFF00FF00);
            holder.amountText.setText("+ "+ AppUtils.formatFen(Amount.calcLoadBal(((Transaction)items.get(position)).getAmount(),
                                                                                  ((Transaction)items.get(position)).getAddFieldTail())));
        }else if(((Transaction)items.get(position)).getTransTypeName().equals("提现")){
            // Integer.parseInt throws NumberFormatException when the amount string is empty or not
            // a decimal integer.
            holder.amountText.setText("- "+ AppUtils.formatFen(Integer.parseInt(((Transaction)items.get(position)).getAmount())));
            holder.amountText.setTextColor(Color.parseColor("#FF7F00"));
            // This replaces the icon picked from input mode and card type.
            holder.photoImage.setImageResource(R.drawable.bill_icon_deposit);
        }else{
            holder.amountText.setText("￥"+ AppUtils.formatFen(Integer.parseInt(((Transaction)items.get(position)).getAmount())));
            holder.amountText.setTextColor(0xFF0000FF);
            // This also replaces the earlier icon, so the icon picked from input mode and card
            // type remains only on 收款 rows.
            holder.photoImage.setImageResource(R.drawable.bill_icon_default);
        }
		return convertView;
	}
}
