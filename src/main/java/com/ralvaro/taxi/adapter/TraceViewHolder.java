/*
 * Holds the four text views of a trace row, looked up once and then reused by TraceAdapter.
 */
package com.ralvaro.taxi.adapter;

import android.widget.TextView;

class TraceViewHolder {
    final TraceAdapter adapter;

    TextView titleText;				/** █标题显示 █ */
    TextView amountText;			/** █金额显示 █ */
    TextView timeText;				/** █时间显示 █ */
    TextView countText;				/** █上送状态显示 █ */

    TraceViewHolder(final TraceAdapter adapter) {
        this.adapter = adapter;
    }
}
