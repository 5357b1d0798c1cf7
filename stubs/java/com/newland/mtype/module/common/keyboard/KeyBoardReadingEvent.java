/* Stand-in for the card reader SDK's KeyBoardReadingEvent (outside code that can't be had). */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class KeyBoardReadingEvent<T> extends AbstractProcessDeviceEvent<T> {

	public KeyBoardReadingEvent() {
		super();
	}

	public KeyBoardReadingEvent(T value) {
		super(value);
	}

	public KeyBoardReadingEvent(Exception e) {
		super(e);
	}
}
