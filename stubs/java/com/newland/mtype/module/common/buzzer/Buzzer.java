/* Stand-in for the card reader SDK's Buzzer module (outside code that can't be had). */
package com.newland.mtype.module.common.buzzer;

public interface Buzzer {

	void call(int msec, int frequency, int voice, int interval);
}
