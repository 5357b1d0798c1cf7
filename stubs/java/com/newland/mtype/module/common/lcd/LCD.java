/* Stand-in for the card reader SDK's LCD module (outside code that can't be had). */
package com.newland.mtype.module.common.lcd;

public interface LCD {

	void clearScreen();

	void enableBackgroundLight();

	void disableBackgroundLight();

	void drawWithinTime(String text, int seconds);
}
