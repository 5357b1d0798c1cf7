/* Stand-in for the card reader SDK's AbstractEmvPackage (outside code that can't be had): EMV data kept by tag. */
package com.newland.mtype.module.common.emv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

public abstract class AbstractEmvPackage {

	private final Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();

	public void setValue(int tag, byte[] value) {
		tags.put(tag, value);
	}

	public byte[] getValue(int tag) {
		return tags.get(tag);
	}

	protected String getHex(int tag) {
		return ISOUtils.hexString(tags.get(tag));
	}

	/** the given tags that this package holds, as TLV */
	public TLVPackage setExternalInfoPackage(List<Integer> wanted) {
		TLVPackage p = new TLVPackage();
		for (Integer tag : wanted) {
			if (tags.containsKey(tag)) {
				p.append(tag, tags.get(tag));
			}
		}
		return p;
	}
}
