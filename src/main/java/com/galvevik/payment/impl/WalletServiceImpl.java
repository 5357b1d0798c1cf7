/*
 * Drives electronic-purse card operations over APDU commands: reading the application info file, a
 * two-step purchase (initialise, then debit), balance and transaction-record queries, and
 * reporting a saved grey record. notifyWalletResult dispatches on the transaction type. The
 * purchase steps share the static currentTrans, so EP_INIT_PURCHASE must run before EP_PURCHASE.
 * Reversal data is stored before the debit. If the card answers 6200, handleCardRemoval asks for
 * the card to be presented again and then either fetches a transaction proof or reports a grey
 * record. Results reach the WalletListener, and any exception in the dispatch is reported as a
 * failed result.
 */
package com.galvevik.payment.impl;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.model.CardType;
import com.galvevik.model.Response;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TradeType;
import com.galvevik.model.TransRecord;
import com.galvevik.model.WalletCardInfo;
import com.galvevik.model.WalletTransInfo;
import com.galvevik.payment.WalletResultCallback;
import com.galvevik.util.ByteUtil;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.wallet.listener.WalletListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * apduDao, response, walletCardInfo, termConfig, busy, listener and the reversal helpers are
 * inherited from BaseMPos. Every APDU call overwrites response, so each step reads it straight
 * after its own command.
 */
public class WalletServiceImpl extends BaseMPos implements WalletResultCallback{
	
	
	
	/**
	 * Static, so every instance shares one in-progress transaction. EP_INIT_PURCHASE, EP_BALANCE,
	 * EP_QUERY and EP_REVERSAL replace it, while EP_PURCHASE continues the one left by the last
	 * init.
	 */
	private static WalletTransInfo currentTrans;
	
	private final String tag = WalletServiceImpl.class.getSimpleName();
	
	public WalletServiceImpl(Context context, TradeListener listener) {
		super(context, listener);
	}
	
