/*
 * Runs contactless electronic-cash transactions on a card reader and reports each outcome through
 * a QuickTradeListener. notifyQuickResult builds a QuickTransInfo from the terminal config and
 * dispatches on trade type: balance, sale, load and auth go to cardDetectDao.startQuickPass,
 * reversal replays stored reversal data, and query reads the card directly. The query path needs a
 * fixed call order: selectApp powers the card on and selects the environment, then readCardInfo
 * and readTransRecords each reselect the AID. Each APDU step overwrites the shared cardResponse
 * field.
 */
package com.galvevik.payment.impl;

import android.content.Context;

import com.galvevik.apdu.TlvDecoder;
import com.galvevik.base.BaseMPos;
import com.galvevik.payment.QuickResultCallback;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.error.PosException;
import com.galvevik.model.QuickCardInfo;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.Response;
import com.galvevik.model.TradeType;
import com.galvevik.model.TransRecord;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.QuickTradeListener;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.module.common.quickpass.QPCardType;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickPassImpl extends BaseMPos implements QuickResultCallback {
	/**
	 * Tags fetched one by one with GET DATA in readCardInfo; tags read there but absent from this
	 * list, such as 0x9F08 or 0x0057, only get a value if they appear in the select response or in
	 * a record.
	 */
	protected static final short[] tags = new short[]{ // app info record
			(short) 0x9F79,// 该卡金额
			(short) 0x9F78,// 单笔消费限额
			(short) 0x9F77, // 授权限额
			(short) 0x9F13,// 前笔交易ATC
			(short) 0x9F36,// 当前交易ATC
			(short) 0x9F51, // 交易币种
			(short) 0x9F4F,
			(short) 0x9F4D,
			(short) 0x005A,// 卡号
			(short) 0x5F24, // 卡失效日期
			(short) 0x5F25 // 卡生效日期
	};
	
	/**
	 * Set by loadCardAndRecords to the last card read; nothing else in this class reads it.
	 */
	private QuickCardInfo quickCardInfo = null;
	/**
	 * Rebuilt on each notifyQuickResult call only when termConfig is non-null, so otherwise it
	 * keeps whatever an earlier call left.
	 */
	private QuickTransInfo tradeInfo = null;
	/**
	 * Holds the most recent APDU response; every select, GET DATA and READ RECORD overwrites it,
	 * so it is only meaningful right after the call that set it.
	 */
	private Response cardResponse = new Response();

	public QuickPassImpl(Context context, TradeListener listener) {
		super(context, listener);
	}
	
	/**
	 * Card type "0" and the merchant, terminal and trace ids come from termConfig; the remaining
	 * fields are copied per case from the caller's object. Any exception, including one thrown by
	 * the listener, is logged and rethrown as CodedRuntimeException naming the trade type.
	 */
	@Override
	public void notifyQuickResult(QuickTransInfo quickTransInfo,
			QuickTradeListener quickListener) {
		try {
			if (termConfig != null) {
				this.tradeInfo = new QuickTransInfo();
				this.tradeInfo.setMchtId(termConfig.getMchtId());
				this.tradeInfo.setTermId(termConfig.getTermId());
				this.tradeInfo.setTraceId(termConfig.getTraceId());
				this.tradeInfo.setCardType("0");
			}
			// Every case below writes into tradeInfo, which is only built when termConfig is
			// non-null; without a terminal config these calls throw and surface as the
			// CodedRuntimeException below.
			switch(quickTransInfo.getTradeType()){
				case QP_BALANCE:
					this.tradeInfo.setTradeType(quickTransInfo.getTradeType());
					this.tradeInfo.setTimeOut(quickTransInfo.getTimeOut());
					this.tradeInfo.setTransAmount(quickTransInfo.getTransAmount());
					this.tradeInfo.setMessage("电子现金余额查询");
					cardDetectDao.startQuickPass(this.tradeInfo,quickListener);
					break;
				case QP_QUERY:
					this.tradeInfo.setTradeType(quickTransInfo.getTradeType());
					// The query reports its own card errors through the listener, so failures on
					// this path do not reach the catch below.
					loadCardAndRecords(this.tradeInfo,quickListener);
					break;
				case QP_SALE:
					// busy is set only for sale and reversal; nothing in this class clears it.
					busy = true;
					this.tradeInfo.setTradeType(quickTransInfo.getTradeType());
					this.tradeInfo.setTransAmount(quickTransInfo.getTransAmount());
					this.tradeInfo.setTimeOut(quickTransInfo.getTimeOut());
					this.tradeInfo.setMessage(quickTransInfo.getMessage());
					cardDetectDao.startQuickPass(this.tradeInfo,quickListener);
					break;
				case QP_REVERSAL:	
					busy = true;
					this.tradeInfo.setTradeType(quickTransInfo.getTradeType());
					this.tradeInfo.setMessage("电子现金异常上送");
					reverseQuickPass(this.tradeInfo,quickListener);
					break;
				case QP_LOAD_REQUEST:
					this.tradeInfo.setTradeType(quickTransInfo.getTradeType());
					this.tradeInfo.setTransAmount(quickTransInfo.getTransAmount());
					this.tradeInfo.setTimeOut(quickTransInfo.getTimeOut());
					this.tradeInfo.setMessage("电子现金圈存");
					cardDetectDao.startQuickPass(this.tradeInfo,quickListener);
					break;
				case QP_AUTH:
					this.tradeInfo.setTradeType(quickTransInfo.getTradeType());
					this.tradeInfo.setTimeOut(quickTransInfo.getTimeOut());
					this.tradeInfo.setTransAmount(quickTransInfo.getTransAmount());
					this.tradeInfo.setMessage(quickTransInfo.getMessage());
					cardDetectDao.startQuickPass(this.tradeInfo,quickListener);
					break;
				default:
					// The unknown-type result is reported on the caller's object, not on
					// tradeInfo.
					quickTransInfo.setMessage(PosException.UNKNOWN_TRADE_TYPE);
					quickListener.onQuickResult(false, quickTransInfo, null);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.verbose("MPOS", "startQuickPassException("+quickTransInfo.getTradeType().getName()+"):"+e.getMessage());
			throw new CodedRuntimeException("电子现金交易异常!("+quickTransInfo.getTradeType().getName()+"):"+e.getMessage());
		}
	}
	
	/**
	 * 电子现金冲正处理
	 * 
	 * @param quickTransInfo
	 */
	private void reverseQuickPass(QuickTransInfo quickTransInfo,QuickTradeListener quickListener) {
		Logger.debug("MPOS", "冲正处理中...");
		// A non-null stored reversal record is reported as success, retagged QP_REVERSAL and given
		// the caller's message; with none stored, the caller's object is reported as failed.
		QuickTransInfo transInfo = (QuickTransInfo) getReversalData(QuickTransInfo.class);
		if (transInfo != null) {
			transInfo.setTradeType(TradeType.QP_REVERSAL);
			transInfo.setMessage(quickTransInfo.getMessage());
			quickListener.onQuickResult(true, transInfo, null);
		} else {
			quickTransInfo.setTradeType(quickTransInfo.getTradeType());
			quickTransInfo.setMessage("电子现金上送处理失败");
			quickListener.onQuickResult(false, quickTransInfo, null);
		}
	}
	
	public byte[] selectApp(String appName) {
		try {
			// Power-on failures get their own message, separate from selection failures, so the
			// text shows which stage broke.
			cardReaderDao.powerOnQuickPass(QPCardType.ACARD, 1200);
		} catch (Exception e) {
			throw new CodedRuntimeException("寻卡上电异常！" + e.getMessage());
		}
		try {
			cardResponse = apduDao.selectApplication(appName);
			// A non-OK status is thrown inside the try and so is rewrapped by the catch below,
			// ending with this text appended to the second message.
			if(!cardResponse.isOkey()){
				throw new CodedRuntimeException ("选择应用环境失败!");
			}
			return cardResponse.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedRuntimeException ("选择应用环境异常!"+e.getMessage());
		}
	}
	
	public byte[] selectAid(String aid) {
		try {
			// Both a non-OK status and any reader exception end as the same 选择AID异常 exception,
			// because the inner throw is caught by the outer catch.
			cardResponse = apduDao.selectApplication(aid);
			if(cardResponse.isOkey()){
				return cardResponse.getBytes();
			}else{
				throw new CodedRuntimeException ("选择应用失败!");
			}
			
		} catch (Exception e) {
			throw new CodedRuntimeException ("选择AID异常!");
		}
	}
	
	public QuickCardInfo readCardInfo(String readAid) {
		try {
			byte[] apdu = selectAid(readAid);
			// The select response is parsed first, so tags it carries are available alongside the
			// GET DATA and record results.
			TlvDecoder decoder = new TlvDecoder(apdu);
			for (short tag : tags) {
				cardResponse = apduDao.getData(tag);
				// Tags the card rejects are skipped without error.
				if(cardResponse.isOkey()){
					decoder.parse(cardResponse.getBytes());
				}
			}
			listener.onMessage("已获取应用信息.");
			// Each short file id from 1 to 10 is read from record 1 upward until the first non-OK
			// status or record 10. The loop parses the previous response before reading the next:
			// if records 1-3 are OK and 4 fails, records 1, 2 and 3 are parsed and the check after
			// the loop skips the failure. If all ten succeed, the loop parses 1-9 and that check
			// parses record 10.
			for (int sfi = 1; sfi <= 10; sfi++) {
				cardResponse = apduDao.readRecord(sfi, 1);
				for (int index = 2; cardResponse.isOkey() && index <= 10; index++) {
					decoder.parse(cardResponse.getBytes());
					cardResponse = apduDao.readRecord(sfi, index);
				}
				if (cardResponse.isOkey()) {
					decoder.parse(cardResponse.getBytes());
				}
			}
			listener.onMessage("已读取帐户信息.");
			QuickCardInfo quickCardInfo = new QuickCardInfo();
			// Values come back as hex strings; what a tag found nowhere yields depends on
			// TlvDecoder.
			quickCardInfo.setPan(decoder.getValueHex((short) 0x005A));// 卡号
			quickCardInfo.setVersion(decoder.getValueHex((short) 0x9F08));// 版本号
			quickCardInfo.setEffectDate(decoder.getValueHex((short) 0x5F25));// 卡生效日期
			quickCardInfo.setExpireDate(decoder.getValueHex((short) 0x5F24)); // 卡失效日期
			quickCardInfo.setCurrencyCode(decoder.getValueHex((short) 0x9F51));// 交易币种
			quickCardInfo.setOldTransATC(decoder.getValueHex((short) 0x9F13));// 前笔交易ATC
			quickCardInfo.setTransATC(decoder.getValueHex((short) 0x9F36));// 当前交易ATC
			quickCardInfo.setAmount(decoder.getValueHex((short) 0x9F79));// 该卡金额
			quickCardInfo.setSingleLimitAmt(decoder.getValueHex((short) 0x9F78));// 单笔消费限额
			quickCardInfo.setAuthLimitAmt(decoder.getValueHex((short) 0x9F77));// 授权限额
			quickCardInfo.setTrack2(decoder.getValueHex((short) 0x0057)); // 二磁道数据
			quickCardInfo.setPanSeq(decoder.getValueHex((short) 0x5F34));// 卡序列号
			quickCardInfo.setIssuerCountryCode(decoder.getValueHex((short) 0x5F28));// 发卡行国家代码
			quickCardInfo.setUsageControl(decoder.getValueHex((short) 0x9F07));// 应用用途控制
			quickCardInfo.setCardholderName(decoder.getValueHex((short) 0x5F20));// 持卡人姓名
			quickCardInfo.setServiceCode(decoder.getValueHex((short) 0x5F30));// 服务代码
			return quickCardInfo;
		} catch(Exception e){
			throw new CodedRuntimeException ("读卡信息异常!"+e.getMessage());
		}
	}
	
	public List readTransRecords(String readAid) {
		List transRecordList = new ArrayList();
		try {
			selectAid(readAid);
			for(int recordNo = 1; recordNo <= 10; recordNo++){
				// Unlike readCardInfo, the record file here is fixed at 11, reading records 1 to 10
				// in order until the first non-OK status.
				cardResponse = apduDao.readRecord(11, recordNo);
				if(cardResponse.isOkey()){
					// parseTransRecord returns null for an empty body, so such a record would add
					// null to the list.
					transRecordList.add(parseTransRecord(cardResponse.getBytes()));
				}else{
					break;
				}
			}
			listener.onMessage("读取交易记录成功.");
		} catch(Exception e) {
			e.printStackTrace();
			throw new CodedRuntimeException("读交易记录异常!");
		}
		return transRecordList;
	}
	
	public TransRecord parseTransRecord(byte[] input) {
		TransRecord transRecord = null;
		// The record is read as fixed-width hex, two characters per byte, so it must be at least
		// 45 bytes (90 characters); a shorter one makes substring throw, which surfaces as
		// 解析交易记录异常.
		String hexString = ISOUtils.hexString(input);
		try {
			if(input != null && input.length>0){
				transRecord = new TransRecord();
				transRecord.setCardType("0");
				// The six hex date digits get a "20" prefix to make eight; the fields after it are
				// three bytes of time, two six-byte amounts, two-byte country and currency codes,
				// a twenty-byte merchant name left as hex, a one-byte type and a two-byte counter.
				transRecord.setTransDate("20" + hexString.substring(0, 6));
				transRecord.setTransTime(hexString.substring(6, 12));
				transRecord.setAuthAmt(hexString.substring(12, 24));
				transRecord.setOtherAmt(hexString.substring(24, 36));
				transRecord.setTermCountryCode(hexString.substring(36, 40));
				transRecord.setTransCurrencyCode(hexString.substring(40, 44));
				transRecord.setMchtName(hexString.substring(44, 84));
				transRecord.setTransType(hexString.substring(84, 86));
				transRecord.setTransCount(hexString.substring(86, 90));
			}
		} catch(Exception e) {
			throw new CodedRuntimeException("解析交易记录异常!");
		}
		return transRecord;
	}
	
	public void loadCardAndRecords(QuickTransInfo quickTransInfo,QuickTradeListener quickListener) {
		// 上电
		try {
			// selectApp must run first because it is the only step that powers the card on; the
			// later reads only reselect the AID.
			selectApp("325041592E5359532E4444463031");
			quickCardInfo = readCardInfo("A0000003330101");
			quickTransInfo.setPan(quickCardInfo.getPan());
			quickTransInfo.setVersion(quickCardInfo.getVersion());
			quickTransInfo.setEffectDate(quickCardInfo.getEffectDate());
			quickTransInfo.setExpireDate(quickCardInfo.getExpireDate());
			quickTransInfo.setTransATC(quickCardInfo.getTransATC());
			quickTransInfo.setSingleLimitAmt(quickCardInfo.getSingleLimitAmt());
			quickTransInfo.setAuthLimitAmt(quickCardInfo.getAuthLimitAmt());
			quickTransInfo.setAmount(quickCardInfo.getAmount());
			quickTransInfo.setCardholderName(quickCardInfo.getCardholderName());
			
			quickTransInfo.setTransRecords(readTransRecords("A0000003330101"));
			
			quickListener.onQuickResult(true, quickTransInfo, null);
		} catch (Exception e) {
			e.printStackTrace();
			quickTransInfo.setMessage("读交易记录异常:"+e.getMessage());
			quickListener.onQuickResult(false, quickTransInfo, null);
		}
	}

}
