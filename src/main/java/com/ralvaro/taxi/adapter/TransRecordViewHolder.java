/*
 * Caches a record row's title, amount, time and count views so that TransRecordAdapter can reuse
 * them.
 */
package com.ralvaro.taxi.adapter;

import android.widget.TextView;

class TransRecordViewHolder {
    final TransRecordAdapter adapter;

    TextView titleText;				/** █标题显示 █ */
    TextView amountText;			/** █金额显示 █ */
    TextView timeText;				/** █时间显示 █ */
    TextView countText;				/** █交易序号显示 █ */

    TransRecordViewHolder(final TransRecordAdapter adapter) {
        this.adapter = adapter;
    }
}
