/*
 * Checks PayHelper's local record of a card payment. A Transaction is built from a merchant and a
 * card TradeResult, then saved with state "01". It is read back through TaxiPayDao, and the test
 * checks it keeps the card's PAN, amount and trade type. The helper then keeps the record it
 * saved: verifyResponse rejects an answer whose amount differs. applyPayResult with a matching
 * answer updates that same stored row to state "00" with the reference number.
 */
package com.ralvaro.taxi.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.data.RecordEntry;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.storage.TaxiPayDao;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {

	@Test
	public void keepsThePaymentAsALocalRecordAndFollowsItsState() {
		MerchantInfo merchant = new MerchantInfo();
		merchant.setMchtName("的士通车队");
		TradeResult card = new TradeResult();
		card.setPan("6222021001122334455");
		card.setTransAmt("000000001200");
		card.setTraceId("000012");
		card.setTransDate("20261212");
		card.setTransTime("120000");
		card.setInputMode("021");
		card.setMchtId("898440154110001");
		card.setTermId("10000001");
		card.setTransType(TradeType.SALE);
		// The helper works over the Robolectric application context, so the DAO below opens the
		// same storage.
		PayHelper helper = new PayHelper(RuntimeEnvironment.getApplication(), new Transaction(), null);
		Transaction record = helper.fillTradeRecord(TransactionType.SALE, merchant, card);
		// "01" is the state written at save time. The later read expects it to change to "00" once
		// the result is applied.
		helper.saveRecord(record, "01");

		TaxiPayDao dao = new TaxiPayDao(RuntimeEnvironment.getApplication());
		// get(0) relies on this being the only stored payment, which the size check at the end
		// confirms.
		List bills = RecordEntry.fromList(dao.findAllTaxiPays());
		Transaction saved = (Transaction) bills.get(0);
		assertEquals("01", saved.getState());
		assertEquals("6222021001122334455", saved.getPan());
		assertEquals("000000001200", saved.getAmount());
		assertEquals(TradeType.SALE, saved.getTradeType());

		// an answer that does not echo the request is not taken
		Transaction other = new Transaction();
		other.setAmount("000000009900");
		// Only the amount is set on this answer, and the error names the amount mismatch.
		assertEquals(false, helper.verifyResponse(other));
		assertEquals("返回交易金额不一致！", helper.getErrorMessage());

		// This answer copies the PAN, amount, trace number and time from the record so it matches.
		// The reference number is the only new value.
		Transaction response = new Transaction();
		response.setPan(record.getPan());
		response.setAmount(record.getAmount());
		response.setTraceNo(record.getTraceNo());
		response.setTransTime(record.getTransTime());
		response.setRefNum("120000000001");
		helper.applyPayResult(true, response);

		saved = (Transaction) RecordEntry.fromList(dao.findAllTaxiPays()).get(0);
		assertEquals("00", saved.getState());
		assertEquals("120000000001", saved.getRefNum());
		// A count of one shows that applying the result updated the saved row instead of adding
		// another.
		assertEquals(1, dao.findAllTaxiPays().size());
	}
}
