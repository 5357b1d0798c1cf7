/* Stand-in for the card reader SDK's ProcessEmvStepException (outside code that can't be had). */
package com.newland.mtype.module.common.emv;

public class ProcessEmvStepException extends RuntimeException {


	public ProcessEmvStepException(int code, String msg) {
		super(msg);
	}
}
