/* Stand-in for the card reader SDK's AccountInputType (outside code that can't be had). */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
	USE_ACCOUNT
}
