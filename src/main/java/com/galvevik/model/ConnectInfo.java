/*
 * Holds the status of a device link: the serial number, the Bluetooth-on flag, the connected flag,
 * a general state flag and an error text, all set and read without checks.
 */
package com.galvevik.model;

public class ConnectInfo {
	// 设备序列号
	private String deviceId = "";
	// 蓝牙是否打开
	private boolean enabledBluetooth = false;
	// 设备是否互联
	private boolean isAlive = false;
	// 状态
	private boolean state = false;
	// 错误描述
	private String errDesc = "";

	/**
	 * Fields start as empty text or false, so a fresh object reports no device and no link until
	 * the setters run.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setEnabledBluetooth(boolean enabledBluetooth) {
		this.enabledBluetooth = enabledBluetooth;
	}

	public boolean getEnabledBluetooth() {
		return enabledBluetooth;
	}

	public void setAliveFlag(boolean flag) {
		this.isAlive = flag;
	}

	public boolean getAliveFlag() {
		return isAlive;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}

	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	public String getErrDesc() {
		return errDesc;
	}

	/**
	 * Joins all five fields into one line for logging.
	 */
	public String toString() {
		String result = "deviceId:" + deviceId +
				",enabledBluetooth:" + enabledBluetooth +
				",isAlive:" + isAlive +
				",state:" + state +
				",errDesc:" + errDesc;
		return result;
	}
}
