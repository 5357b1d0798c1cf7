/*
 * Drives a card terminal through its card reader, swiper, EMV, QPBOC and PIN modules to read cards
 * and start payment transactions. Calls share state through two fields. detectModules sets
 * cardReader, which cancel and swipeCard later close. readSwipe or swipe store the last
 * SwipResult, which getTrack2 and getTrack3 read afterwards, so a swipe must come first. Track
 * data can be encrypted by encryptTrack with a fixed working key. Failures are mostly reported as
 * CodedRuntimeException, while startQuickPass reports its result through a listener.
 */
package com.galvevik.dao.impl;

import android.content.Context;

import com.galvevik.base.BaseDevice;
import com.galvevik.base.DeviceEventWaiter;
import com.galvevik.dao.PaymentDao;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.TradeType;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.QuickTradeListener;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class SwiperDaoImpl extends BaseDevice implements PaymentDao {
	/**
	 * Set by detectModules; cancel and swipeCard call closeCardReader on it, so they rely on
	 * detectModules having run first.
	 */
	private CardReader cardReader = null;

	/**
	 * Holds the last successful read from readSwipe or swipe; getTrack2 and getTrack3 refuse to
	 * run while it is null.
	 */
	private SwipResult swipResult = null;

	public SwiperDaoImpl(Context context, TradeListener listener) {
		super(context, listener);
	}

	/**
	 * 打开读卡器,等待并返回检测到的读卡模块
	 * 
	 * @param requirementModules
	 */
	@Override
	public ModuleType[] detectModules(ModuleType[] requirementModules,
			String promotionMsg, int timeout) {
		this.cardReader = (CardReader) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_CARDREADER);
		DeviceEventWaiter waiter = new DeviceEventWaiter(this);
		this.cardReader.openCardReader(promotionMsg, requirementModules,
				timeout, TimeUnit.SECONDS, waiter);
		try {
			// Blocks until the waiter passed to openCardReader receives an event; the finally
			// clears the screen even if waiting throws.
			waiter.waitForEvent();
		} finally {
			this.clearScreen();
		}
		// The result of checkEvent on the last event decides the outcome: a null result ends the
		// call with null, and anything else is read for the opened readers.
		OpenCardReaderEvent orginOpenCardReaderEvent = (OpenCardReaderEvent) checkEvent(
				(OpenCardReaderEvent) waiter.lastEvent,
				2004);
		if (orginOpenCardReaderEvent == null) {
			return null;
		}
		ModuleType[] openedCardreaderIds = orginOpenCardReaderEvent
				.getOpenedCardReaders();
		if (openedCardreaderIds != null && openedCardreaderIds.length > 0) {// 成功
			// Exactly one opened reader is accepted, and swipeCard relies on this when it reads
			// only element 0. Two or more raise error 2004, and an empty or null list returns
			// null.
			if (openedCardreaderIds.length > 1) {// 如果大于1,则为异常情况
				Logger.info("MPOS",
						"[SwiperDaoImpl]:should return only one type of cardread action!but is "
								+ openedCardreaderIds.length);

				throw new CodedRuntimeException(
						2004,
						"should return only one type of cardread action!but is "
								+ openedCardreaderIds.length);
			}
			return openedCardreaderIds;
		} else {
			Logger.warning("MPOS",
					"[SwiperDaoImpl]:start cardreader,but return is none!may user canceled?");
			return null;
		}
	}

	/**
	 * 取消当前事件
	 */
	@Override
	public void cancel() {
		// Closes the reader opened by detectModules; calling it before detectModules would hit a
		// null cardReader.
		cardReader.closeCardReader();
	}

	@Override
	public SwipResult readSwipe() {
		Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(
				ModuleType.COMMON_SWIPER);

		// Reads tracks 2 and 3 as plain data, with no working key; any result type other than
		// SUCCESS raises error 2004.
		swipResult = swiper.readPlainResult(SwiperReadModel.READ_SECOND_TRACK,
				SwiperReadModel.READ_THIRD_TRACK);

		if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
			throw new CodedRuntimeException(
					2004, "swip failed:"
							+ swipResult.getRsltType());
		}

		return swipResult;
	}

	@Override
	public SwipResult swipe(int workingKeyIndex, int masterIndex) {
		Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(
				ModuleType.COMMON_SWIPER);
		// 磁条卡:masterIndex=0, IC卡:masterIndex=1
		if (masterIndex == 0) {
			// masterIndex 0 reads encrypted tracks 2 and 3. Any other value, not only 1, reads
			// only the IC second track, so track 3 will not be filled on that path.
			swipResult = swiper.readEncryptResult(new SwiperReadModel[] {
					SwiperReadModel.READ_SECOND_TRACK,
					SwiperReadModel.READ_THIRD_TRACK },
					new WorkingKey(workingKeyIndex), "BY_UNIONPAY_MODEL");
		} else {
			swipResult = swiper.readEncryptResult(new SwiperReadModel[] { SwiperReadModel.READ_IC_SECOND_TRACK },
					new WorkingKey(workingKeyIndex), "BY_UNIONPAY_MODEL");
		}

		if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
			throw new CodedRuntimeException(
					2004,
					swipResult.getRsltType() + "");
		}
		return swipResult;

	}

	@Override
	public String getTrack2(Boolean withLength) {
		String txt = null;
		// Fails with 2004 until a swipe has stored a result in the field.
		if (swipResult == null) {
			throw new CodedRuntimeException(
					2004, "请先刷卡!");
		}
		try {
			String track2 = new String(swipResult.getSecondTrackData());
			// The prefix is the byte count without padding: 37 bytes give "37" plus the track
			// before encryption.
			String length = String.format("%d",
					swipResult.getSecondTrackData().length);
			txt = withLength ? encryptTrack(length + track2) : track2;
		} catch (Exception e) {
			throw new CodedRuntimeException(
					2004, " 刷卡失败,请重试!");
		}

		return txt;
	}

	@Override
	public String getTrack3(Boolean withLength) {
		String txt = null;
		if (swipResult == null) {
			throw new CodedRuntimeException(
					2004, "请先刷卡!");
		}
		try {
			// Unlike getTrack2, errors here are swallowed, so a missing track 3 returns null
			// instead of throwing.
			String track3 = new String(swipResult.getThirdTrackData());
			if (track3 != null) {
				// The length is zero-padded to three digits: 5 bytes give "005" ahead of the track
				// text.
				String length = String.format("%03d", swipResult
						.getThirdTrackData().length);
				txt = withLength ? encryptTrack(length + track3) : track3;
			}
		} catch (Exception e) {
		}

		return txt;
	}

	@Override
	public void startEmv(TradeType tradeType,
			String displayMsg, BigDecimal trxAmt, int timeout,
			EmvControllerListener listener) {
		EmvModule emvModule = (EmvModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_EMV);
		// Only the default branch sets a new online PIN config. EMV_LOAD_SALE clears it to null.
		// EMV_AUTH and EMV_IC_BALANCE leave whatever config the module already has.
		switch (tradeType) {
		case EMV_LOAD_SALE:
			Logger.debug("SwiperDaoImpl", "" + tradeType.getName());
			// 联机pin为空
			emvModule.setOnlinePinConfig(null);
			emvModule.getEmvTransController(listener).startEmv(0, 33, trxAmt, true);
			break;
		case EMV_AUTH:
		case EMV_IC_BALANCE:
			// 如果是查询指令的话
			emvModule.getEmvTransController(listener).startEmv(0, 37, null, true);
			break;
		default:
			// 如果是其他指令的话,设置联机PIN
			OnlinePinConfig opc = new OnlinePinConfig();
			opc.setWorkingKey(new WorkingKey(2));
			opc.setPinManageType(PinManageType.MKSK);
			opc.setPinPadding(new byte[] { 'F', 'F', 'F', 'F', 'F', 'F', 'F',
					'F', 'F', 'F' });
			opc.setDisplayContent(displayMsg);
			opc.setTimeout(timeout);
			opc.setInputMaxLen(6);
			opc.setEnterEnabled(true);
			emvModule.setOnlinePinConfig(opc);

			emvModule.getEmvTransController(listener).startEmv( trxAmt,new BigDecimal("0"), true);
			break;
		}

	}

	@Override
	public void startQuickPass(QuickTransInfo info, QuickTradeListener listener) {
		QPBOCModule qpbocModule = (QPBOCModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_QPBOC);
		EmvTransInfo emvInfo = null;
		Logger.warning("SwiperDaoImpl", "startPboc...");

		// An unmatched trade type leaves emvInfo null, and the following switch would then fail on
		// getExecuteRslt.
		switch (info.getTradeType()) {
		case QP_LOAD_REQUEST:
			Logger.debug("SwiperDaoImpl", "圈存中...");
			emvInfo = qpbocModule.startQPBOC(1,
					33, info.getTransAmount(),
					info.getTimeOut(), TimeUnit.SECONDS);

			break;
		case QP_SALE:
			emvInfo = qpbocModule.startQPBOC(info.getTransAmount(),
					info.getTimeOut(), TimeUnit.SECONDS);

			break;
		case QP_AUTH:
		case QP_BALANCE:
			emvInfo = qpbocModule.startQPBOC(1, 0x25,
					info.getTransAmount(), info.getTimeOut(), TimeUnit.SECONDS);

			break;
		default:
			break;
		}
		// Results 0 and 1 succeed as offline, and 3 and 15 succeed as online. 2 is a refusal. Any
		// other code is reported as an error that includes the number, e.g. 7 becomes "交易异常【7】".
		switch (emvInfo.getExecuteRslt()) {
		case 2:
			info.setMessage("交易拒绝!");
			listener.onQuickResult(false, info, null);
			break;
		case 3:
		case 15:
			info.setOffLineFlag(false);
			listener.onQuickResult(true, info, emvInfo);
			break;
		case 0:
		case 1:
			info.setOffLineFlag(true);
			listener.onQuickResult(true, info, emvInfo);
			break;
		default:
			info.setMessage("交易异常【" + emvInfo.getExecuteRslt() + "】");
			listener.onQuickResult(false, info, null);
			break;
		}

	}

	@Override
	public SwipResult swipeCard(String promotionMsg, int timeout) {
		try {
			ModuleType[] hitTypes = detectModules(new ModuleType[] {ModuleType.COMMON_SWIPER }, promotionMsg, timeout);
			// cancelled or no reader opened
			if (hitTypes == null) return null;
			// detectModules returns at most one module, so element 0 is the only one to check.
			switch (hitTypes[0]) {

			case COMMON_SWIPER:
				return readSwipe();
			default:
				throw new CodedRuntimeException(2004, "not support cardreader module:" + hitTypes[0]);
			}

		} finally {
			// Closes the reader whether the read succeeded, threw, or detection returned null.
			cardReader.closeCardReader();
		}
	}

	@Override
	public PinInputEvent inputPin(String promotionMsg, String acctHash,
			int inputMaxLen) {
		// The account hash is required because the PIN is bound to the account through
		// USE_ACCOUNT.
		if (acctHash == null)
			throw new CodedRuntimeException(2005,
					"acctHash should not be null!");
		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);
		// 联机PIN
		return pinInput.startStandardPinInput(new WorkingKey(2),
				PinManageType.MKSK, AccountInputType.USE_ACCOUNT, acctHash, inputMaxLen,
				new byte[] { 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F' },
				true, promotionMsg, 45, TimeUnit.SECONDS);
	}

	@Override
	public String encryptTrack(String origin) {
		// Track encryption uses working key 4, separate from the PIN key index 2.
		int workingKeyIdx = 4;
		// 偏移量
		byte[] offset = new byte[8];
		WorkingKey wordKey = null;
		// Null or empty input fails with 1005 before any module is touched.
		if (origin == null || origin.equals("")) {
			throw new CodedRuntimeException(
					1005,
					"参数输入不能为空!");
		}
		// 明文
		byte[] plainText = null;
		byte[] cryptedText = null;
		String hexText = null;
		wordKey = new WorkingKey(workingKeyIdx);
		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);
		if (pinInput != null) {
			// The digit string is packed as BCD, two digits per byte. With false passed as the
			// padding flag, an odd-length string such as "37..." is padded on the right.
			plainText = ISOUtils.str2bcd(origin, false);
			// ECB mode with an all-zero eight-byte offset; a null ciphertext makes the method
			// return null.
			cryptedText = pinInput.encrypt(wordKey, EncryptType.ECB,
					plainText, offset);
			if (cryptedText == null) {
				return null;
			}
		}
		hexText = ISOUtils.hexString(cryptedText);
		return hexText;
	}

	@Override
	public boolean isSwipeSuccess(SwipResult swipResult) {
		boolean success = false;

		if (swipResult == null) {
			throw new CodedRuntimeException(2004,"请先刷卡!");
		}

		// The check uses only track 2 and never looks at track 3.
		String trackData = new String(swipResult.getSecondTrackData());

		// Only digits and '=' are allowed. For example "123=45" passes, while "12D4" fails at 'D'
		// and returns false at once.
		for (int i = 0; i < trackData.length(); i++) {
			if ((trackData.charAt(i) < '0' || trackData.charAt(i) > '9')
					&& trackData.charAt(i) != '=') {
				Logger.verbose("SwiperDaoImpl","validTrack fale:"+trackData.charAt(i));
				return success;
			}

		}

		success = true;
		return success;
	}

}
