/* Stand-in for the card reader SDK's QPCardType (outside code that can't be had). */
package com.newland.mtype.module.common.quickpass;

public enum QPCardType {
	ABM1CARD, ACARD
}
