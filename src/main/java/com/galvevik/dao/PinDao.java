package com.galvevik.dao;

import com.newland.mtype.module.common.pin.MacAlgorithm;

/**
 * MAC and key work. Keys are named by an index string and given as a string of key bytes.
 */
public interface PinDao {
	/**
	 * 计算MAC
	 * @param macAlgorithm
	 * @param hexMacData
	 */
	public String calculateMac(MacAlgorithm macAlgorithm, String hexMacData);
	/**
	 * 保存密钥
	 * @param MKEYKIDX
	 * @param keyBytesStr
	 */
	public void saveKey(String MKEYKIDX, String keyBytesStr);
	/**
	 * 读取密钥
	 * @param MKEYKIDX
	 * @param keyBytesStr
	 */
	public void loadKey(String MKEYKIDX, String keyBytesStr);
	/**
	 * 删除密钥
	 * @param MKEYKIDX
	 * @param keyBytesStr
	 */
	public void deleteKey(String MKEYKIDX, String keyBytesStr);
	
}
