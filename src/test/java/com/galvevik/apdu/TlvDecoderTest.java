/*
 * Checks TlvDecoder: once a record is decoded, the static getValueHex answers for its tags and
 * gives null for an absent tag. A value whose declared length runs past the input is refused with
 * IllegalArgumentException.
 */
package com.galvevik.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.newland.mtype.util.ISOUtils;

@RunWith(RobolectricTestRunner.class)
public class TlvDecoderTest {

	@Test
	public void readsTagsOfARecordTemplateAsQuickPassDoes() {
		// 70 { 5A pan, 9F36 atc, 9F79 balance }
		new TlvDecoder(ISOUtils.hex2byte("70185A0862258800000000019F360200129F7906000000010000"));
		assertEquals("6225880000000001", TlvDecoder.getValueHex((short) 0x005A));
		// Two-byte tags are passed as short casts, so 0x9F36 becomes a negative short; one-byte
		// tags sit in the low byte.
		assertEquals("0012", TlvDecoder.getValueHex((short) 0x9F36));
		assertEquals("000000010000", TlvDecoder.getValueHex((short) 0x9F79));
		assertNull(TlvDecoder.getValueHex((short) 0x5F24));
	}

	@Test
	public void rejectsAValueLongerThanTheData() {
		try {
			new TlvDecoder(ISOUtils.hex2byte("5A0862258800"));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("TLV value exceeds data", e.getMessage());
		}
	}
}