	/**
	 * Returns the shared walletCardInfo or throws. Only the no-application check surfaces code
	 * 3003. The 3003 for a failed read is thrown inside the try, so it is rethrown as 3004, as is
	 * a response too short for the substrings.
	 */
	public WalletCardInfo readCardInfo() {
		if (!etCardFlag) {
			throw new CodedRuntimeException(5, 3003, "未选择应用!");
		}
		try {
			response = apduDao.readBinary(0x15);
			if (!response.isOkey()) {
				throw new CodedRuntimeException(5, 3003, "读应用信息失败!");
			}
			// The response is hex, two characters per byte: the issuer code at 0–4 is 2 bytes, the
			// application serial at 24–40 is 8 bytes, and purse limit at 66–74 needs at least 74
			// characters. The card serial number is not set here, so the value already held is
			// kept.
			walletCardInfo.setIssCode(response.getRespone().substring(0, 4));
			walletCardInfo.setAreaCode(response.getRespone().substring(4, 8));
			walletCardInfo.setIndustryCode(response.getRespone().substring(8, 12));
			walletCardInfo.setRfu(response.getRespone().substring(12, 16));
			walletCardInfo.setAppTypeId(response.getRespone().substring(16, 18));
			walletCardInfo.setAppVersion(response.getRespone().substring(18, 20));
			walletCardInfo.setExchangeId(response.getRespone().substring(20, 24));
			walletCardInfo.setAppSN(response.getRespone().substring(24, 40));
			walletCardInfo.setEnableTime(response.getRespone().substring(40, 48));
			walletCardInfo.setExpirationTime(response.getRespone().substring(48, 56));
			walletCardInfo.setMainCardType(response.getRespone().substring(56, 58));
			walletCardInfo.setSubCardType(response.getRespone().substring(58, 60));
			walletCardInfo.setScopeCode(response.getRespone().substring(60, 64));
			walletCardInfo.setVarietyId(response.getRespone().substring(64, 66));
			walletCardInfo.setPurseLimit(response.getRespone().substring(66, 74));
			return walletCardInfo;
		} catch (Exception e1) {
			throw new CodedRuntimeException(5, 3004, "获取帐户信息异常!");
		}
	}
	
	
	@Override
	public void notifyWalletResult(WalletTransInfo pendingTrans, WalletListener walletListener){
		try {
			TradeType tradeType = pendingTrans.getTransType();
			TransRecord transRecord = null;
			switch (tradeType) {
			case EP_INIT_PURCHASE:
				busy = true;
				currentTrans = new WalletTransInfo();
				// Copied before readCardInfo refreshes walletCardInfo, which leaves the serial
				// number untouched.
				currentTrans.setCardSerialNo(walletCardInfo.getCardSerialNo());
				currentTrans.setTransType(TradeType.EP_INIT_PURCHASE);
				if (termConfig != null) {
					currentTrans.setMchtId(termConfig.getMchtId());
					currentTrans.setTermId(termConfig.getTermId());
					currentTrans.setTraceNo(termConfig.getTraceId());
				}
				walletCardInfo = readCardInfo();
				if(walletCardInfo == null){
					walletListener.onWalletFinished(false, "读卡失败!", "", currentTrans);
					break;
				}
				
				currentTrans.setCardId(walletCardInfo.getAppSN());
				currentTrans.setAreaCode(walletCardInfo.getAreaCode());
				currentTrans.setIndustryCode(walletCardInfo.getIndustryCode());
				currentTrans.setMainCardType(walletCardInfo.getMainCardType());
				currentTrans.setSubCardType(walletCardInfo.getSubCardType());
				currentTrans.setScopeCode(walletCardInfo.getScopeCode());
				
				currentTrans.setTransDate(pendingTrans.getTransDate());
				currentTrans.setTransTime(pendingTrans.getTransTime());
				currentTrans.setTransFlag(pendingTrans.getTransFlag());
				currentTrans.setKeyVer(pendingTrans.getKeyVer());
				currentTrans.setTransAmount(pendingTrans.getTransAmount());
				currentTrans.setTerminalNo(pendingTrans.getTerminalNo());
				// Key version, amount and terminal number arrive as hex strings and are sent as
				// bytes, e.g. "0001" becomes the two bytes 0x00 0x01.
				response = apduDao.initializeForPurchase(ISOUtils.hex2byte(pendingTrans.getKeyVer()), ISOUtils.hex2byte(pendingTrans.getTransAmount()), 
						ISOUtils.hex2byte(pendingTrans.getTerminalNo()));
				if (!response.isOkey()) {
					// SW 9401 gets its own insufficient-balance message, while any other status
					// word is shown in brackets.
					if (response.getSW12().equals("9401")) {
						walletListener.onWalletFinished(false, "钱包余额不足本次支付!", "", currentTrans);
					}else{
						walletListener.onWalletFinished(false, "消费初始化失败![" + response.getSW12() + "]", "", currentTrans);
					}
					break;
				}
				// The answer holds a 4-byte balance, a 2-byte transaction counter, a 3-byte
				// overdraft limit and a 1-byte key version that replaces the caller's. Then come 1
				// byte for makeMode and a 4-byte random number. onWalletInit hands these out, and
				// EP_PURCHASE later takes MAC1 and the trace number from its own pendingTrans.
				currentTrans.setBalance(response.getRespone().substring(0, 8));
				currentTrans.setTransCount(response.getRespone().substring(8, 12));
				currentTrans.setOverdraftLimit(response.getRespone().substring(12, 18));
				currentTrans.setKeyVer(response.getRespone().substring(18, 20));
				currentTrans.setMakeMode(response.getRespone().substring(20, 22));
				currentTrans.setRandomNum(response.getRespone().substring(22, 30));
				
				Logger.debug("MPOS", "getTransCount:"+currentTrans.getTransCount());
				
				walletListener.onWalletInit(currentTrans);
				break;
				
				
			// Relies on currentTrans from a preceding init. If it is null, the access fails and
			// the catch below reports a failure with a null transaction.
			case EP_PURCHASE:
				busy = true;
				currentTrans.setTransType(TradeType.EP_PURCHASE);
				currentTrans.setMac1(pendingTrans.getMac1());
				currentTrans.setTraceNo(pendingTrans.getTraceNo());
				Logger.debug("WalletServiceImpl", "扣款开始："+ currentTrans.toString());
				Logger.debug("WalletServiceImpl", "MAC1计算信息：" + currentTrans.calcMacData());
				StringBuffer recordData = new StringBuffer();
				
				// Builds the composite record as hex: five fixed bytes, then terminal number,
				// amount, date, time and MAC1, then zero padding. It is written to the card before
				// the debit.
				recordData.append("09")
								.append("2E")
								.append("00")
								.append("01")
								.append("00")
								.append(currentTrans.getTerminalNo())
								.append(currentTrans.getTransAmount())
								.append(currentTrans.getTransDate())
								.append(currentTrans.getTransTime())
								.append(currentTrans.getMac1()).append("00000000000000000000000000000000000000000000");
				response = apduDao.updateRecord(0x17, 0x09, ISOUtils.hex2byte(recordData.toString()));
				 
				if (!response.isOkey()) {
					walletListener.onWalletFinished(false, "更新复合交易失败![" + response.getSW12() + "]", currentTrans.getTraceNo(), currentTrans);
					break;
				}
				// Reversal data and flag are stored before the debit, so a debit cut off by card
				// removal still leaves a record for EP_REVERSAL to fetch.
				if(!saveReversalInfo(currentTrans, walletListener)){
					walletListener.onWalletFinished(false, "保存冲正数据失败!", currentTrans.getTraceNo(), currentTrans);
					break;
				}else{
					// The first argument is the fixed 4-byte hex "00000001". Spaces are stripped
					// from date, time and MAC1 before hex conversion.
					response = apduDao.debitForPurchase(ISOUtils.hex2byte("00000001".replace(" ", "")), 
							ISOUtils.hex2byte(currentTrans.getTransDate().replace(" ", "")), 
									ISOUtils.hex2byte(currentTrans.getTransTime().replace(" ", "")), 
											ISOUtils.hex2byte(currentTrans.getMac1().replace(" ", "")));
					if(!response.isOkey()){
						// SW 6200 hands over to card-removal handling instead of failing at once.
						if(response.getSW12().equals("6200")){
							Logger.debug(tag, "防拔处理中,卡片序号 :" + currentTrans.getCardSerialNo());
							handleCardRemoval(currentTrans, walletListener);
						}else{
							walletListener.onWalletFinished(false, "扣款失败![" + response.getSW12() + "]", currentTrans.getTraceNo(), currentTrans);
						}
					}else{
						// TAC is the first 4 bytes and MAC2 the next 4. The record is marked "01"
						// and saved again, so the stored data carries the TAC.
						currentTrans.setTac(response.getRespone().substring(0, 8));
						currentTrans.setMac2(response.getRespone().substring(8, 16));
						Logger.debug("WalletServiceImpl", "扣款成功："+ currentTrans.toString());
						currentTrans.setAshRecordFlag("01");
						saveReversalData(currentTrans);
						walletListener.onWalletFinished(true, "扣款成功!", currentTrans.getTraceNo(), currentTrans);
					}
				}
				break;
				
			// Needs no earlier step. Unlike the purchase, it leaves busy alone and reports
			// failures through onException.
			case EP_BALANCE:
				currentTrans = new WalletTransInfo();
				currentTrans.setTransType(TradeType.EP_BALANCE);
				walletCardInfo = readCardInfo();
				if(walletCardInfo == null){
					walletListener.onException(new Exception("读卡失败!"));
					break;
				}
				currentTrans.setCardId(walletCardInfo.getAppSN());
				currentTrans.setAreaCode(walletCardInfo.getAreaCode());
				currentTrans.setIndustryCode(walletCardInfo.getIndustryCode());
				currentTrans.setMainCardType(walletCardInfo.getMainCardType());
				currentTrans.setSubCardType(walletCardInfo.getSubCardType());
				currentTrans.setScopeCode(walletCardInfo.getScopeCode());
				response = apduDao.getBalance();
				if (!response.isOkey()) {
					walletListener.onException(new Exception("查余额失败![" + response.getSW12() + "]"));
					break;
				}
				currentTrans.setBalance(response.getRespone().substring(0, 8));
				Logger.debug("WalletServiceImpl",  "余额查询：" + currentTrans.toString());
				walletListener.onWalletFinished(true, "余额查询成功!", null, currentTrans);
				break;
				
				
			// Reads card info, selects file 0018 and verifies the PIN before the records can be
			// read.
			case EP_QUERY:
				currentTrans = new WalletTransInfo();
				currentTrans.setTransType(TradeType.EP_QUERY);
				walletCardInfo = readCardInfo();
				if(walletCardInfo == null){
					walletListener.onException(new Exception("读卡失败!"));
					break;
				}
				currentTrans.setCardId(walletCardInfo.getAppSN());
				currentTrans.setAreaCode(walletCardInfo.getAreaCode());
				currentTrans.setIndustryCode(walletCardInfo.getIndustryCode());
				currentTrans.setMainCardType(walletCardInfo.getMainCardType());
				currentTrans.setSubCardType(walletCardInfo.getSubCardType());
				currentTrans.setScopeCode(walletCardInfo.getScopeCode());
				currentTrans.setEnableTime(walletCardInfo.getEnableTime());
				currentTrans.setExpirationTime(walletCardInfo.getExpirationTime());
				currentTrans.setPurseLimit(walletCardInfo.getPurseLimit());
				
				response = apduDao.selectFile(ISOUtils.hex2byte("0018"));
				if (!response.isOkey()) {
					walletListener.onException(new Exception("未找到记录![" + response.getSW12() + "]"));
					break;
				}
				response = apduDao.verifyPin(ISOUtils.hex2byte("123456"));
				if (!response.isOkey()) {
					walletListener.onException(new Exception("密码验证失败![" + response.getSW12() + "]"));
					break;
				}
				List<TransRecord> trans = new ArrayList<>();
				// Records 1 to 10 are read in order, and the first failed read ends the loop. With
				// no readable record, an empty list is still reported as success.
				for (int i = 1; i <= 10; i++) {
					response = apduDao.readRecord(0, i);
					if (!response.isOkey()) {
						break;
					}

					transRecord = new TransRecord();
					transRecord.setCardType("1");
					// Record layout in hex characters: counter 0–4, overdraft 4–10, authorised
					// amount 10–18, type 18–20, terminal number 20–32, date 32–40, time 40–46.
					transRecord.setTransCount(response.getRespone().substring(0, 4));
					transRecord.setOverdraftLimit(response.getRespone().substring(4, 10));
					transRecord.setAuthAmt(response.getRespone().substring(10, 18));
					transRecord.setTransType(response.getRespone().substring(18, 20));
					transRecord.setTerminalNo(response.getRespone().substring(20, 32));
					transRecord.setTransDate(response.getRespone().substring(32, 40));
					transRecord.setTransTime(response.getRespone().substring(40, 46));
					
					
					trans.add(transRecord);
					
					// The record is added before this check, so the first one whose terminal
					// number is not numeric is kept and then ends the scan.
					if(!ByteUtil.isNumeric(transRecord.getTerminalNo())){
						break;
					}
				}
				currentTrans.setTransRecords(trans);
				walletListener.onWalletFinished(true, "卡片流水查询成功!", null, currentTrans);
				break;
				
				
			// A fresh currentTrans is built from the terminal config, but on success the stored
			// reversal record is reported instead, marked "02" with the fixed trace "000001".
			// currentTrans is returned only when nothing was stored.
			case EP_REVERSAL:
				busy = true;
				currentTrans = new WalletTransInfo();
				currentTrans.setTransType(TradeType.EP_REVERSAL);
				if(termConfig != null){
					currentTrans.setMchtId(termConfig.getMchtId());
					currentTrans.setTermId(termConfig.getTermId());
					currentTrans.setTraceNo(termConfig.getTraceId());
				}
				
				WalletTransInfo reversalTrans = (WalletTransInfo) getReversalData(WalletTransInfo.class);
				if(reversalTrans != null){
					reversalTrans.setTransType(TradeType.EP_REVERSAL);
					reversalTrans.setAshRecordFlag("02");
					walletListener.onWalletFinished(true, "灰记录交易上送!", "000001", reversalTrans);
				}else{
					walletListener.onWalletFinished(false, "灰记录交易获取失败!", "", currentTrans);
				}
				break;
				
				
			default:
				walletListener.onWalletFinished(false, "未知交易类型!", null, currentTrans);
				break;
			}
		} catch (Exception e) {
			// Catches every exception from the branches, including readCardInfo's coded errors,
			// and passes on its message. currentTrans may be null or left from an earlier
			// transaction.
			walletListener.onWalletFinished(false, e.getMessage(), null, currentTrans);
		}
	}
	
	
	
