/*
 * Part of the simulated reader (stand-in for the device): the DES work the reader's security module does,
 * on javax.crypto. The payment server stand-in uses it too, as the issuer's side of the same keys.
 */
package com.newland.me;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.newland.mtype.util.ISOUtils;

public class Des {

	private static byte[] run(int mode, byte[] key, byte[] data) {
		try {
			Cipher c;
			if (key.length == 8) {
				c = Cipher.getInstance("DES/ECB/NoPadding");
				c.init(mode, new SecretKeySpec(key, "DES"));
			} else {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
				c = Cipher.getInstance("DESede/ECB/NoPadding");
				c.init(mode, new SecretKeySpec(k, "DESede"));
			}
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encrypt(byte[] key, byte[] data) {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	public static byte[] pad(byte[] data) {
		byte[] out = new byte[(data.length + 7) / 8 * 8];
		System.arraycopy(data, 0, out, 0, data.length);
		return out;
	}

	/** a key's check value: the key over eight zero bytes */
	public static byte[] checkValue(byte[] key) {
		return encrypt(key, new byte[8]);
	}

	/** ANSI X9.9: DES-CBC over the zero-padded data, the last block */
	public static byte[] macX99(byte[] key, byte[] data) {
		byte[] d = pad(data);
		byte[] block = new byte[8];
		byte[] k = key.length == 8 ? key : java.util.Arrays.copyOf(key, 8);
		for (int i = 0; i < d.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= d[i + j];
			}
			block = encrypt(k, block);
		}
		return block;
	}

	/** ANSI X9.8 PIN block: the PIN field XOR the account field (12 digits before the check digit) */
	public static byte[] pinBlock(String pin, String pan) {
		StringBuilder p = new StringBuilder("0").append(pin.length()).append(pin);
		while (p.length() < 16) {
			p.append('F');
		}
		String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
		String acct = digits.length() > 12 ? digits.substring(digits.length() - 13, digits.length() - 1) : digits;
		while (acct.length() < 12) {
			acct = "0" + acct;
		}
		byte[] a = ISOUtils.hex2byte(p.toString());
		byte[] b = ISOUtils.hex2byte("0000" + acct);
		for (int i = 0; i < 8; i++) {
			a[i] ^= b[i];
		}
		return a;
	}
}
