package com.galvevik.base;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

import lombok.SneakyThrows;

/**
 * 设备事件等待
 */
public class DeviceEventWaiter implements DeviceEventListener {
	
	final BaseDevice device;
	
	private final Object lock;

	public DeviceEvent lastEvent;

	private boolean eventReceived; //事件接受布尔

	public DeviceEventWaiter(BaseDevice device) {
		this.device = device;
		this.lock = new Object();
		this.eventReceived = false;
	}
	
	@Override
	public void onEvent(DeviceEvent event, Handler handler) {
		// Written outside the lock, so a waiter should read lastEvent only after waitForEvent
		// returns.
		this.lastEvent = event;
		synchronized (lock) {
			eventReceived = true;
			lock.notify();
		}
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}

	/**
	 * 等待事件
	 */
	@SneakyThrows
	public void waitForEvent() {
		synchronized (lock) {
			// The flag catches an event that arrives before the wait starts, and a spurious
			// wakeup waits again.
			//block until the event arrives
			while (!eventReceived)
				lock.wait();
		}
	}
}
