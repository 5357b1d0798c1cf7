/*
 * Handles the result of a contactless card transaction and turns it into a trade result for the
 * listener. onQuickResult picks a path by trade type. Most paths first call fillTransInfo, which
 * copies card data from EmvTransInfo into QuickTransInfo and builds the field 55 TLV through
 * buildTlvPackage. Each path then fills the shared tradeResult inherited from BaseMPos and reports
 * it through onTradeResult or onTradeComplete. An online sale goes through prepareOnlineSale and
 * then processPinEntry. An offline sale stores reversal data before it is sent.
 */
package com.galvevik.emv;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.model.CardType;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TradeType;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.QuickTradeListener;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 联机交易监听.
 */
public class QuickTradeHandle extends BaseMPos implements QuickTradeListener {

	/**
	 * Chooses whether cardDetectDao encrypts track 2 in prepareOnlineSale and queryBalance. It is
	 * also copied onto QuickTransInfo for load, reversal and offline sale, and sendTrade reads it
	 * back through isEncryptTrack.
	 */
	private boolean encryptFlag;

	/**
	 * Each entry is the decimal value of the hex tag in its trailing comment, e.g. 0x9F26 =
	 * 159*256+38 = 40742. The order matches the order in which buildTlvPackage appends tags.
	 */
	private static List tagIds = new ArrayList();

	/**
	 * 构造方法.
	 * 
	 * @param context
	 * @param encryptFlag
	 * @param listener
	 */
	public QuickTradeHandle(Context context, boolean encryptFlag,
			TradeListener listener) {
		super(context, listener);
		this.encryptFlag = encryptFlag;
		this.listener = listener;
	}

	static {
		tagIds.add(new Integer(40742)); // 9f26
		tagIds.add(new Integer(40743)); // 9f27
		tagIds.add(new Integer(40720)); // 9f10
		tagIds.add(new Integer(40759)); // 9f37
		tagIds.add(new Integer(40758)); // 9f36
		tagIds.add(new Integer(149));// 95
		tagIds.add(new Integer(154)); // 9a
		tagIds.add(new Integer(156));// 9c
		tagIds.add(new Integer(40706));// 9f02
		tagIds.add(new Integer(24362)); // 5f2a
		tagIds.add(new Integer(40730));// 9f1a
		tagIds.add(new Integer(130));// 82
		tagIds.add(new Integer(40707));// 9f03
		tagIds.add(new Integer(40755));// 9f33
		tagIds.add(new Integer(40756));// 9f34
		tagIds.add(new Integer(40757));// 9f35
		tagIds.add(new Integer(40734));// 9f1e
		tagIds.add(new Integer(40769));// 9f41
		tagIds.add(new Integer(40713));// 9f09
	}

	/**
	 * Holds the same nineteen tags as tagIds plus 138 (8A). This is the tag set buildTlvPackage
	 * writes when includeTag138 is true.
	 */
	private static List pendingTags = new ArrayList();

	static {
		pendingTags.add(new Integer(40742)); // 9f26
		pendingTags.add(new Integer(40743)); // 9f27
		pendingTags.add(new Integer(40720)); // 9f10
		pendingTags.add(new Integer(40759)); // 9f37
		pendingTags.add(new Integer(40758)); // 9f36
		pendingTags.add(new Integer(149));// 95
		pendingTags.add(new Integer(154)); // 9a
		pendingTags.add(new Integer(156));// 9c
		pendingTags.add(new Integer(40706));// 9f02
		pendingTags.add(new Integer(24362)); // 5f2a
		pendingTags.add(new Integer(40730));// 9f1a
		pendingTags.add(new Integer(130));// 82
		pendingTags.add(new Integer(40707));// 9f03
		pendingTags.add(new Integer(40755));// 9f33
		pendingTags.add(new Integer(40756));// 9f34
		pendingTags.add(new Integer(40757));// 9f35
		pendingTags.add(new Integer(40734));// 9f1e
		pendingTags.add(new Integer(40769));// 9f41
		pendingTags.add(new Integer(40713));// 9f09
		pendingTags.add(new Integer(138)); // 8a
	}

