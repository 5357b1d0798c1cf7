/*
 * Runs one payment or payment reversal through a single shared Transaction. The setters supply the
 * reference number and auth code, and fillTradeRecord copies them, together with card-reader and
 * merchant data, into the record. For non-reversal types, sendPayRequest inserts a stored row
 * before submitting. applyPayResult or handlePayFailure then merge the outcome and update that row
 * through TaxiPayDao, keyed by prefix plus serial, and the update is skipped when no such row
 * exists. Fill errors and reply mismatches leave their reason for getErrorMessage.
 */
package com.ralvaro.taxi.utils;

import android.content.Context;
import android.os.Handler;

import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.data.RecordEntry;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.protocol.TxPayProtocol;
import com.ralvaro.taxi.storage.TaxiPayDao;

public class PayHelper {
	private Context context = null;
	private TxPayProtocol payCallback = null;
	private Handler handler = null;
	private Transaction tradeRecord = null;
	private String errorMessage = null;
	
	private TaxiPayDao recordDao = null;
	private RecordEntry entryRecord = null;
	
	/**
	 * Both stay null until their setters run and are read only by fillTradeRecord, so set them
	 * before filling.
	 */
	private String refNumber = null;
	private String authCode = null;
	
	public PayHelper(Context context, Transaction tradeRecord, Handler handler) {
		this.context = context;
		this.tradeRecord = tradeRecord;
		this.handler = handler;
		this.recordDao = new TaxiPayDao(context);
		this.entryRecord = new RecordEntry();
	}
	
	public void sendPayRequest(TxPayProtocol protocol, String mac) {
		Logger.logInfo("PayHelper", "payRequest:" + tradeRecord.getTradeType());
		// Reversal types insert nothing here; every other type saves a row in state 01 before the
		// request goes out, which gives later updates a row to find.
		switch(tradeRecord.getTradeType()) {
		case EP_REVERSAL:
		case QP_REVERSAL:
		case CPU_REVERSAL:
			break;
		default:
			saveRecord(tradeRecord, "01");
			break;
		}
		protocol.submit(tradeRecord, mac, handler, tradeRecord.getTradeType().getIndex());
	}
	
	public Transaction fillTradeRecord(TransactionType transType, MerchantInfo merchInfo, TradeResult result) {
		try {
			tradeRecord.setTransType(transType.getLabel());
			tradeRecord.setDeviceId(merchInfo.getDeviceId());
			tradeRecord.setPan(result.getPan());
			tradeRecord.setAmount(result.getTransAmt());
			tradeRecord.setSettleType(merchInfo.getSettleFlag());
			tradeRecord.setTraceNo(result.getTraceId());
			tradeRecord.setTransTime(result.getTransDate() + "" + result.getTransTime());
			tradeRecord.setInputMode(result.getInputMode());
			if(result.getTrack2()==null || result.getTrack2().length()==0)
				tradeRecord.setBatchNo("");
			else
				tradeRecord.setBatchNo(result.getTrack2());
			if(result.getTrack3()==null || result.getTrack3().length()==0)
				tradeRecord.setTrack3("");
			else
				tradeRecord.setTrack3(result.getTrack3());
			
			tradeRecord.setCardSerialNo(result.getCardSN());
			tradeRecord.setCardType(result.getCardType());
			tradeRecord.setAcctNo(result.getMchtId());
			tradeRecord.setPinKey(result.getTermId());
			// From index 2 on, a remainder of exactly 0 or 2 blanks the PIN, so 012 blanks it and
			// 011 keeps the encrypted PIN; a mode under 2 characters throws into the catch.
			if(result.getInputMode().substring(2).equals("0") || result.getInputMode().substring(2).equals("2"))
				tradeRecord.setPin("");
			else
				tradeRecord.setPin(result.getEncrypPin());
			tradeRecord.setSrcInfo("2"+"000000000000000");
			tradeRecord.setIccardData(result.getIccardData());
			tradeRecord.setTradeType(result.getTransType());
			tradeRecord.setMchtName(merchInfo.getMchtName());
			tradeRecord.setOperId(merchInfo.getOperId());
			// The reference number and auth code come from the setters, not from the card result,
			// so addField here holds the auth code.
			tradeRecord.setSettleRef(refNumber);
			tradeRecord.setAddField(authCode);
		} catch (Exception e) {
			Logger.logInfo("DoPayHelper", e.getMessage());
			this.errorMessage = "" + e.getMessage();
			return null;
		}
		
		return tradeRecord;
	}
	
