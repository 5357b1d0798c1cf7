/* Stand-in for the card reader SDK's FuiouReadTrackCommand (outside code that can't be had); nothing in the app sends it. */
package com.newland.me.external.command.fuiou;

import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

/**
 * In this stub the constructor ignores every argument and every Response getter returns null,
 * whereas the SDK's command passes its arguments to the reader and its response reports the track
 * data that was read.
 */
public class FuiouReadTrackCommand extends DeviceRequest {

	public FuiouReadTrackCommand(SwiperReadModel[] mode, byte[] useTend, TrackSecurityPaddingType pinAlgorithm,
			WorkingKey tdk, byte[] enableTagEx, String padcardno, String random, byte[] padPosTag,
			byte[] padPinTag, byte[] fixKeyRangeTag, byte[] skipPinTag) {
	}

	public static class Response implements DeviceResponse {
		public SwipResultType getResultType() {
			return null;
		}

		public SwiperReadModel[] getReadModels() {
			return null;
		}

		public byte[] getSecondTrackData() {
			return null;
		}

		public byte[] getThirdTrackData() {
			return null;
		}

		public byte[] getFirstTrackData() {
			return null;
		}

		public byte[] getKsn() {
			return null;
		}
	}
}