	/**
	 * Runs once the card step ends and sends each trade type to its own path. For QP_AUTH the
	 * result is finished with onTradeComplete. For QP_SALE online the result comes later from
	 * processPinEntry. The other paths report through onTradeResult.
	 */
	@Override
	public void onQuickResult(boolean success, QuickTransInfo quickTransInfo,
			EmvTransInfo emvTransInfo) {
		// quickTransInfo and its trade type must be non-null. They are dereferenced here, before
		// the try, so a null throws a NullPointerException rather than a CodedRuntimeException.
		Logger.debug("QuickTradeHandle", "onQpbocFinished:" + success
				+ ",交易类型:" + quickTransInfo.getTradeType().getName());

		// Any exception below, including one thrown inside a listener callback, is logged by its
		// message only and replaced by a CodedRuntimeException with a fixed text.
		try {
			if (success) {
				switch (quickTransInfo.getTradeType()) {
				case QP_AUTH:
					this.fillTransInfo(quickTransInfo, emvTransInfo);
					tradeResult.setMchtId(quickTransInfo.getMchtId());
					tradeResult.setTermId(quickTransInfo.getTermId());
					tradeResult.setTraceId(quickTransInfo.getTraceId());
					tradeResult.setTransDate(quickTransInfo.getTransDate());
					tradeResult.setTransTime(quickTransInfo.getTransTime());
					tradeResult.setTransAmt(quickTransInfo.getAmount());
					tradeResult.setBalance(quickTransInfo.getBalance());
					tradeResult.setCardSN(quickTransInfo.getCardSN());
					// Takes the PAN from the part of track 2 before the 'D' separator, e.g.
					// "6212345678901234D2512" gives "6212345678901234". With an empty track 2 it
					// falls back to the PAN set by fillTransInfo.
					if (quickTransInfo.getTrack2().length() > 0) {
						String[] results = quickTransInfo.getTrack2().split("D");
						tradeResult.setPan(results[0]);
					} else {
						tradeResult.setPan(quickTransInfo.getPan());
					}
					tradeResult.setState((short) 0);
					tradeResult.setTradeDesc(quickTransInfo.getMessage());
					tradeResult.setErrDesc("交易成功!");
					tradeResult.setTransType(quickTransInfo.getTradeType());
					tradeResult.setInputMode("052");
					tradeResult.setCardType("0");
					listener.onMessage(" 交易处理中,请稍后...");
					this.localDataDao.showMessage("\n 交易处理中,请稍后...", 180);
					listener.onTradeComplete(tradeResult);
					
					break;
				
				case QP_BALANCE:
					// Only this path clears tradeResult before filling it. The others overwrite
					// just the fields they set, so values from a previous trade can remain on the
					// shared object.
					tradeResult.clear();
					this.fillTransInfo(quickTransInfo, emvTransInfo);
					// 把二磁读到的账号赋给PAN
					if (quickTransInfo.getPan() == null) {
						quickTransInfo.setPan(quickTransInfo.getTrack2().split("D")[0]);
					}
					this.queryBalance(quickTransInfo);
					break;

				// A load request is reported through sendTrade with the encrypt flag attached, so
				// the track is encrypted according to encryptFlag.
				case QP_LOAD_REQUEST:
					this.fillTransInfo(quickTransInfo, emvTransInfo);
					Logger.debug("MPOS", "电子现金圈存:\n" + quickTransInfo.toString());
					quickTransInfo.setMessage("电子现金圈存");
					quickTransInfo.setTradeType(TradeType.QP_LOAD_REQUEST);
					quickTransInfo.setEncryptFlag(this.encryptFlag);
					this.sendTrade(quickTransInfo);
					break;

				// A record query skips track and field 55 handling and passes only the card's
				// record list on.
				case QP_QUERY:
					this.fillTransInfo(quickTransInfo, emvTransInfo);
					showTransRecords(quickTransInfo);
					break;

				case QP_REVERSAL:
					this.fillTransInfo(quickTransInfo, emvTransInfo);
					Logger.debug("MPOS", "闪付冲正处理中:\n" + quickTransInfo.toString());
					quickTransInfo.setMessage("电子现金异常上送");
					quickTransInfo.setTradeType(TradeType.QP_REVERSAL);
					quickTransInfo.setEncryptFlag(this.encryptFlag);
					this.sendTrade(quickTransInfo);
					break;

				case QP_SALE:
					// Offline sale order: store the reversal flag, fill card data, mark the type
					// and flag, save reversal data, then send. A failed save is only reported
					// through onMessage, and the sale is still sent.
					if (quickTransInfo.isOffLine()) {
						// 保存冲正标志!
						ReversalInfo reversalInfo = new ReversalInfo();
						reversalInfo.setTradeType(TradeType.QP_OFFLINE_SALE);
						reversalInfo.setReversalFlag(true);
						reversalInfo.setCardType(CardType.QPBOC);
						if (!setReversalInfo(reversalInfo)) {
							Logger.verbose("MPOS", "setReversal:保存冲正标志失败!");
							listener.onMessage("保存冲正标志失败!");
						}

						// isOffLine() is true here, so the field 55 built inside fillTransInfo
						// includes tag 8A.
						this.fillTransInfo(quickTransInfo, emvTransInfo);
						Logger.verbose("QuickTradeHandle", "电子现金离线消费处理开始...");
						quickTransInfo.setMessage("电子现金离线消费");
						quickTransInfo.setTradeType(TradeType.QP_OFFLINE_SALE);
						quickTransInfo.setEncryptFlag(this.encryptFlag);

						Logger.debug("QuickTradeHandle", "冲正信息处理中...");
						// Runs after the trade type and encrypt flag are set, so the saved data
						// carries QP_OFFLINE_SALE and the flag.
						if (!saveReversalData(quickTransInfo)) {
							Logger.verbose("MPOS", "setReversal:保存冲正数据失败!");
							listener.onMessage("保存冲正信息失败!");
						}

						Logger.debug("QuickTradeHandle", "回调处理中...");
						sendTrade(quickTransInfo);

					} else {
						// 发送联机授权
						this.fillTransInfo(quickTransInfo, emvTransInfo);
						// The online sale result is not sent here. prepareOnlineSale waits for the
						// PIN and reports from processPinEntry.
						this.prepareOnlineSale(quickTransInfo);
					}

					break;

				// A trade type with no case above is reported as a failure with a fixed
				// unknown-type text.
				default:
					showFailure(quickTransInfo.getTradeType(), "未知交易类型");
					break;
				}
			} else {
				// On failure the card's message is passed on, but showFailure ignores it for
				// QP_AUTH.
				showFailure(quickTransInfo.getTradeType(), quickTransInfo.getMessage());
			}
		} catch (Exception ex) {
			Logger.verbose("QuickTradeHandle", "onQpbocFinishedException:" + ex.getMessage());
			throw new CodedRuntimeException("交易完成异常!");
		}
	}

