/*
 * Runs the terminal side of a chip-card EMV transaction by answering callbacks from the EMV
 * controller and reporting through the TradeListener inherited from BaseMPos. For sale and
 * balance, onRequestOnline writes track 2, PAN and online PIN into the shared tradeResult and
 * answers the controller at once. onEmvFinished then adds the packed ICC data and sends that same
 * uncleared result. For an e-cash load request, onRequestOnline copies card data into
 * quickTransInfo and prompts for a PIN, and finishQuickTrans records a reversal before reporting.
 * The host reply is fed back later through submitIssuerResponse, which needs the controller saved
 * by onRequestOnline.
 */
package com.galvevik.emv;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.model.Amount;
import com.galvevik.model.CardType;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TradeType;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides emvController, the callbacks read and overwrite the inherited tradeResult and
 * quickTransInfo, so what one callback stores is what the next one sees.
 */
public class EmvTradeHandle extends BaseMPos implements EmvControllerListener {
	/**
	 * When true, the track2 data is prefixed with its length and encrypted;
	 * otherwise the separator 'D' is replaced by '='.
	 */
	private boolean lengthPrefixed;
	/**
	 * Stays null until onRequestOnline stores the controller, and submitIssuerResponse
	 * dereferences it, so the host reply can only be submitted after an online request has
	 * arrived.
	 */
	private EmvTransController emvController=null;
	/**
	 * Tag numbers whose values setExternalInfoPackage packs into the field 55 / IC card data
	 * string; static, so every instance shares the one list filled below.
	 */
	private static List emvTags = new ArrayList();
	static {
		emvTags.add(0x9F26);
		emvTags.add(0x9F27);
		emvTags.add(0x9F10);
		emvTags.add(0x9F37);
		emvTags.add(0x9F36);
		emvTags.add(0x95);
		emvTags.add(0x9A);
		emvTags.add(0x9C);
		emvTags.add(0x9F02);
		emvTags.add(0x5F2A);
		emvTags.add(0x9F1A);
		emvTags.add(0x82);
		emvTags.add(0x9F03);
		emvTags.add(0x9F33);
		emvTags.add(0x9F34);
		emvTags.add(0x9F35);
		emvTags.add(0x9F1E);
		emvTags.add(0x9F41);
		emvTags.add(0x9F09);
	}
	
	/**
	 * lengthPrefixed is fixed for the instance and decides how every track 2 built by this handler
	 * is encoded.
	 */
	public EmvTradeHandle(Context context, boolean lengthPrefixed, TradeListener listener) {
		super(context,listener);

		this.lengthPrefixed = lengthPrefixed;
		this.listener = listener;
	}

