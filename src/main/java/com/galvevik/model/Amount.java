/*
 * Wraps an amount string and converts it between forms. toIntAmt decodes the string with
 * ISOUtils.hex2byte and reads the first four bytes as an unsigned big-endian number. toTransString
 * and formatAmt render that number as text. The static calcBalance and calcLoadBal instead parse
 * their arguments as plain decimal text.
 */
package com.galvevik.model;

import android.annotation.SuppressLint;

import com.galvevik.util.ByteUtil;
import com.newland.mtype.util.ISOUtils;

public class Amount {

	private String amount;

	public Amount(String amt) {
		amount = amt;
	}
	
	public void setAmount(String amt) {
		amount = amt;
	}

	public String getAmount() {
		return amount;
	}
	
	/**
	 * 将金额转换为int类型
	 * 
	 * @return
	 */
	public long toIntAmt() {
		long amt = 0;
		try {
			// A null amount, fewer than four decoded bytes or any decode failure lands in the
			// catch, so the result stays 0. Decoded bytes 00 00 00 64 give 100.
			byte[] arrays = ISOUtils.hex2byte(amount);
			amt = ByteUtil.readUInt32(arrays, 0);
		} catch (Exception ex) {
		}
		return amt;
	}
	
	public String toTransString() {
		// Prints the decoded number as twelve zero-padded decimal digits, so 100 becomes
		// "000000000100".
		long intAmt = toIntAmt();
		return String.format("%012d", intAmt);
	}
	
	public static String calcBalance(String amt1, String amt2) {
		String balance = "000000000000";
		try {
			// The difference is decimal: "000000001000" minus "000000000250" gives "000000000750".
			// A parse failure returns twelve zeros.
			int val1 = Integer.valueOf(amt1);
			int val2 = Integer.valueOf(amt2);
			balance = String.format("%012d", val1 - val2);
		} catch (Exception ex) {
		}
		return balance;
	}
	
	/**
	 * 充值的金额
	 * @param oriBal
	 * @param loadAmt
	 * @return
	 */
	
	public static String calcLoadBal(String oriBal,String loadAmt){
		String loadBal = "000000000000";
		try{
			// A null argument counts as zero before the decimal sum.
			if(oriBal == null){
				oriBal = "000000000000";
			}
			if(loadAmt == null){
				loadAmt = "000000000000";
			}
			int oriBal1 = Integer.valueOf(oriBal);
			int loadAmt1 = Integer.valueOf(loadAmt);
			loadBal = String.format("%012d", oriBal1 + loadAmt1);
		}
		catch (Exception ex) {
			
		}
		return loadBal;
	}
	
	@SuppressLint("NewApi")
	public static String formatAmt(String amt){
		String temAmt = null;
		// Empty input returns null. A null argument fails here, since isEmpty is called on it.
		if(amt.isEmpty()){
			return null;
		}
		long amount = new Amount(amt).toIntAmt();
		StringBuilder build = new StringBuilder();
		// Splits the value into units and hundredths: 12345 prints as "123.45" and 5 prints as
		// "0.05".
		temAmt = build.append(String.format("%d.%02d",amount/100,amount%100)).toString();
		return temAmt;
	}
}