	/**
	 * 填充QuickTransInfo.
	 * 
	 * @param quickTransInfo
	 * @param emvTransInfo
	 * @return
	 */
	private boolean fillTransInfo(QuickTransInfo quickTransInfo, EmvTransInfo emvTransInfo) {
		// Returns false and changes nothing when emvTransInfo is null. In that case quickTransInfo
		// keeps whatever values it already had.
		boolean retVal = false;
		if (emvTransInfo != null) {
			quickTransInfo.setPan(emvTransInfo.getCardNo());
			quickTransInfo.setCardSN(emvTransInfo.getCardSequenceNumber());
			quickTransInfo.setBalance("" + emvTransInfo.getPbocCardFunds());
			// Track 2 is stored as a hex string. The 'D' separator and any trailing 'F' pad are
			// handled later when tradeResult is filled.
			quickTransInfo.setTrack2(this.toHex(emvTransInfo.getTrack_2_eqv_data()));
			// Tag 8A is added only for offline transactions.
			quickTransInfo.setField55(this.toHex(buildTlvPackage(quickTransInfo.isOffLine(), emvTransInfo)));
			quickTransInfo.setAmount(Helpers.zeroPad12Decimal(emvTransInfo.getAmountAuthorisedNumeric()));
			// Date and time come from the terminal clock at this moment, not from the card's 9A
			// value.
			quickTransInfo.setTransDate(Helpers.getDateString());
			quickTransInfo.setTransTime(Helpers.getTimeString());
			retVal = true;
		}

		return retVal;
	}

