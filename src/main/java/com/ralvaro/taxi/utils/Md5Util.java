/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as lowercase hex. Null
 * input comes back as null, and if the algorithm or encoding is unavailable the input is returned
 * unchanged.
 */
package com.ralvaro.taxi.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 utilities
 */
public class Md5Util {

    static final String TAG = Md5Util.class.getSimpleName();

    /**
     * Calculates the MD5
     * 
     * @param str
     * @return The hash value of this content in md5
     */
    public static String md5(String str) {
        if (str != null) {
            MessageDigest mdInst;
            try {
                mdInst = MessageDigest.getInstance("MD5");
                mdInst.reset();
                mdInst.update(str.getBytes("UTF-8"));
                byte[] md = mdInst.digest();
                StringBuffer hexValue = new StringBuffer();
                for (int i = 0; i < md.length; i++) {
                    // Masking with 0xff maps a negative byte into 0 to 255; for example, byte -1
                    // becomes 255, written as ff.
                    int val = ((int) md[i]) & 0xff;
                    // Single-digit values get a leading zero, so 10 gives 0a and the 16 digest
                    // bytes always yield 32 characters.
                    if (Integer.toHexString(val).length() == 1)
                        hexValue.append("0").append(Integer.toHexString(val));
                    else
                        hexValue.append(Integer.toHexString(val));
                }
                str = hexValue.toString();
            } catch (NoSuchAlgorithmException e) {
                return str;
            } catch (UnsupportedEncodingException e) {
                return str;
            }
        }
        return str;
    }
}
