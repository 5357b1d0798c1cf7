/* Stand-in for the card reader SDK's OpenCardType (outside code that can't be had). */
package com.newland.mtype.module.common.cardreader;

public enum OpenCardType {
	ICCARD, NCCARD
}
