/* Stand-in for the card reader SDK's EncryptType (outside code that can't be had). */
package com.newland.mtype.module.common.pin;

public enum EncryptType {
	ECB
}
