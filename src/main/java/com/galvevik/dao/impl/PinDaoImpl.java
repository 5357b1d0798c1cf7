/*
 * Loads three kinds of working keys (PIN, MAC and track data) into the PIN pad under the inherited
 * mainKeyIndex, and computes MACs. Each load first checks the hex lengths of the key and its check
 * value, then loads the key and compares the first 4 bytes the module returns with the decoded
 * check value. A mismatch throws code 2007 tagged with the key kind. calculateMac always uses
 * working key index 3, the same index loadMacKey loads into.
 */
package com.galvevik.dao.impl;

import android.content.Context;

import com.galvevik.base.BaseDevice;
import com.galvevik.dao.PinDao;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;

import java.util.Arrays;

/**密码键盘操作类
 * */
public class PinDaoImpl extends BaseDevice implements PinDao {

	public PinDaoImpl(Context context, TradeListener tradeListener) {
		super(context, tradeListener);
	}

	/**装载PIN工作密钥
	 *@param keyString 密钥数据
	 *@param checkValue 校验值
	 * */
	@Override
	public void loadPinKey(String keyString, String checkValue) {
		// Length checks run first, so empty or wrongly sized input throws 1005 or 1006 before the
		// device is touched.
		checkKeyLengths(WorkingKeyType.PININPUT, keyString, checkValue);
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		// The integer after mainKeyIndex differs per key type: 2 for PIN, 3 for MAC, 4 for the
		// track key.
		byte[] pinInputReturn = pinInput.loadWorkingKey(WorkingKeyType.PININPUT, mainKeyIndex, 2,
				ISOUtils.hex2byte(keyString));
		byte[] ret = new byte[4];
		// Only the first 4 returned bytes are compared, because an 8-hex-digit check value decodes
		// to 4 bytes. A reply shorter than 4 bytes makes arraycopy throw.
		System.arraycopy(pinInputReturn, 0, ret, 0, ret.length);
		if (!Arrays.equals(ret, ISOUtils.hex2byte(checkValue))) {
			throw new CodedRuntimeException(2007, "主密钥校验错[PIN]!");
		}

	}

	/**装载MAC工作密钥
	 *@param keyString 密钥数据
	 *@param checkValue 校验值
	 * */
	@Override
	public void loadMacKey(String keyString, String checkValue) {
		checkKeyLengths(WorkingKeyType.MAC, keyString, checkValue);
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		// The MAC key is loaded into working key index 3, which calculateMac uses.
		byte[] pinInputReturn = pinInput.loadWorkingKey(WorkingKeyType.MAC, mainKeyIndex, 3,
				ISOUtils.hex2byte(keyString));

		byte[] ret = new byte[4];
		System.arraycopy(pinInputReturn, 0, ret, 0, ret.length);
		if (!Arrays.equals(ret, ISOUtils.hex2byte(checkValue))) {
			throw new CodedRuntimeException(2007, "主密钥校验错[MAC]!");
		}

	}
	/**装载磁道加密密钥
	 *@param keyString 密钥数据
	 *@param checkValue 校验值
	 * */
	@Override
	public void loadTrackKey(String keyString, String checkValue) {
		checkKeyLengths(WorkingKeyType.DATAENCRYPT, keyString, checkValue);
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		// The track key is 32 hex digits (16 bytes), twice the length of the PIN and MAC keys, as
		// checkKeyLengths enforces.
		byte[] pinInputReturn = pinInput.loadWorkingKey(WorkingKeyType.DATAENCRYPT, mainKeyIndex, 4,
				ISOUtils.hex2byte(keyString));

		byte[] ret = new byte[4];
		System.arraycopy(pinInputReturn, 0, ret, 0, ret.length);
		if (!Arrays.equals(ret, ISOUtils.hex2byte(checkValue))) {
			throw new CodedRuntimeException(2007, "主密钥校验错[TDK]!");
		}

	}

	/**
	 * 计算MAC值
	 * @param dataString
	 * @return
	 */
	@Override
	public String calculateMac(MacAlgorithm macAlgorithm, String dataString) {
		String macString = null;
		// Null or empty data throws 1005. Any other string must be valid hex, since it is decoded
		// before the MAC is computed.
		if (dataString == null || dataString.equals("") ) {
			throw new CodedRuntimeException(1005, "参数输入不能为空!");
		}
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		byte[] mac = null;
		if (pinInput != null) {

			// The MAC uses working key 3, which is not tied to mainKeyIndex.
			WorkingKey workingKey = new WorkingKey(3);

			mac = pinInput.calcMac(macAlgorithm, workingKey, ISOUtils.hex2byte(dataString));

			// When the module returns no MAC, the method returns null rather than a hex string.
			if (mac == null) {
				return macString;
			}
		}
		macString = ISOUtils.hexString(mac);
		return macString;
	}
	
	/**校验密钥及校验值长度
	 * @param workingKeyType
	 * @param keyString
	 * @param checkValue
	 */
	private void checkKeyLengths(WorkingKeyType workingKeyType, String keyString, String checkValue) {
	
		// All four null or empty cases fail with the same code, 1005, before any length is looked
		// at.
		if(keyString==null || keyString.equals("") || checkValue==null || checkValue.equals("")){
			throw new CodedRuntimeException(1005, "参数输入不能为空!");
		}
		
		if (workingKeyType.equals(WorkingKeyType.DATAENCRYPT)){

			// Key lengths are in hex digits: 32 for the track key (16 bytes), 16 otherwise (8
			// bytes). Every check value is 8 digits, the 4 bytes the loaders compare.
			if (keyString.length() != 32 || checkValue.length() != 8) {
				throw new CodedRuntimeException(1006, 
						"磁道密钥输入长度有误!["+keyString+"]["+checkValue+"]");
			}

		} else {

			if (keyString.length() != 16 || checkValue.length() != 8) {
				throw new CodedRuntimeException(1006, 
						"工作密钥输入长度有误!["+keyString+"]["+checkValue+"]");
			}

		}
	}

}
