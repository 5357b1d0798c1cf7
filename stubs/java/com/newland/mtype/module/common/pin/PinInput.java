/* Stand-in for the card reader SDK's PinInput module (outside code that can't be had): keys, PIN entry, MAC. */
package com.newland.mtype.module.common.pin;

import java.util.concurrent.TimeUnit;

public interface PinInput {

	PinInputEvent startStandardPinInput(WorkingKey key, PinManageType type, AccountInputType accountType, String acct,
			int inputMaxLen, byte[] padding, boolean enterEnabled, String msg, long timeout, TimeUnit unit);

	byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv);

	/** loads a working key sent encrypted under the master key; gives its check value */
	byte[] loadWorkingKey(WorkingKeyType type, int masterIndex, int workingIndex, byte[] encrypted);

	byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data);
}