	/**
	 * 电子现金联机消费, 等待密码输入.
	 * 
	 * @param quickTransInfo
	 */
	private void prepareOnlineSale(QuickTransInfo quickTransInfo) {
		// Uses input mode 051, where the other paths use 052. The trade type is set to
		// QP_ONLINE_SALE both in tradeResult and in the base class field.
		tradeResult.setInputMode("051");
		tradeResult.setState((short) 0);
		tradeResult.setPan(quickTransInfo.getPan());
		tradeResult.setCardSN(quickTransInfo.getCardSN());
		tradeResult.setBalance(Helpers.zeroPad12(quickTransInfo.getBalance()));
		String osString = "";
		String track2 = quickTransInfo.getTrack2();
		// Drops a trailing 'F' pad and turns 'D' into '=', e.g. "6212345678901234D2512F" becomes
		// "6212345678901234=2512". Track 2 must be non-empty, because substring(length-1) on ""
		// throws.
		if (track2.substring(track2.length() - 1).equals("F")) {
			osString = track2.substring(0, track2.length() - 1).replace("D", "=");
		} else {
			osString = track2.substring(0, track2.length()).replace("D", "=");
		}
		if (this.encryptFlag) {
			// The decimal length is prefixed before encryption. A 21-character track is passed as
			// "21" followed by the track.
			String strLen = String.format("%d", osString.length());
			tradeResult.setTrack2(cardDetectDao.encryptTrack(strLen + osString));
		} else {
			osString = osString.replace("D", "=");
			tradeResult.setTrack2(osString);
		}

		String field55 = quickTransInfo.getField55();
		tradeResult.setField55(field55);
		tradeResult.setIccardData(field55);

		tradeResult.setTransType(TradeType.QP_ONLINE_SALE);
		tradeType = TradeType.QP_ONLINE_SALE;

		tradeResult.setTransAmt(quickTransInfo.getAmount());
		tradeResult.setTransDate(quickTransInfo.getTransDate());
		tradeResult.setTransTime(quickTransInfo.getTransTime());
		tradeResult.setMchtId(quickTransInfo.getMchtId());
		tradeResult.setTermId(quickTransInfo.getTermId());
		tradeResult.setTraceId(quickTransInfo.getTraceId());
		tradeResult.setCardType(quickTransInfo.getCardType());

		listener.onMessage("电子现金联机交易，\r\n等待客户输入密码...");
		// Blocks on PIN entry. The message, the transaction amount and the PAN are shown to the
		// customer.
		this.processPinEntry(quickTransInfo.getMessage(), quickTransInfo.getTransAmount(), quickTransInfo.getPan());
	}

