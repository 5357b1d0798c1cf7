/* Stand-in for the card reader SDK's EmvTransferException (outside code that can't be had). */
package com.newland.mtype.module.common.emv;

public class EmvTransferException extends RuntimeException {

	public EmvTransferException(String msg) {
		super(msg);
	}

	public EmvTransferException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