	/**
	 * Persists in two stages: first the transaction data, then a ReversalInfo flag for its trade
	 * type with card type QETCARD. Either failure notifies the listener here and returns false,
	 * and true comes only when both succeed.
	 */
	public boolean saveReversalInfo(WalletTransInfo currentTrans, WalletListener walletListener){
		
		if (!saveReversalData(currentTrans)) {
			walletListener.onWalletFinished(false, "保存冲正数据失败!", currentTrans.getTraceNo(), currentTrans);
			return false;
		} else {
			ReversalInfo reversalInfo = new ReversalInfo();
			reversalInfo.setTradeType(currentTrans.getTransType());
			reversalInfo.setReversalFlag(true);
			reversalInfo.setCardType(CardType.QETCARD);
			if(!setReversalInfo(reversalInfo)){
				walletListener.onWalletFinished(false, "保存冲正标志失败!", currentTrans.getTraceNo(), currentTrans);
				return false;
			}
			return true;
		}
	}
	
	
	
	
	/**
	 * Shows the prompt on the local display and then blocks up to timeout for a key, returning its
	 * code.
	 */
	private byte loadByte( String prompt, int timeout) {
		localDataDao.showMessage(prompt, timeout);
		return localDataDao.readKey(timeout);
	}
	
	
	/**
	 * Runs after the debit answered 6200. If the user gives up presenting the card, the
	 * transaction is reported as success with flag "02", leaving a grey record. Otherwise the card
	 * is asked for a transaction proof.
	 */
	private void handleCardRemoval(WalletTransInfo currentTrans, WalletListener walletListener){
		if(confirmSameCard(currentTrans)){
			currentTrans.setAshRecordFlag("02");
			walletListener.onWalletFinished(true, "炭记录交易!", currentTrans.getTraceNo(), currentTrans);
		}else{
			Logger.debug("MPOS", "防拔处理处理,getTransCount:" + currentTrans.incTransCount());
			// Passes the hex value from incTransCount. SW 9406 removes the saved reversal for this
			// trade type and asks for a new transaction.
			Response response = apduDao.getTransactionProof((byte) 9, ISOUtils.hex2byte(currentTrans.incTransCount()));
			if (!response.isOkey()) {
				if (response.getSW12().equals("9406")) {
					removeReversal(currentTrans.getTransType());
					walletListener.onWalletFinished(false, "扣款失败,请重新交易!", currentTrans.getTraceNo(), currentTrans);
				}else{
					walletListener.onWalletFinished(false, "扣款失败![" + response.getSW12() + "]", currentTrans.getTraceNo(), currentTrans);
				}
			}else{
				// In this proof answer MAC2 is the first 4 bytes and TAC the next 4.
				currentTrans.setMac2(response.getRespone().substring(0, 8));
				currentTrans.setTac(response.getRespone().substring(8, 16));
				Logger.debug("WalletServiceImpl", "扣款成功："+ currentTrans.toString());
				currentTrans.setAshRecordFlag("01");
				walletListener.onWalletFinished(true, "扣款成功!", currentTrans.getTraceNo(), currentTrans);
			}
		}
	}
	
	
	/**
	 * Shows the prompt on both the listener and the local display until ENTER (13) or ESC (27).
	 * Any other key, or whatever readKey gives on timeout, prompts again. ENTER returns true
	 * (exit) and ESC returns false.
	 */
	private boolean confirmExit(int timeout){
		byte b;
		while (true) {
			String prompt = "        消费\n    是否确认退出?\n如果退出,视为消费失败";
			listener.onMessage(prompt);
			b = loadByte(prompt, timeout);
			// 27 is ESC, 13 is ENTER
			if ((b == 27) || (b == 13)) {
				break;
			}
		}
		if(b == 27){
			return false;
		}else{
			return true;
		}
	}
	
	// Returns true when the user gives up after repeated read failures,
	// false once the original card has been presented again.
	private boolean confirmSameCard(WalletTransInfo currentTrans){
		
		String prompt =  "        消费\n交易异常, 请重新放卡" ;
		// Only the contactless module is polled, with a timeout of 60 on each attempt.
		ModuleType moduleType[] = {ModuleType.COMMON_NCCARD};
		int count = 0;
		while(true){
			listener.onMessage(prompt);
			try {
				getCardType(prompt, moduleType,60);
				// After getCardType, walletCardInfo describes the card just presented. A different
				// serial changes the prompt and retries without raising the failure count.
				if(!walletCardInfo.getCardSerialNo().equals(currentTrans.getCardSerialNo())){
					prompt = "\n    请放原卡...";
					continue;
				}
			} catch (Exception e) {
				prompt =  "        消费\n交易异常, 请重新放卡";
				count++;
				// Only exceptions raise the count. After the fifth, confirmExit asks; ESC resets
				// the count to 0, so five more failures are needed before asking again.
				if(count >= 5){
					if(confirmExit(60)){
						return true;
					}else{
						count = 0;
					}
				}
				continue;
			}
			break;
		}
		return false;
	}
	
	
	
	
}
