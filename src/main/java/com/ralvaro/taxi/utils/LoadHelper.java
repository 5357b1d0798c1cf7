/*
 * Drives one card load through a single shared Transaction. fillTradeRecord copies card-reader and
 * merchant data into it, and the send methods hand it to a protocol object with the Handler.
 * handleLoadResult or handleLoadFailure then merge the outcome and persist it through one reused
 * RecordEntry and TaxiPayDao, keyed by prefix plus serial. saveRecord inserts a row, but
 * updateRecord writes only when that row already exists, so the sale must be saved before a load
 * or reversal can be recorded.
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
import com.ralvaro.taxi.protocol.CreditLoadProtocol;
import com.ralvaro.taxi.protocol.ReverseProtocol;
import com.ralvaro.taxi.storage.TaxiPayDao;

public class LoadHelper {
	private Context context = null;
	private CreditLoadProtocol loadCallback = null;
	private ReverseProtocol reversalCallback = null;
	private Handler handler = null;
	/**
	 * This is the instance the caller passed in; every fill and handle method changes it in place
	 * and returns it.
	 */
	private Transaction tradeRecord = null;
	/**
	 * Set only on failure paths (a fill exception or a reply mismatch) and never cleared.
	 */
	private String errorMessage = null;
	
	private TaxiPayDao recordDao = null;
	/**
	 * One entry is reused by saveRecord and updateRecord, and each call refills it from the given
	 * transaction.
	 */
	private RecordEntry entryRecord = null;
	
	public LoadHelper(Context context, Transaction tradeRecord, Handler handler) {
		this.context = context;
		this.tradeRecord = tradeRecord;
		this.handler = handler;
		this.recordDao = new TaxiPayDao(context);
		this.entryRecord = new RecordEntry();
	}
	
	public void sendLoadRequest(CreditLoadProtocol protocol, String mac) {
		Logger.logInfo("LoadHelper", "loadRequest:" + tradeRecord.getTradeType());
		// The trade type's index is passed to submit along with the handler; fillTradeRecord sets
		// that type, and a null type makes getIndex throw.
		protocol.submit(tradeRecord, mac, handler, tradeRecord.getTradeType().getIndex());
	}
	
	public void sendReversalRequest(ReverseProtocol protocol, String mac) {
		Logger.logInfo("LoadHelper", "reversalRequest:" + tradeRecord.getTradeType());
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
			// Date and time are joined with nothing between them, and verifyResponse later
			// compares this combined value.
			tradeRecord.setTransTime(result.getTransDate() + "" + result.getTransTime());
			tradeRecord.setInputMode(result.getInputMode());
			// Track 2 data is stored in the batch number field; null or empty becomes an empty
			// string.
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
			// The merchant id goes into acctNo and the terminal id into pinKey, and verifyResponse
			// checks the reply against both.
			tradeRecord.setAcctNo(result.getMchtId());
			tradeRecord.setPinKey(result.getTermId());
			// Takes the input mode from index 2 on: for 021 the rest is 1 and the encrypted PIN is
			// kept, for 022 it is 2 and the PIN is blanked; a mode shorter than 2 characters
			// throws and is caught below.
			if(result.getInputMode().substring(2).equals("0") || result.getInputMode().substring(2).equals("2"))
				tradeRecord.setPin("");
			else
				tradeRecord.setPin(result.getEncrypPin());
			tradeRecord.setSrcInfo("2"+"000000000000000");
			tradeRecord.setIccardData(result.getIccardData());
			tradeRecord.setTradeType(result.getTransType());
			tradeRecord.setMchtName(merchInfo.getMchtName());
			tradeRecord.setOperId(merchInfo.getOperId());
			tradeRecord.setAddField(result.getAddField());
		} catch (Exception e) {
			Logger.logInfo("DoPayHelper", e.getMessage());
			this.errorMessage = "" + e.getMessage();
			return null;
		}
		
		return tradeRecord;
	}
	
	public Transaction handleLoadResult(TradeType tradeType, Transaction result) {
		// Types other than the three cases leave the record unchanged and store nothing.
		switch(tradeType) {
		case EMV_LOAD_SALE:
			tradeRecord.setPan(result.getPan());
			tradeRecord.setAmount(result.getAmount());
			tradeRecord.setTraceNo(result.getTraceNo());
			tradeRecord.setTransTime(result.getTransTime());
			tradeRecord.setSettleDate(result.getSettleDate());
 			tradeRecord.setRefNum(result.getRefNum());
			tradeRecord.setAcctNo(result.getAcctNo());
			tradeRecord.setPinKey(result.getPinKey());
			tradeRecord.setIssBank(result.getIssBank());
			tradeRecord.setRemark(result.getRemark());
			tradeRecord.setIccardData(result.getIccardData());
			// The key is built after trace number and time are taken from the reply, and later
			// updates rely on the record keeping those values.
			saveRecord(tradeRecord, "04");
			break;
		case EMV_LOAD:
			// A load only adds the account balance before updating the row saved for the sale.
			tradeRecord.setAcctBal(result.getAcctBal());
			updateRecord(tradeRecord, "00");
			break;
		case EMV_REVERSAL:
			updateRecord(tradeRecord, "05");
			break;
		}
		
		return tradeRecord;
	}
	
	/**
	 * Always returns null; only a sale failure inserts a row and only a reversal failure updates
	 * one, while other types change nothing.
	 */
	public Transaction handleLoadFailure(TradeType tradeType) {
		Logger.logInfo("LoadHelper", "loadFailure:" + tradeType.getName());
		switch(tradeType) {
		case EMV_LOAD_SALE:
			saveRecord(tradeRecord, "01");
			break;
		case EMV_REVERSAL:
			updateRecord(tradeRecord, "03");
			break;
		}
		
		return null;
	}
	
	public boolean verifyResponse(Transaction result) {
		// Checks run in this order and only the first mismatch sets the message; a null field in
		// the reply throws NullPointerException.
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
		} else {
			return true;
		}
		
		return false;
	}
	
	public void saveRecord(Transaction result, String responseCode) {
		entryRecord.fill(result);
		// The key is the transaction time and trace number; the response code is the state.
		entryRecord.setKey(entryRecord.getPrefix() + entryRecord.getSerial());
		entryRecord.setTransState(responseCode);
		
		Logger.logInfo("LoadHelper", "saveRecord:" + entryRecord.getPrefix() + entryRecord.toString());
		recordDao.saveEntry(entryRecord);
	}
	
	/**
	 * Does nothing when no row exists under prefix plus serial.
	 */
	public void updateRecord(Transaction result, String responseCode) {
		entryRecord.fill(result);
		if(recordDao.findByOrderId(entryRecord.getPrefix() + entryRecord.getSerial()) == null)
			return;
		entryRecord.setTransState(responseCode);
		
		Logger.logInfo("LoadHelper", "updateRecord:" + entryRecord.getPrefix() + entryRecord.toString());
		// The key is recomputed from the refilled entry, so it matches the lookup above.
		recordDao.updateEntry(entryRecord.getPrefix() + entryRecord.getSerial(), entryRecord);
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
}
