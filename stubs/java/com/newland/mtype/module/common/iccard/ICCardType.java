/* Stand-in for the card reader SDK's ICCardType (outside code that can't be had). */
package com.newland.mtype.module.common.iccard;

public enum ICCardType {
	CPUCARD
}
