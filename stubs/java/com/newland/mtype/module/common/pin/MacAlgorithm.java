/* Stand-in for the card reader SDK's MacAlgorithm (outside code that can't be had). */
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
	MAC_X99
}
