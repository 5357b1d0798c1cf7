/* Stand-in for the card reader SDK's WorkingKey (outside code that can't be had): a key slot on the reader. */
package com.newland.mtype.module.common.pin;

public class WorkingKey {

	private final int index;

	public WorkingKey(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public boolean isUsingOutWK() {
		return false;
	}

	public byte[] getWk() {
		return null;
	}
}