	/**
	 * 执行交易流程.
	 * 
	 * @param quickTransInfo
	 */
	private void sendTrade(QuickTransInfo quickTransInfo) {
		// 设置交易结果
		tradeResult.setInputMode("052");
		// Fills tradeResult for load, reversal and offline sale. Encryption follows the flag
		// carried on quickTransInfo rather than this.encryptFlag.
		tradeResult.setState((short) 0);
		tradeResult.setPan(quickTransInfo.getPan());
		tradeResult.setCardSN(quickTransInfo.getCardSN());
		tradeResult.setBalance(Helpers.zeroPad12(quickTransInfo.getBalance()));
		String osString = "";
		// 去除结束符
		String track2 = quickTransInfo.getTrack2();
		// Same trailing-'F' and separator handling as in prepareOnlineSale. An empty track 2
		// throws here, and onQuickResult wraps the error.
		if (track2.substring(track2.length() - 1).equals("F")) {
			osString = track2.substring(0, track2.length() - 1).replace("D", "=");
		} else {
			osString = track2.substring(0, track2.length()).replace("D", "=");
		}
		// Encryption follows the flag on quickTransInfo, which callers set from encryptFlag for
		// load, offline sale and reversal.
		if (quickTransInfo.isEncryptTrack()) {
			String strLen = String.format("%d", osString.length());
			tradeResult.setTrack2(cardDetectDao.encryptTrack(strLen + osString));
		} else {
			osString = osString.replace("D", "=");
			tradeResult.setTrack2(osString);
		}

		String field55 = quickTransInfo.getField55();
		tradeResult.setField55(field55);
		tradeResult.setIccardData(field55);
		tradeResult.setTradeDesc(quickTransInfo.getMessage());
		tradeResult.setErrDesc("交易成功!");
		tradeResult.setTransAmt(quickTransInfo.getAmount());
		tradeResult.setTransDate(quickTransInfo.getTransDate());
		tradeResult.setTransTime(quickTransInfo.getTransTime());
		tradeResult.setMchtId(quickTransInfo.getMchtId());
		tradeResult.setTermId(quickTransInfo.getTermId());
		tradeResult.setTraceId(quickTransInfo.getTraceId());
		tradeResult.setTransType(quickTransInfo.getTradeType());
		tradeResult.setCardType(quickTransInfo.getCardType());

		// Keeps the trade type and balance in base class fields after the result is sent.
		tradeType = quickTransInfo.getTradeType();
		cardBalance = quickTransInfo.getBalance();
		Logger.debug("onQpbocFinished", "balance:" + cardBalance);
		// For a reversal the upload message is shown before the result is delivered. Other types
		// deliver the result first and then show the processing message.
		switch (quickTransInfo.getTradeType()) {
		case QP_REVERSAL:
			listener.onMessage(" 交易上送中,请稍后...");
			this.localDataDao.showMessage("\n 交易上送中,请稍后...", 180);
			this.listener.onTradeResult(tradeResult);
			break;
		default:
			this.listener.onTradeResult(tradeResult);
			listener.onMessage(" 银联处理中,请稍后...");
			this.localDataDao.showMessage("\n 银联处理中,请稍后...", 180);
			break;
		}
	}

	/**
	 * 查询余额.
	 * 
	 * @param quickTransInfo
	 */
	private void queryBalance(QuickTransInfo quickTransInfo) {
		// The balance reply carries no amount. Encryption follows this.encryptFlag because the
		// QP_BALANCE path never sets the flag on quickTransInfo.
		tradeResult.setInputMode("052");
		tradeResult.setState((short) 0);
		tradeResult.setPan(quickTransInfo.getPan());
		tradeResult.setCardSN(quickTransInfo.getCardSN());
		tradeResult.setBalance(Helpers.zeroPad12(quickTransInfo.getBalance()));
		String osString = "";
		String track2 = quickTransInfo.getTrack2();
		if (track2.substring(track2.length() - 1).equals("F")) {
			osString = track2.substring(0, track2.length() - 1).replace("D", "=");
		} else {
			osString = track2.substring(0, track2.length()).replace("D", "=");
		}
		if (this.encryptFlag) {
			String strLen = String.format("%d", osString.length());
			tradeResult.setTrack2(cardDetectDao.encryptTrack(strLen + osString));
		} else {
			osString = osString.replace("D", "=");
			tradeResult.setTrack2(osString);
		}

		String field55 = quickTransInfo.getField55();
		tradeResult.setField55(field55);
		tradeResult.setIccardData(field55);
		tradeResult.setTradeDesc("电子现金余额查询!");
		tradeResult.setErrDesc("查询成功!");
		tradeResult.setTransDate(quickTransInfo.getTransDate());
		tradeResult.setTransTime(quickTransInfo.getTransTime());
		tradeResult.setMchtId(quickTransInfo.getMchtId());
		tradeResult.setTermId(quickTransInfo.getTermId());
		tradeResult.setTraceId(quickTransInfo.getTraceId());
		tradeResult.setTransType(TradeType.QP_BALANCE);
		this.listener.onTradeResult(tradeResult);
	}

