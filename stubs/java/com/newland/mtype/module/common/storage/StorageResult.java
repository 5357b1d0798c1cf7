/* Stand-in for the card reader SDK's StorageResult (outside code that can't be had). */
package com.newland.mtype.module.common.storage;

public class StorageResult {

	public static final int SUCCESS = 0;
	public static final int NO_FILE = 1;
	public static final int NO_RECORD = 2;

	private final int resultCode;

	public StorageResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public static String getResultDesc(int code) {
		switch (code) {
		case SUCCESS:
			return "success";
		case NO_FILE:
			return "no such record file";
		case NO_RECORD:
			return "no such record";
		default:
			return "storage error " + code;
		}
	}
}
