/* Stand-in for the card reader SDK's WorkingKeyType (outside code that can't be had). */
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType {
	PININPUT, MAC, DATAENCRYPT
}
