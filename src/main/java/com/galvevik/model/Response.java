/*
 * Wraps a raw reply whose last two bytes are a status word, with 0x9000 meaning success. getSw12
 * and getSW12 read those two bytes as a number or as hex text, and isOkey compares them with
 * SW_NO_ERROR. getBytes and getString return the payload in front of the status only on success.
 * The status and payload methods assume data is set and holds at least two bytes.
 */
package com.galvevik.model;

import android.annotation.SuppressLint;

import com.newland.mtype.util.ISOUtils;

import java.util.Arrays;

public class Response {

	protected byte[] data;
	public static final byte[] EMPTY = new byte[0];
	public static final short SW_NO_ERROR = (short) 0x9000;
	private String errDesc = "";

	public Response() {

	}

	public Response(byte[] data) {
		this.data = data;
	}

	/**
	 * 获取响应信息
	 * 
	 * @return
	 */
	public String getRespone() {
		// Hex of the whole reply, status bytes included.
		return ISOUtils.hexString(data);
	}

	public boolean isOkey() {
		return equalsSw12(SW_NO_ERROR);
	}

	public int size() {
		return data.length - 2;
	}

	@SuppressLint("NewApi")
	public byte[] getBytes() {
		// Any status other than 0x9000 returns the shared empty array, so an error and an empty
		// successful payload both have length 0.
		return isOkey() ? Arrays.copyOfRange(data, 0, size()) : EMPTY;
	}

	public String getString() {
		return ISOUtils.hexString(getBytes());
	}

	public String getErrDesc() {
		return errDesc;
	}

	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	public boolean equalsSw12(short sw12) {
		return getSw12() == sw12;
	}

	/**
	 * 获取响应信息中 成功或失败的信息 9000为 成功
	 * 
	 * @return
	 */
	public short getSw12() {
		int n = data.length;
		// The shift sign-extends the high byte, but the short cast keeps only the low sixteen
		// bits. Bytes 0x90 0x00 therefore give (short) 0x9000, which equals SW_NO_ERROR.
		short code = (short) ((data[(n - 2)] << 8) | (data[(n - 1)] & 0xFF));
		return code;
	}

	/**
	 * 返回响应信息中 成功或失败的信息 9000 为成功
	 * 
	 * @return
	 */
	public String getSW12() {
		byte[] b = new byte[2];
		System.arraycopy(data, data.length - 2, b, 0, 2);
		return ISOUtils.hexString(b);
	}
}
