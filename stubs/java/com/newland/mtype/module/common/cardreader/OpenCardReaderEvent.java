/* Stand-in for the card reader SDK's OpenCardReaderEvent (outside code that can't be had). */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent<ModuleType[]> {

	public OpenCardReaderEvent() {
		super();
	}

	public OpenCardReaderEvent(ModuleType[] modules) {
		super(modules);
	}

	public OpenCardReaderEvent(Exception e) {
		super(e);
	}

	public ModuleType[] getOpenedCardReaders() {
		return getRslt();
	}
}