	/**
	 * 展示交易记录.
	 * 
	 * @param quickTransInfo
	 *            查询信息
	 */
	public void showTransRecords(QuickTransInfo quickTransInfo) {
		// Public, so it can also be called outside onQuickResult. Whatever type quickTransInfo
		// carries, the transaction type ends as QP_QUERY.
		tradeResult.setState((short) 0);
		tradeResult.setPan(quickTransInfo.getPan());
		tradeResult.setInputMode("052");
		tradeResult.setCardType("0");
		tradeResult.setTransType(quickTransInfo.getTradeType());
		tradeResult.setTradeDesc("交易记录");
		tradeResult.setErrDesc("查询成功!");
		tradeResult.setMchtId(quickTransInfo.getMchtId());
		tradeResult.setTermId(quickTransInfo.getTermId());
		tradeResult.setTraceId(quickTransInfo.getTraceId());
		tradeResult.setTransType(TradeType.QP_QUERY);
		tradeResult.setTransRecords(quickTransInfo.getTransRecords());

		listener.onTradeResult(tradeResult);
	}

	/**
	 * QP_AUTH failures go to onTradeComplete with a fixed retry text, matching the QP_AUTH success
	 * path. All other types go to onTradeResult with the given message. Both set state -1.
	 */
	private void showFailure(TradeType type, String message) {
		switch (type) {
		case QP_AUTH:
			tradeResult.setState((short) -1);
			tradeResult.setTransType(type);
			tradeResult.setErrDesc("交易失败,请重试!");
			tradeResult.setCardType("0");
			listener.onTradeComplete(tradeResult);
			break;
		default:
			tradeResult.setState((short) -1);
			tradeResult.setTransType(type);
			tradeResult.setErrDesc(message);
			tradeResult.setCardType("0");
			listener.onTradeResult(tradeResult);
			break;
		}

	}

