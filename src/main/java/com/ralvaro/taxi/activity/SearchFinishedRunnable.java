package com.ralvaro.taxi.activity;

import android.graphics.Color;

import com.galvevik.model.Reader;

import java.util.List;

/**
 * 搜索结束：列出找到的读卡器；搜索中已点选的继续绑定
 */
class SearchFinishedRunnable implements Runnable {
	final DevMgrActivity owner;
	final Object data;

	SearchFinishedRunnable(DevMgrActivity activity, Object data) {
		owner = activity;
		this.data = data;
	}

	@Override
	public void run() {
		owner.readers = (List) data;
		// The list is cleared first, then one row is added per reader name, in list order.
		owner.updateDeviceList(true, null);
		for (Object r : owner.readers) {
			owner.updateDeviceList(false, ((Reader) r).name);
		}
		if (owner.readers.isEmpty()) {
			owner.deviceIdText.setText("未搜索到设备");
			owner.deviceIdText.setTextColor(Color.RED);
		} else {
			owner.deviceIdText.setText("搜索到" + owner.readers.size() + "个设备,请点击绑定");
			owner.deviceIdText.setTextColor(Color.BLUE);
			// A device picked while searching is bound now, but only if its index still fits the
			// new list.
			if (owner.selectedPosition != -1 && owner.selectedPosition < owner.readers.size()) {
				owner.selectDevice(owner.selectedPosition);
			}
		}
	}
}