	/**
	 * On complete from MPOS. IC Card
	 */
	@Override
	public void onEmvFinished(boolean approved, EmvTransInfo emvTransInfo) {
		Logger.debug("EmvTradeHandle", "MPOS完成 EMV交易返回："+approved);
		
		// Matters for the approved branches only; the declined branch clears tradeResult and
		// showTradeFailure sets card type 0 again.
		tradeResult.setCardType("0");
		
		if (approved) {
			switch(quickTransInfo.getTradeType()) {
				// Sale and balance do not clear tradeResult, so the track 2, PAN, online PIN and
				// input mode stored by onRequestOnline go out together with the fields added here.
				case EMV_SALE:
				case EMV_BALANCE:
					tradeResult.setState((short)0);
					tradeResult.setErrDesc("交易成功");
					tradeResult.setMchtId(termConfig.getMchtId());
					tradeResult.setTermId(termConfig.getTermId());
					tradeResult.setTraceId(termConfig.getTraceId());
					tradeResult.setTransDate(Helpers.getDateString());
					tradeResult.setTransTime(Helpers.getTimeString());
					// The listed tags are packed into bytes and hex-encoded; the same string fills
					// both field 55 and the IC card data.
					String s = ISOUtils.hexString(emvTransInfo.setExternalInfoPackage(emvTags).pack());
					tradeResult.setCardSN(emvTransInfo.getCardSequenceNumber());
					tradeResult.setField55(s);
					tradeResult.setIccardData(s);
					tradeResult.setTransAmt(Helpers.zeroPad12Decimal(emvTransInfo.getAmountAuthorisedNumeric()));
					tradeResult.setTransType(quickTransInfo.getTradeType());
					tradeResult.setTradeDesc("芯片卡消费!");
					
					// Sale and balance report through onTradeResult, while EMV_AUTH below uses
					// onTradeComplete.
					listener.onTradeResult(tradeResult);
					listener.onMessage(" 银联处理中,请稍后...");
					
					localDataDao.showMessage("\n \u94f6\u8054\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...", 180);
					
					break;
				case EMV_LOAD:	
					// Once the card approves the load, the reversal that finishQuickTrans
					// registered for the EMV_LOAD_SALE step is dropped.
					this.removeReversal(TradeType.EMV_LOAD_SALE);
					
					// Cleared so nothing from the load request carries over; every field is
					// re-read from emvTransInfo or termConfig.
					tradeResult.clear();
					tradeResult.setState((short)0);
					tradeResult.setErrDesc("交易成功");
					tradeResult.setMchtId(termConfig.getMchtId());
					tradeResult.setTermId(termConfig.getTermId());
					tradeResult.setTraceId(termConfig.getTraceId());
					tradeResult.setTransDate(Helpers.getDateString());
					tradeResult.setTransTime(Helpers.getTimeString());
					String ss = ISOUtils.hexString(emvTransInfo.setExternalInfoPackage(emvTags).pack());
					tradeResult.setCardSN(emvTransInfo.getCardSequenceNumber());
					tradeResult.setField55(ss);
					tradeResult.setIccardData(ss);
					tradeResult.setPan(emvTransInfo.getCardNo());
					tradeResult.setTrack2(buildTrack2(emvTransInfo));
					tradeResult.setTransType(TradeType.EMV_LOAD);
					tradeResult.setTradeDesc("电子现金圈存完成!");
					tradeResult.setBalance(Amount.calcLoadBal(emvTransInfo.getPbocCardFunds(), Helpers.zeroPad12Decimal(emvTransInfo.getAmountAuthorisedNumeric())));
					tradeResult.setTransAmt(Helpers.zeroPad12Decimal(emvTransInfo.getAmountAuthorisedNumeric()));
					tradeResult.setInputMode("051");
					// The PIN comes from quickTransInfo, where requestPinEntry stored it during
					// the EMV_LOAD_SALE step.
					tradeResult.setEncrypPin(quickTransInfo.getPin());
					
					listener.onTradeResult(tradeResult);
					break;
				case EMV_AUTH:
					tradeResult.setState((short)0);
					tradeResult.setErrDesc("交易成功");
					tradeResult.setMchtId(termConfig.getMchtId());
					tradeResult.setTermId(termConfig.getTermId());
					tradeResult.setTraceId(termConfig.getTraceId());
					tradeResult.setTransDate(Helpers.getDateString());
					tradeResult.setTransTime(Helpers.getTimeString());
					tradeResult.setCardType("0");
					tradeResult.setPan(emvTransInfo.getCardNo());
					tradeResult.setInputMode("051");
					tradeResult.setCardSN(emvTransInfo.getCardSequenceNumber());
					tradeResult.setTransType(TradeType.EMV_AUTH);
					// Auth keeps the earlier tradeResult contents, sends no ICC data, and takes
					// its description from the message held in quickTransInfo.
					tradeResult.setTradeDesc(quickTransInfo.getMessage());
					
					listener.onMessage(" 交易处理中,请稍后...");
					localDataDao.showMessage("\n \u4ea4\u6613\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...", 180);
					
					listener.onTradeComplete(tradeResult);
					break;
				case EMV_IC_BALANCE:
					tradeResult.clear();
					tradeResult.setState((short)0);
					tradeResult.setErrDesc("查询成功");
					tradeResult.setMchtId(termConfig.getMchtId());
					tradeResult.setTermId(termConfig.getTermId());
					tradeResult.setTraceId(termConfig.getTraceId());
					tradeResult.setTransDate(Helpers.getDateString());
					tradeResult.setTransTime(Helpers.getTimeString());
					tradeResult.setCardType("0");
					tradeResult.setPan(emvTransInfo.getCardNo());
					tradeResult.setInputMode("051");
					tradeResult.setCardSN(emvTransInfo.getCardSequenceNumber());
					// The balance is the card's e-cash funds as read, with no amount applied,
					// unlike the load branch's calcLoadBal.
					tradeResult.setBalance(emvTransInfo.getPbocCardFunds());
					tradeResult.setTransType(TradeType.EMV_IC_BALANCE);
					tradeResult.setTradeDesc("电子现金余额查询!");
					
					listener.onTradeResult(tradeResult);
					break;
				// Any other approved type, EMV_LOAD_SALE included, produces no report here.
				default:
					break;
			}
		} else {
			tradeResult.clear();
			// This state 0 is overwritten with -1 by showTradeFailure; clearing and refilling the
			// header first means the failure report carries merchant, terminal, trace, date and
			// time only.
			tradeResult.setState((short)0);
			tradeResult.setMchtId(termConfig.getMchtId());
			tradeResult.setTermId(termConfig.getTermId());
			tradeResult.setTraceId(termConfig.getTraceId());
			tradeResult.setTransDate(Helpers.getDateString());
			tradeResult.setTransTime(Helpers.getTimeString());
			
			switch(quickTransInfo.getTradeType()) {
				case EMV_LOAD:
					// A declined load gets a card-write authorisation failure text; every other
					// type gets the cancelled text.
					showTradeFailure(quickTransInfo.getTradeType(), "写卡授权失败");
					break;
				default:
					showTradeFailure(quickTransInfo.getTradeType(), "交易已取消");
					break;
			}
		}
	}
		
