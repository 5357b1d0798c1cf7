/* Stand-in for the card reader SDK's EmvTransController (outside code that can't be had). */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

public interface EmvTransController {

	void startEmv(BigDecimal transAmount, BigDecimal cashbackAmount, boolean forceOnline);

	void startEmv(int transType, int transProcessCode, BigDecimal transAmount, boolean forceOnline);

	void sendPinInputResult(byte[] pin);

	void transferConfirm(boolean confirm);

	void selectApplication(byte[] aid);

	void doEmvFinish(boolean approved);

	EmvCardInfo getCardInfo(Set tags);

	EmvTransInfo getTransferInfo(Set tags);

	void cancelEmv();

	void secondIssuance(SecondIssuanceRequest req);
}
