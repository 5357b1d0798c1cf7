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
	 * 读取QP卡
	 * @param qpCardType
	 * @param amount
	 * @return QPResult
	 */
	public QPResult readQuickPass(QPCardType qpCardType, int amount);
	
	/**
	 * Reads the card in the given slot. The slot type describes the card in that slot.
	 */
	public byte[] readIcCard(ICCardSlot slot, ICCardType slotType);
	
	/**
	 * The meaning of the int slot number is left to the implementation.
	 */
	public void setSlot(int i);
}