	/**
	 * Example: hex "1234D5678F" loses its trailing F to become "1234D5678" (9 digits). With
	 * lengthPrefixed, "91234D5678" is passed to encryptTrack; otherwise the result is "1234=5678".
	 */
	private String buildTrack2(EmvTransInfo emvTransInfo) {
		String track2 = ISOUtils.hexString(emvTransInfo.getTrack_2_eqv_data());
		// A trailing F is dropped; otherwise the string is kept whole.
		if (track2.substring(track2.length() - 1).equals("F")) {
			track2 = track2.substring(0, track2.length() - 1);
		} else {
			track2 = track2.substring(0, track2.length());
		}

		if (lengthPrefixed) {
			// The length is written in decimal with no padding, so a 37-digit track gets prefix
			// "37" and a 9-digit one gets "9".
			String s = String.format("%d", track2.length());
			track2 = cardDetectDao.encryptTrack(s + track2);
		} else {
			track2 = track2.replace("D", "=");
		}
		return track2;
	}
	

	/**
	 * On complete from MPOS.
	 */
	public void onQuickTransResult(boolean success, QuickTransInfo transInfo) {
		// Success is ignored here; only a failure reaches the listener, with the trade type and
		// message from transInfo.
		if (!success) {
			showTradeFailure(transInfo.getTradeType(), transInfo.getMessage());
		}
	}

	/**
	 * On error from MPOS.
	 */
	@Override
	public void onError(EmvTransController controller, Exception error) {
		Logger.debug("EmvTradeHandle", "getTradeType:"+quickTransInfo.getTradeType());
		Logger.debug("EmvTradeHandle", "onError:"+error.getMessage());
		// Reported with state -1 and the current trade type; tradeResult is not cleared, so fields
		// left by earlier callbacks stay in the report.
		tradeResult.setState((short)-1);
		tradeResult.setTransType(quickTransInfo.getTradeType());
		tradeResult.setTradeDesc("芯片卡消费!");
        tradeResult.setErrDesc("已取消了本次交易!");
        listener.onTradeResult(tradeResult);
	}

	/**
	 * On notify fall back from MPOS.
	 */
	@Override
	public void onFallback(EmvTransInfo emvTransInfo) {
		tradeResult.setState((short)-1);
		// Labelled EMV_SALE whatever trade is in progress, with a text asking the user to swipe
		// the card instead.
		tradeResult.setTransType(TradeType.EMV_SALE);
		tradeResult.setTradeDesc("芯片卡消费!");
        tradeResult.setErrDesc("芯片卡交易出错了,请刷卡继续交易...");
        
        listener.onTradeResult(tradeResult);
	}

