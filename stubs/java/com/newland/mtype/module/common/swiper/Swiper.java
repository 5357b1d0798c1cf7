/* Stand-in for the card reader SDK's Swiper module (outside code that can't be had). */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

public interface Swiper {

	SwipResult readPlainResult(SwiperReadModel... models);

	SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String algorithm);
}
