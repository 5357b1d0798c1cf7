/*
 * Decodes card response bytes into a TLV list and looks up values by tag as hex strings.
 */
package com.galvevik.apdu;

import com.galvevik.util.HexUtil;

/**
 * TLV 解码器
 */
public class TlvDecoder {

    /**
     * The list is static, so every instance and the static getValueHex share it; each new decoder
     * replaces it, and parse appends to the current one.
     */
    private static TlvList tlvList = null;

    /**
     * 创建解码器并解码数据
     *
     * @param raw 待解码的数据
     */
    public TlvDecoder(byte[] raw) {
        tlvList = new TlvList();
        BerTlv.parseInto(tlvList, raw);
    }

    /**
     * 解码追加的数据
     * @param raw
     */
    public void parse(byte[] raw) {
        BerTlv.parseInto(tlvList, raw);
    }
    
    /**
     * 根据tag获取获取其十六进制字符串表示
     *
     * @param tag
     * @return String
     */
    public static String getValueHex(short tag) {
        // Gives null when the tag is absent or its value is empty; otherwise it gives the hex of
        // the first matching element's value.
        byte[] raw = BerTlv.getValueBytes(tlvList.findByTag(tag));
        if (raw != null) {
            return HexUtil.toHex(raw);
        } else {
            return null;
        }
    }
}
