/* Stand-in for the card reader SDK's DispType (outside code that can't be had). */
package com.newland.mtype.module.common.lcd;

public enum DispType {
	NORMAL
}
