/* Stand-in for the card reader SDK's CardReader module (outside code that can't be had). */
package com.newland.mtype.module.common.cardreader;

import java.util.concurrent.TimeUnit;

import com.newland.mtype.DeviceModule;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

public interface CardReader extends DeviceModule {

	void cancelCardRead();

	void closeCardReader();

	ModuleType[] getSupportCardReaderModule();

	void openCardReader(String title, ModuleType[] moduleTypes, long timeout, TimeUnit unit, DeviceEventListener l);

	void openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit unit, DeviceEventListener l);

	ModuleType[] openCardReader(String title, ModuleType[] moduleTypes, long timeout, TimeUnit unit);

	ModuleType[] openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit unit);

	CardReaderResult openSICNCCardReader(OpenCardType[] types, int timeout, String title, CardRule rule,
			int transDataOutputMode, int transDataOutputKeyIndex);

	void openSICNCCardReader(OpenCardType[] types, int timeout, String title, CardRule rule, int transDataOutputMode,
			int transDataOutputKeyIndex, DeviceEventListener l);
}
