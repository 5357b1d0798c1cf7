/*
 * Opens a card on the terminal and sends it raw commands. powerOnQuickPass selects the contactless
 * reader and powerOnIcCard selects the contact IC reader, and each one sets the static icMode
 * flag. transceive then sends every later command to whichever reader was powered on last. The
 * slot and card type given to powerOnIcCard are kept in static fields so that transceive can reuse
 * them. Because all three fields are static, every instance shares the same mode and slot, and
 * that includes subclasses such as CommandDaoImpl.
 */
package com.galvevik.dao.impl;

import android.content.Context;

import com.galvevik.base.BaseDevice;
import com.galvevik.dao.CardDao;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.quickpass.QPCardModule;
import com.newland.mtype.module.common.quickpass.QPCardType;
import com.newland.mtype.module.common.quickpass.QPResult;

import java.util.concurrent.TimeUnit;

/**卡片操作类（非接卡与IC卡）
 * */
public class CardDaoImpl extends BaseDevice implements CardDao {
	
	
	/**
	 * Only read by transceive when icMode is true, and powerOnIcCard overwrites this and cardType
	 * before it sets icMode, so transceive never sends with these initial values.
	 */
	private static ICCardSlot slot = ICCardSlot.IC1;
	private static ICCardType cardType = ICCardType.CPUCARD;
	// true时指令发往IC卡，否则发往非接卡
	private static boolean icMode = false;

	public CardDaoImpl(Context context, TradeListener tradeListener) {
		super(context, tradeListener);
	}
	/**非接卡上电*/
	@Override
	public QPResult powerOnQuickPass(QPCardType qPType,int qPTimeOut) {
		// transceive sends to the contactless card until powerOnIcCard switches the mode.
		icMode = false;
		// 可以调用COMMON_NCCARD获取别的卡模块一些功能,刷卡或插卡等
		QPCardModule  cardModule = (QPCardModule) deviceManager
        .getDevice().getStandardModule(ModuleType.COMMON_NCCARD);
		// 执行PowerOn的意思是扫描
		QPResult powerOn = cardModule.powerOn(qPType,qPTimeOut );
		// The scan result comes back from the module unchanged; icMode has already been switched,
		// even if the scan fails.
		return powerOn;
	}
	
	/**
	 * Stores the slot and type before setting icMode, so a transceive call made after this one
	 * goes to the same card. The bytes returned are whatever the IC module's powerOn gives back.
	 */
	@Override
	public byte[] powerOnIcCard(ICCardSlot slot, ICCardType cardType) {
		CardDaoImpl.slot = slot;
		CardDaoImpl.cardType = cardType;
		icMode = true;
		ICCardModule cardModule=(ICCardModule)deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);
		// 执行PowerOn的一些设置动作
		return cardModule.powerOn(CardDaoImpl.slot, CardDaoImpl.cardType);
	}
	
	/**非接卡下电*/
	@Override
	public void powerOffQuickPass(int timeout) {
        ((QPCardModule)deviceManager
				.getDevice().getStandardModule(ModuleType.COMMON_NCCARD)).powerOff(timeout);
	}

	/**
	 * The contactless path waits up to 1200 seconds for a reply. The IC path goes through
	 * transceiveIc with the stored slot and type and waits 30 seconds.
	 */
	public byte[] transceive(byte[] cmd) {
		return !icMode ? (((QPCardModule)deviceManager
				.getDevice().getStandardModule(ModuleType.COMMON_NCCARD)).call(cmd, 1200, TimeUnit.SECONDS))
				: transceiveIc(slot, cardType, cmd);
	}

	/**
	 * Takes the slot and type explicitly rather than reading the static fields, so it can address
	 * a card without changing the mode that transceive follows.
	 */
	public byte[] transceiveIc(ICCardSlot slot, ICCardType cardType, byte[] cmd) {
		return ((ICCardModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD)).call(slot,
				cardType, cmd, 30, TimeUnit.SECONDS);
	}

}
