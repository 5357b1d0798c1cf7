/* Stand-in for the card reader SDK's SwipResultType (outside code that can't be had). */
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
	SUCCESS, FAILED
}
