/* Stand-in for the card reader SDK's FuiouME31External (outside code that can't be had); nothing in the app uses it. */
package com.newland.mtype.module.external.fuiou;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.newland.mtype.DeviceModule;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;

public interface FuiouME31External extends DeviceModule {

	void cancelLastInput();

	void readAmt(DispType type, String title, String initVal, int minLen, int maxLen, long timeout, TimeUnit unit,
			DeviceEventListener l, int padPosMode);

	void readNumber(DispType type, String title, String initVal, int minLen, int maxLen, long timeout, TimeUnit unit,
			DeviceEventListener l, int padPosMode);

	SwipResult readTrack(SwiperReadModel[] mode, byte[] useTend, TrackSecurityPaddingType pinAlgorithm, WorkingKey tdk,
			String random, byte[] enableTagEx, String padcardno, int padPosMode, int padPinMode, int fixKeyRange,
			int skipPin);

	byte[] calcMac(MacAlgorithm algorithm, WorkingKey wkey, byte[] mk, Map extParam);
}
