/*
 * Holds a bill row's child views, looked up once by BillAdapter.getView and kept as the row's tag,
 * along with the adapter that created it.
 */
package com.ralvaro.taxi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class BillViewHolder {
    final BillAdapter adapter;

    ImageView photoImage;		    /** █标题图片 █ */
    ImageView rewardImage;		    /** █奖励图标 █ */
    TextView titleText;			    /** █标题显示 █ */
    TextView rewardText;		    /** █奖励金额显示 █ */
    TextView amountText;		    /** █金额显示 █ */
    TextView timeText;				/** █时间显示 █ */
    TextView stateText;				/** █状态显示 █ */

    BillViewHolder(final BillAdapter adapter) {
        this.adapter = adapter;
    }
}
