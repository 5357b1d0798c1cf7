/*
 * Keeps a message row's title, time and icon views so that MessageAdapter looks them up only once
 * per row.
 */
package com.ralvaro.taxi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {
    final MessageAdapter adapter;

    TextView titleText;				/** █标题显示 █ */
    TextView timeText;				/** █时间显示 █ */
    ImageView image;
    MessageViewHolder(final MessageAdapter adapter) {
        this.adapter = adapter;
    }
}
