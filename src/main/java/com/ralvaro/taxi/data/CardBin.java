/*
 * Looks up a card's issuer by its first six digits in the bundled cardbin raw resource. The
 * constructor opens the resource into a static stream and immediately runs lookupCardBin, which
 * reads GBK lines, removes spaces, splits on commas and, when the second field equals the
 * six-digit prefix, copies the third to fifth fields into the static cardType, bankName and
 * cardKind. isCreditCard and getBankName read those statics, so they report the last lookup made
 * by any instance.
 */
package com.ralvaro.taxi.data;

import android.content.Context;
import android.util.Log;

import com.ralvaro.taxi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class CardBin {
	private static InputStream is;
	private static String bankName = "", cardKind = "";
	private static String cardType = "";

	public CardBin(Context ctx, String pan) {
		is = ctx.getResources().openRawResource(R.raw.cardbin);
		lookupCardBin(pan);
	}

	public static String lookupCardBin(String pan) {
		InputStreamReader isr = null;
		// A lookup starts from no result, so a BIN missing from the file reports no card.
		bankName = cardKind = cardType = "";
		try {
			// A card number under six digits after removing spaces throws here, and this catch
			// does not handle it.
			pan = pan.replace(" ", "").substring(0, 6);
			Log.d("cardbin","卡BIN:"+pan);
			isr = new InputStreamReader(is, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader br = new BufferedReader(isr);
		StringBuffer buf = new StringBuffer("");
		String s = null;
		try {
			while ((s = br.readLine()) != null) {
				try{
					String[] str = s.replace(" ", "").split(",");
					if(str[1].equals(pan)){
						cardType = str[2];
						bankName = str[3];
						cardKind = str[4];
						return cardType;
					}
				}catch(Exception e){
					Log.d("cardbin","未知银行:"+e.getMessage());
					cardType = "未知";
					bankName = "未知银行";
					cardKind = "未知";
					return bankName;//默认未知银行
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buf.toString();
	}

	public static boolean isCreditCard() {
		return cardType.equals("贷记卡");
	}

	public static String getBankName() {
		return bankName;
	}
}
