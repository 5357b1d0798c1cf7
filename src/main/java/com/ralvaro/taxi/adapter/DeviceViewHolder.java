/*
 * Caches a device row's name text and check image so that DeviceAdapter can reuse recycled rows.
 */
package com.ralvaro.taxi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceViewHolder {
    final DeviceAdapter adapter;

    TextView deviceIdText;				/** █设备名称显示 █ */
    ImageView checkboxImage;

    DeviceViewHolder(final DeviceAdapter adapter) {
        this.adapter = adapter;
    }
}
