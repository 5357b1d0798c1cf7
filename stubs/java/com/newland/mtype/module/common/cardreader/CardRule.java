/* Stand-in for the card reader SDK's CardRule (outside code that can't be had). */
package com.newland.mtype.module.common.cardreader;

public enum CardRule {
	ALLOW_LOWER
}
