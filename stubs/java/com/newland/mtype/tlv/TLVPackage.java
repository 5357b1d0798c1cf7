/*
 * Stand-in for the card reader SDK's TLVPackage (com.newland.mtype.tlv), outside code that can't be had:
 * a BER-TLV list with int tags (0x9F26 is 40742), packed and unpacked for real.
 */
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.newland.mtype.util.ISOUtils;

public class TLVPackage {

	private final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

	public void append(int tag, byte[] value) {
		values.put(tag, value == null ? new byte[0] : value);
	}

	/** a digit or hex string, taken as the hex of the value */
	public void append(int tag, String value) {
		append(tag, ISOUtils.hex2byte(value));
	}

	public byte[] getValue(int tag) {
		return values.get(tag);
	}

	public String getString(int tag) {
		return ISOUtils.hexString(values.get(tag));
	}

	public byte[] pack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : values.entrySet()) {
			int tag = e.getKey();
			if (tag > 0xFFFF) {
				out.write(tag >> 16);
			}
			if (tag > 0xFF) {
				out.write(tag >> 8);
			}
			out.write(tag);
			int len = e.getValue().length;
			if (len > 0xFF) {
				out.write(0x82);
				out.write(len >> 8);
			} else if (len > 0x7F) {
				out.write(0x81);
			}
			out.write(len);
			out.write(e.getValue(), 0, len);
		}
		return out.toByteArray();
	}

	public void unpack(byte[] data) {
		int i = 0;
		while (i < data.length) {
			int tag = data[i++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				int b;
				do {
					b = data[i++] & 0xFF;
					tag = (tag << 8) | b;
				} while ((b & 0x80) != 0);
			}
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n; k++) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			byte[] v = new byte[len];
			System.arraycopy(data, i, v, 0, len);
			i += len;
			values.put(tag, v);
		}
	}
}