	public Transaction applyPayResult(boolean result, Transaction response) {
		// Reversal types update the row to 02 whether or not result is true, and copy reply fields
		// only on success; all other types ignore result, copy the reply and update to 00.
		switch(tradeRecord.getTradeType()) {
		case EP_REVERSAL:
		case QP_REVERSAL:
		case CPU_REVERSAL:
			// response is read only when result is true, so it may be null on the failure branch.
			if (result) {
				tradeRecord.setAcctBal(response.getAcctBal());
				tradeRecord.setPan(response.getPan());
 				tradeRecord.setAmount(response.getAmount());
				tradeRecord.setTraceNo(response.getTraceNo());
				tradeRecord.setTransTime(response.getTransTime());
				tradeRecord.setSettleDate(response.getSettleDate());
				tradeRecord.setRefNum(response.getRefNum());
				tradeRecord.setAcctNo(response.getAcctNo());
				tradeRecord.setPinKey(response.getPinKey());
				tradeRecord.setIssBank(response.getIssBank());
				tradeRecord.setAcctBal(response.getAcctBal());
				tradeRecord.setRemark(response.getRemark());
				tradeRecord.setAddField(response.getAddField());
				updateRecord(tradeRecord, "02");
			} else {
				updateRecord(tradeRecord, "02");
			}
			break;
		default:
			// Here response must be non-null whatever result says.
			tradeRecord.setAcctBal(response.getAcctBal());
			tradeRecord.setPan(response.getPan());
				tradeRecord.setAmount(response.getAmount());
			tradeRecord.setTraceNo(response.getTraceNo());
			tradeRecord.setTransTime(response.getTransTime());
			tradeRecord.setSettleDate(response.getSettleDate());
				tradeRecord.setRefNum(response.getRefNum());
			tradeRecord.setAcctNo(response.getAcctNo());
			tradeRecord.setPinKey(response.getPinKey());
			tradeRecord.setIssBank(response.getIssBank());
			tradeRecord.setAcctBal(response.getAcctBal());
			tradeRecord.setRemark(response.getRemark());
			tradeRecord.setAddField(response.getAddField());
			updateRecord(tradeRecord, "00");
			break;
		}
		return tradeRecord;
	}
	
	/**
	 * Offline sale and the two purchase types return the record untouched with no storage change;
	 * all others update the row to 03 and return null.
	 */
	public Transaction handlePayFailure(TradeType tradeType) {
		Logger.logInfo("PayHelper", "payFailure:" + tradeType.getName());
		switch(tradeType) {
		case QP_OFFLINE_SALE:
		case EP_PURCHASE:
		case CPU_PURCHASE:
			return tradeRecord;
		default:
			updateRecord(tradeRecord, "03");
		}
		
		return null;
	}
	
	public boolean verifyResponse(Transaction result) {
		// These are the same ordered checks as in the load flow, plus settle type; on a full match
		// the reply's addField replaces the auth code in the record.
		if (!result.getAmount().equals(tradeRecord.getAmount())) {
			this.errorMessage = "返回交易金额不一致！";
		} else if (!result.getPan().equals(tradeRecord.getPan())) {
			this.errorMessage = "返回主帐号不一致！";
		} else if (!result.getAcctNo().equals(tradeRecord.getAcctNo())) {
			this.errorMessage = "返回商户号不一致！";
		} else if (!result.getPinKey().equals(tradeRecord.getPinKey())) {
			this.errorMessage = "返回终端号不一致！";
		} else if (!result.getTransTime().equals(tradeRecord.getTransTime())) {
			this.errorMessage = "返回交易时间不一致！";
		} else if (!result.getSettleType().equals(tradeRecord.getSettleType())) {
			this.errorMessage = "返回结算方式不一致！";
		} else {
			tradeRecord.setAddField(result.getAddField());
			return true;
		}
		
		return false;
	}
	
	public void saveRecord(Transaction result, String responseCode) {
		entryRecord.fill(result);
		// The key is the transaction time and trace number; the response code is the state.
		entryRecord.setKey(entryRecord.getPrefix() + entryRecord.getSerial());
		entryRecord.setTransState(responseCode);
		
		Logger.logInfo("PayHelper", "saveRecord:" + entryRecord.getPrefix() + entryRecord.toString());
		recordDao.saveEntry(entryRecord);
	}
	
	public void updateRecord(Transaction result, String responseCode) {
		entryRecord.fill(result);
		// If no row exists under this key, the new state is not written.
		if(recordDao.findByOrderId(entryRecord.getPrefix() + entryRecord.getSerial()) == null)
			return;
		entryRecord.setTransState(responseCode);
		
		Logger.logInfo("PayHelper", "updateRecord:" + entryRecord.getPrefix() + entryRecord.toString());
		recordDao.updateEntry(entryRecord.getPrefix() + entryRecord.getSerial(), entryRecord);
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setRefNumber(String value) {
		refNumber = value;
	}
	
	public void setAuthCode(String value) {
		authCode = value;
	}
}
