package com.galvevik.dao;

import com.newland.mtype.module.common.pin.MacAlgorithm;

/**
 * MAC and key work. Keys are given as hex strings, each with its check value.
 */
public interface PinDao {
	/**
	 * 计算MAC
	 * @param macAlgorithm
	 * @param hexMacData
	 */
	public String calculateMac(MacAlgorithm macAlgorithm, String hexMacData);
	/**
	 * 装载PIN工作密钥
	 * @param key 密钥数据
	 * @param checkValue 校验值
	 */
	public void loadPinKey(String key, String checkValue);
	/**
	 * 装载MAC工作密钥
	 * @param key 密钥数据
	 * @param checkValue 校验值
	 */
	public void loadMacKey(String key, String checkValue);
	/**
	 * 装载磁道加密密钥
	 * @param key 密钥数据
	 * @param checkValue 校验值
	 */
	public void loadTrackKey(String key, String checkValue);
	
}
