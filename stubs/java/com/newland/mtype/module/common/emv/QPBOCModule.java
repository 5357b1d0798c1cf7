/* Stand-in for the card reader SDK's QPBOCModule (outside code that can't be had): contactless PBOC. */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface QPBOCModule {

	EmvTransInfo startQPBOC(int transType, int processCode, BigDecimal amount, int timeout, TimeUnit unit);

	EmvTransInfo startQPBOC(BigDecimal amount, int timeout, TimeUnit unit);
}
