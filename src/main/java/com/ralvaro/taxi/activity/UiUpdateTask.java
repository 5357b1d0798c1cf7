package com.ralvaro.taxi.activity;

import com.ralvaro.taxi.PostTradeRunnable;

/**
 * 显示读卡器处理进度
 */
class UiUpdateTask extends PostTradeRunnable {

	/**
	 * Adds no behaviour; everything comes from PostTradeRunnable.
	 */
	UiUpdateTask(ConfirmActivity activity, String message) {
		super(activity, message);
	}
}