	@Override
	public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {
		// Kept so submitIssuerResponse can answer this same controller once the host replies to a
		// load request.
		this.emvController=emvTransController;
		Logger.debug("EmvTradeHandle", "\n请求联机中...");
		localDataDao.showMessage("\n \u4ea4\u6613\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...", 180);
		switch (quickTransInfo.getTradeType()) {
		case EMV_SALE:
		case EMV_BALANCE:
			cardDetectDao.swipe(4, 1);
			// Same trimming and encoding as buildTrack2, but the result goes straight into
			// tradeResult for the later onEmvFinished report.
			String track2 = ISOUtils.hexString(emvTransInfo.getTrack_2_eqv_data());
			if (track2.substring(track2.length() - 1).equals("F")) {
				track2 = track2.substring(0, track2.length() - 1);
			} else {
				track2 = track2.substring(0, track2.length());
			}
			if (lengthPrefixed) {
				String s = String.format("%d", track2.length());
				tradeResult.setTrack2(cardDetectDao.encryptTrack(s + track2));
			} else {
				track2 = track2.replace("D", "=");
				tradeResult.setTrack2(track2);
			}
			tradeResult.setCardType("0");
			tradeResult.setPan(emvTransInfo.getCardNo());
			// The online PIN captured during the card session, hex-encoded.
			tradeResult.setEncrypPin(ISOUtils.hexString(emvTransInfo.getOnLinePin()));
			tradeResult.setInputMode("051");

			// The controller receives response code 00 at once, with no host data, so the card
			// side completes without waiting for a host reply.
			SecondIssuanceRequest request = new SecondIssuanceRequest();
			// 需要返回39域
			request.setAuthorisationResponseCode("00");
			emvTransController.secondIssuance(request);
			break;
		case EMV_LOAD_SALE:	
			cardDetectDao.swipe(4, 1);
			// The load request keeps card data in quickTransInfo rather than tradeResult, because
			// finishQuickTrans clears tradeResult and rebuilds it from quickTransInfo.
			String loadTrack2 = ISOUtils.hexString(emvTransInfo.getTrack_2_eqv_data());
			if (loadTrack2.substring(loadTrack2.length() - 1).equals("F")) {
				loadTrack2 = loadTrack2.substring(0, loadTrack2.length() - 1);
			} else {
				loadTrack2 = loadTrack2.substring(0, loadTrack2.length());
			}
			if (lengthPrefixed) {
				String s = String.format("%d", loadTrack2.length());
				quickTransInfo.setTrack2(cardDetectDao.encryptTrack(s + loadTrack2));
			} else {
				loadTrack2 = loadTrack2.replace("D", "=");
				quickTransInfo.setTrack2(loadTrack2);
			}
			quickTransInfo.setCardType("0");
			quickTransInfo.setPan(emvTransInfo.getCardNo());
			quickTransInfo.setInputMode("051");
			
			quickTransInfo.setCardSN(emvTransInfo.getCardSequenceNumber());
			String s = ISOUtils.hexString(emvTransInfo.setExternalInfoPackage(emvTags).pack());
			quickTransInfo.setField55(s);
			quickTransInfo.setAmount(Helpers.zeroPad12Decimal(emvTransInfo.getAmountAuthorisedNumeric()));
			quickTransInfo.setBalance(emvTransInfo.getPbocCardFunds());
			// This date and time are what finishQuickTrans copies into the report and what the
			// reversal's additional field is built from.
			quickTransInfo.setTransDate(Helpers.getDateString());
			quickTransInfo.setTransTime(Helpers.getTimeString());
			quickTransInfo.setMessage("电子现金圈存请求!");
			
			// Blocks for PIN entry and ends in finishQuickTrans. The controller is not answered on
			// this path; that waits for submitIssuerResponse.
			requestPinEntry(statusText, emvTransInfo.getCardNo());
			break;
			
		default:
			// An unsupported type is reported as a failure, and the controller gets no second
			// issuance request.
			this.showTradeFailure(quickTransInfo.getTradeType(), "未知交易类型！");
			break;
		}
	}
	
