/* Stand-in for the card reader SDK's StepState (outside code that can't be had): the PBOC steps in their order. */
package com.newland.me.emv;

import java.util.List;

enum StepState {
	INIT, SELECT_APPLICATION, TRANSFER_CONFIRM, PIN_ENTRY, TRANS_PROCESS, ONLINE, SECOND_ISSUANCE, FINISHED;

	/** the step after this one; null where the kernel run is over */
	StepState next(List moduleTypes) {
		switch (this) {
		case INIT:
			return SELECT_APPLICATION;
		case SELECT_APPLICATION:
			return TRANSFER_CONFIRM;
		case TRANSFER_CONFIRM:
			return PIN_ENTRY;
		case PIN_ENTRY:
			return TRANS_PROCESS;
		case ONLINE:
			return SECOND_ISSUANCE;
		default:
			return null;
		}
	}
}
