package com.galvevik.dao;

import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.quickpass.QPCardType;
import com.newland.mtype.module.common.quickpass.QPResult;

/**
 * @描述:IC卡交易，设置卡槽
 */
public interface CardDao {
	/**
	 * 非接卡上电
	 * @param qpCardType
	 * @param timeout
	 * @return QPResult
	 */
	public QPResult powerOnQuickPass(QPCardType qpCardType, int timeout);
	
	/**
	 * IC卡上电. The slot type describes the card in that slot.
	 */
	public byte[] powerOnIcCard(ICCardSlot slot, ICCardType slotType);
	
	/**
	 * 非接卡下电
	 */
	public void powerOffQuickPass(int timeout);
}