	/**
	 * Response code is always 00. Each null argument leaves its field of the request unset;
	 * non-null arguments are hex strings decoded to bytes before being set.
	 */
	public void submitIssuerResponse(String issueAuthCode, String issuerAuthData,String script1, String script2)
	{
		SecondIssuanceRequest request = new SecondIssuanceRequest();
		// 需要返回39域
		Logger.debug("EmvTradeHandle", "\n提交MPOS圈存中...");
		request.setAuthorisationResponseCode("00");
		Logger.debug("EmvTradeHandle", "39域:"+request.getAuthorisationResponseCode());
			if(issueAuthCode!=null)
			{
			request.setAuthorisationCode(issueAuthCode);
			Logger.debug("EmvTradeHandle", "0x9F36:"+issueAuthCode);
			}
			if(issuerAuthData!=null){
				byte[]authCodeBuf=ISOUtils.hex2byte(issuerAuthData);
				request.setIssuerAuthenticationData(authCodeBuf);
				Logger.debug("EmvTradeHandle", "0x91:"+ISOUtils.hexString(request.getIssuerAuthenticationData()));
			}
			if(script1!=null){
				byte[]script1Buf=ISOUtils.hex2byte(script1);
				request.setIssuerScriptTemplate1(script1Buf);
				Logger.debug("EmvTradeHandle", "0x71:"+ISOUtils.hexString(request.getIssuerScriptTemplate1()));
			}
			if(script2!=null){
				byte[]script2Buf=ISOUtils.hex2byte(script2);
				request.setIssuerScriptTemplate2(script2Buf);
				Logger.debug("EmvTradeHandle", "0x72:"+ISOUtils.hexString(request.getIssuerScriptTemplate2()));
			}
			// Uses the controller saved by the most recent onRequestOnline.
			emvController.secondIssuance(request);
	}

	@Override
	public void onRequestPinEntry(EmvTransController controller, EmvTransInfo emvTransInfo) {
		// The listener only receives a message; this handler never answers the controller for this
		// event, nor for the two events below.
		listener.onMessage("错误的事件返回，不可能要求密码输入！");
	}
	