	/**
	 * 构建55域所需的TLV打包信息.
	 * 
	 * @param emvTransInfo
	 * @return
	 */
	public byte[] buildTlvPackage(Boolean includeTag138, EmvTransInfo emvTransInfo) {
		// Appends tags in the fixed order also listed in tagIds. If an append throws, the error
		// goes to onMessage and the tags appended so far are still packed. A null includeTag138
		// fails on unboxing inside the try and takes that same route.
		TLVPackage emvPack = ISOUtils.newTlvPackage();
		// The cryptogram information data is a single byte, so it is wrapped in a one-element
		// array.
		byte[] _9F27 = new byte[] { emvTransInfo.getCryptogramInformationData() };
		try {
			emvPack.append(40742, emvTransInfo.getAppCryptogram()); // 9f26
			emvPack.append(40743, _9F27); // 9f27
			emvPack.append(40720, emvTransInfo.getIssuerApplicationData()); // 9f10
			emvPack.append(40759, emvTransInfo.getUnpredictableNumber());// 9f37
			emvPack.append(40758, emvTransInfo.getAppTransactionCounter());// 9f36
			emvPack.append(149, emvTransInfo.getTerminalVerificationResults());// 95
			emvPack.append(154, emvTransInfo.getTransactionDate());
			// 9C is the transaction type as 2-digit BCD without left fill. If the conversion
			// fails, toBcd yields a single zero byte.
			emvPack.append(156, this.toBcd(emvTransInfo.getTransactionType(), 2, false)); // 9C
			emvPack.append(40706, Helpers.zeroPad12Decimal(emvTransInfo.getAmountAuthorisedNumeric())); // 9f02
			emvPack.append(24362, emvTransInfo.getTransactionCurrencyCode());// 5f2a
			emvPack.append(40730, emvTransInfo.getTerminalCountryCode());// 9f1a
			emvPack.append(130, emvTransInfo.getApplicationInterchangeProfile());// 82
			// The card's other amount is used only when it is non-null and at least 6 characters
			// long. Otherwise six zero bytes are written.
			if (emvTransInfo.getAmountOtherNumeric() != null && emvTransInfo.getAmountOtherNumeric().length() >= 6) {
				emvPack.append(40707, emvTransInfo.getAmountOtherNumeric());// 9f03
			} else {
				emvPack.append(40707, new byte[6]);
			}
			emvPack.append(40755, emvTransInfo.getTerminal_capabilities());
			// 9F34 is appended only when a CVM result exists, so field 55 may lack it.
			if (null != emvTransInfo.getCvmRslt()) {
				emvPack.append(40756, emvTransInfo.getCvmRslt());
			}
			emvPack.append(40757, emvTransInfo.getTerminalType());
			// 9F1E holds the hex text of the serial number's bytes, not the raw bytes.
			emvPack.append(40734, this.toHex(emvTransInfo.getInterface_device_serial_number().getBytes()));
			emvPack.append(40769, emvTransInfo.getTransactionSequenceCounter());
			emvPack.append(40713, emvTransInfo.getAppVersionNumberTerminal());// 9f09

			// The 8A value is a fixed two-byte constant.
			if (includeTag138) {// 8a
				byte[] _8A_AUTH = { (byte) 0x59, (byte) 0x31 };
				emvPack.append(138, _8A_AUTH);
			}

		} catch (Exception e) {
			this.listener.onMessage("TLV打包异常:" + e);
		}
		return emvPack.pack();
	}

	/**
	 * 联机消费密码输入.
	 */
	public void processPinEntry(String cashPrompt, BigDecimal amount, String cardNo) {
		// Initialises the local display before the PIN prompt. A null PinInputEvent is treated as
		// a cancelled entry and reported with state -1.
		localDataDao.initialize();
		PinInputEvent pinInput = cardDetectDao.inputPin(cashPrompt, cardNo, 0x06);
		if (pinInput == null) {
			tradeResult.setState((short) -1);
			tradeResult.setTradeDesc("电子现金联机消费");
			tradeResult.setErrDesc("密码输入撤销");
			this.listener.onTradeResult(tradeResult);
		} else {
			// The encrypted PIN block is stored as a hex string, and the processing message is
			// shown only after the result is delivered.
			tradeResult.setEncrypPin(ISOUtils.hexString(pinInput.getEncrypPin()));
			tradeResult.setState((short) 0);
			tradeResult.setTradeDesc("电子现金联机消费");
			tradeResult.setErrDesc("交易成功");
			this.listener.onTradeResult(tradeResult);
			listener.onMessage(" 银联处理中,请稍后...");
			this.localDataDao.showMessage("\n 银联处理中,请稍后...", 180);
		}
	}

	/**
	 * Swallows any conversion error and returns a one-byte zero array, so the caller always gets a
	 * value.
	 */
	private byte[] toBcd(Integer value, int len, boolean fillLeft) {
		byte[] retVal = new byte[1];
		try {
			retVal = ISOUtils.intToBCD(value, len, fillLeft);
		} catch (Exception ex) {
		}

		return retVal;
	}

	/**
	 * Returns "" on any error. An empty track 2 from this makes the substring(length-1) calls that
	 * fill tradeResult throw.
	 */
	private String toHex(byte[] value) {
		String retVal = "";
		try {
			retVal = ISOUtils.hexString(value);
		} catch (Exception ex) {
		}

		return retVal;
	}
}