	@Override
	public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo emvTransInfo) {
		listener.onMessage("错误的事件返回，不可能要求应用选择！");
	}
	
	@Override
	public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo emvTransInfo) {
		listener.onMessage("错误的事件返回，不可能要求交易确认！");
	}

	/**
	 * Every outcome ends in one finishQuickTrans call: success with the encrypted PIN as hex, or
	 * failure with a message in quickTransInfo.
	 */
	public void requestPinEntry(String currency, String pan) {
		localDataDao.initialize();
		try {
			// A null result is treated as the user cancelling PIN entry.
			PinInputEvent pinInput = cardDetectDao.inputPin(currency, pan, 6);
			localDataDao.initialize();
			if(pinInput == null){
				quickTransInfo.setMessage("密码输入撤销");
				finishQuickTrans(false, quickTransInfo);
			} else {
				String sPIN = ISOUtils.hexString(pinInput.getEncrypPin());
				quickTransInfo.setPin(sPIN);
				finishQuickTrans(true, quickTransInfo);
			}
		} catch (Exception e) {
			// Timeout
			if(e.getMessage() != null && e.getMessage().contains("timeout")){
				// An exception whose message contains "timeout" gets the timeout text; any other
				// exception, including one with a null message, gets the cancel text.
				quickTransInfo.setMessage("等待输入密码超时！");
				finishQuickTrans(false, quickTransInfo);
			} else {
				quickTransInfo.setMessage("已取消了本次交易!");
				finishQuickTrans(false, quickTransInfo);
			}
		}
	}
	
	/**
	 * The quickTransInfo parameter shadows the inherited field, and requestPinEntry passes that
	 * field itself. tradeResult is cleared and rebuilt from it, so anything earlier callbacks
	 * stored there is dropped.
	 */
	public void finishQuickTrans(boolean result, QuickTransInfo quickTransInfo) {
		tradeResult.clear();
		tradeResult.setMchtId(quickTransInfo.getMchtId());
		tradeResult.setTermId(quickTransInfo.getTermId());
		tradeResult.setTraceId(quickTransInfo.getTraceId());
		tradeResult.setTransDate(quickTransInfo.getTransDate());
		tradeResult.setTransTime(quickTransInfo.getTransTime());
		
		if (result) {
			tradeResult.setErrDesc("交易成功!");
			tradeResult.setTradeDesc(quickTransInfo.getMessage());
			tradeResult.setState((short)0);
			tradeResult.setTransType(quickTransInfo.getTradeType());
			tradeResult.setTransAmt(quickTransInfo.getAmount());
			tradeResult.setCardType(quickTransInfo.getCardType());
			tradeResult.setInputMode(quickTransInfo.getInputMode());
			tradeResult.setPan(quickTransInfo.getPan());
			tradeResult.setEncrypPin(quickTransInfo.getPin());
			tradeResult.setCardSN(quickTransInfo.getCardSN());
			tradeResult.setTrack2(quickTransInfo.getTrack2());
			tradeResult.setField55(quickTransInfo.getField55());
			tradeResult.setIccardData(quickTransInfo.getField55());
			
			switch(quickTransInfo.getTradeType()) {
				// busy is set on entry and stays set on every path. onTradeComplete is called only
				// when the reversal is both registered and saved; either failure ends in
				// showTradeFailure instead.
				case EMV_LOAD_SALE:
					// Set to hold on processing.
					busy = true;
					// Set reversal
					ReversalInfo reversalInfo = new ReversalInfo();
					reversalInfo.setTradeType(TradeType.EMV_LOAD_SALE);
					reversalInfo.setReversalFlag(true);
					reversalInfo.setCardType(CardType.PBOC);
					if (setReversalInfo(reversalInfo)) {
						Logger.debug("QuickTradeHandle", "冲正信息处理中...");
						// Save reversal data
						if (saveReversalData(quickTransInfo)) {
							listener.onTradeComplete(tradeResult);
							
							listener.onMessage(" 银联处理中,请稍后...");
							localDataDao.showMessage("\n \u94f6\u8054\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...", 180);
						} else {
							Logger.debug("MPOS", "setReversal:冲正数据处理失败!");
							this.showTradeFailure(quickTransInfo.getTradeType(), "冲正数据处理失败!");
						}
					} else {
						Logger.debug("MPOS", "setReversal:冲正设置失败!");
						this.showTradeFailure(quickTransInfo.getTradeType(), "冲正设置失败!");
					}
					break;
				case EMV_REVERSAL:
					// Built as traceId, then characters 4 to 7 of the date string, then time,
					// merchant ID and terminal ID; the date must be at least 8 characters long or
					// substring throws.
					tradeResult.setAddField((new StringBuilder(String.valueOf(quickTransInfo.getTraceId()))).append(quickTransInfo.getTransDate().substring(4, 8)).append(quickTransInfo.getTransTime())
							.append(quickTransInfo.getMchtId()).append(quickTransInfo.getTermId()).toString());
					
					listener.onTradeResult(tradeResult);
					listener.onMessage(" 冲正处理中,请稍后...");
					
					localDataDao.showMessage("\n \u51b2\u6b63\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...", 180);
					break;
				// Reported the same way as the default branch.
				case EMV_BALANCE:
					
					listener.onTradeResult(tradeResult);
					listener.onMessage(" 银联处理中,请稍后...");
					
					localDataDao.showMessage("\n \u94f6\u8054\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...", 180);
					break;
				default:
					
					listener.onTradeResult(tradeResult);
					listener.onMessage(" 银联处理中,请稍后...");
					
					localDataDao.showMessage("\n \u94f6\u8054\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...", 180);
					break;
			}
		} else {
			this.showTradeFailure(quickTransInfo.getTradeType(), quickTransInfo.getMessage());
		}
	}
	
	/**
	 * tradeResult is not cleared here, so fields set earlier stay in the failure report; a caller
	 * that needs a clean report clears it first, as the decline branch of onEmvFinished does.
	 */
	private void showTradeFailure(TradeType tradeType, String errDesc) {
		tradeResult.setState((short)-1);
		tradeResult.setTransType(tradeType);
		tradeResult.setTradeDesc(errDesc);
        tradeResult.setErrDesc("交易失败");
        tradeResult.setCardType("0");
        
        listener.onTradeResult(tradeResult);	
	}
}
