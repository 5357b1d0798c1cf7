/*
 * Builds card command APDUs: a class, instruction and two parameter bytes, then optional Lc, data
 * and Le. Every builder sends its APDU through transmit, which calls the inherited transceive and
 * so follows whichever reader was powered on last, and each one wraps the reply in a Response.
 * transmit does not return null on either of its paths: if the reader returns null or throws, it
 * returns the two-byte status 62 00. The ISO commands (read record, read binary, select, verify)
 * use class 0x00, and the purchase, balance and get-data commands use class 0x80.
 */
package com.galvevik.dao.impl;

import android.content.Context;

import com.galvevik.dao.CommandDao;
import com.galvevik.model.Response;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.util.ISOUtils;

import java.nio.ByteBuffer;

public class CommandDaoImpl extends CardDaoImpl implements CommandDao {

	/**
	 * Formatted as hex by toString; nothing in this class assigns it.
	 */
	protected byte[] lastResponse;

	public CommandDaoImpl(Context context, TradeListener tradeListener) {
		super(context, tradeListener);
	}

	/**
	 * 读记录：recordNo为记录号，sfi为短文件标识
	 * 
	 * @param sfi
	 * @param recordNo
	 * @return
	 */
	@Override
	public Response readRecord(int sfi, int recordNo) {
		// READ RECORD: the short file id goes in bits 8 to 4 of P2 and the low bits 4 mean "by
		// record number"; with sfi 1 P2 is 0x0C.
		byte[] hdr = new byte[] { 0x00, (byte) 0xB2, (byte) recordNo,/* p2 */
				(byte) (sfi << 3 | 4), 0x00 };
		
		return new Response(transmit(hdr));
	}

	@Override
	public Response updateRecord(int sfi, int recordNo, byte[] data) {

		// The buffer size is data.length + 6: four header bytes, Lc, the data and a trailing Le of
		// 0. P2 carries sfi in bits 8 to 4 with the low bits 0, so sfi 1 gives 0x08, unlike
		// readRecord's 0x0C. Lc is data.length cast to a byte, so a 256-byte payload would be sent
		// with Lc 0.
		ByteBuffer bb = ByteBuffer.allocate(data.length + 6);
		byte[] hdr = bb.put((byte) 0x80).put((byte) 0xDC).put((byte) recordNo).put((byte) (0 | (sfi << 3))).put((byte) (data.length)).put(data)
				.put((byte) 0x00).array();// le = 0
		
		return new Response(transmit(hdr));
	}

	@Override
	public Response readBinary(int sfi) {
		// Bit 0x80 in P1 selects by short file id, masked to its five bits; with sfi 0x15 P1 is
		// 0x95.
		byte[] hdr = new byte[] { 0x00, (byte) 0xB0, (byte) (0x80 | sfi & (0x1f)), (byte) 0, (byte) 0 };
	
		return new Response(transmit(hdr));
	}

	/**
	 * length: lc = 0
	 * 
	 * @param tag
	 * @return
	 */
	@Override
	public Response getData(short tag) {
		// The tag is split into P1 and P2 as its high and low bytes, so tag 0x9F36 gives P1 0x9F
		// and P2 0x36. The masks keep a negative short from sign-extending into P1.
		byte[] hdr = new byte[] { (byte) 0x80, (byte) 0xCA, (byte) ((tag >> 8) & 0xff), (byte) (tag & 0xff), 0x00 };
		
		return new Response(transmit(hdr));
	}
	
	/**
	 * 
	 * @param data Le is zero
	 * @return
	 */
	@Override
	public Response verifyPin(byte...data) {
		// P1 and P2 are both 0, and Lc is the PIN data length. An empty argument still produces a
		// 6-byte APDU with Lc 0.
		ByteBuffer bb = ByteBuffer.allocate(data.length + 6);
		byte[] hdr = bb.put((byte)0x00).put((byte)0x20).put((byte)0x00).put((byte)0x00).put((byte)data.length)
				.put(data).put((byte)0x00).array();//le = 0
		
		return new Response(transmit(hdr));
	}
	
	@Override
	public Response selectApplication(byte ...data) {
		ByteBuffer bb = ByteBuffer.allocate(data.length + 6);
		// P1 0x04 selects by name, so the data is the application identifier.
		byte[] hdr = bb.put((byte)0x00).put((byte)0xA4).put((byte)04).put((byte)0x00).put((byte)data.length)
				.put(data).put((byte)0x00).array();//le = 0
		
		return new Response(transmit(hdr));
	}
	
	@Override
	public Response selectFile(byte...data) {
		ByteBuffer bb = ByteBuffer.allocate(data.length + 6);
		// Same layout as selectApplication, but P1 0x00 selects by file identifier.
		byte[] hdr = bb.put((byte)0x00).put((byte)0xA4).put((byte)00).put((byte)0x00).put((byte)data.length)
				.put(data).put((byte)0x00).array();//le = 0
		
		return new Response(transmit(hdr));
	}

	@Override
	public Response selectApplication(String hex) {
		// Spaces are stripped before hex decoding, so "A0 00 00" becomes three bytes. The APDU
		// then matches the byte-array overload.
		byte[] data = ISOUtils.hex2byte(hex.replace(" ", ""));
		ByteBuffer bb = ByteBuffer.allocate(data.length + 6);
		byte[] hdr = bb.put((byte)0x00).put((byte)0xA4).put((byte)04).put((byte)0x00).put((byte)data.length)
				.put(data).put((byte)0x00).array();//le = 0
		
		return new Response(transmit(hdr));
	}

	@Override
	public String toString() {
		return ISOUtils.hexString(lastResponse);
	}
	
	/**
	 * Default reply, prepared before the call. Its second byte stays 0 from array initialization,
	 * which gives the 62 00 status.
	 */
	public byte[] transmit(byte []cmd) {
		byte [] rsp = new byte[2];
		rsp[0] = 0x62;
		try {
			Logger.debug("MPOS","cmd["+cmd.length+"]: "+ISOUtils.hexString(cmd));
			byte [] result = this.transceive(cmd);
			if(result != null) {
				Logger.debug("MPOS","rsp["+result.length+"]: "+ISOUtils.hexString(result));
				return result;
			}
		}catch(Exception e) {
			// The exception is logged and swallowed, so the caller only sees the 62 00 status and
			// never the cause.
			Logger.error("MPOS","transceiveException: " + e.getMessage());
		}
		// 无响应或异常时返回默认状态字 62 00
		return rsp;
	}

	@Override
	public Response initializeForPurchase(byte []cardno, byte []amt, byte []amt_o) {
		// P1 0x03 and P2 0x02 are fixed, and Lc is the constant 11 rather than the sum of the
		// array lengths. The sixth reserved byte is never written, so array() ends with a 0 byte.
		ByteBuffer bb = ByteBuffer.allocate(cardno.length + amt.length + amt_o.length + 6);
		byte [] hdr = bb.put((byte)0x80).put((byte)0x50).put((byte)0x03).put((byte)0x02).put((byte)11)
				.put(cardno).put(amt).put(amt_o).array();
		
		return new Response(transmit(hdr));
	}

	@Override
	public Response initializeTransaction(int phase, int type, byte []cardno, byte []amt, byte []amt_o) {
		ByteBuffer bb = ByteBuffer.allocate(cardno.length + amt.length + amt_o.length + 6);
		// Same layout as initializeForPurchase, but the caller supplies P1 (phase) and P2 (type).
		// Each one is truncated to its low byte.
		byte [] hdr = bb.put((byte)0x80).put((byte)0x50).put((byte)phase).put((byte)type).put((byte)11)
				.put(cardno).put(amt).put(amt_o).array();
		
		return new Response(transmit(hdr));
	}

	@Override
	public Response debitForPurchase(byte []cardno, byte []amt, byte []amt_o, byte []auth_code) {
		// Lc is the constant 15 and the final put writes an Le of 8, which fills the sixth
		// reserved byte, so all four arrays must fit in the remaining space or put throws.
		ByteBuffer bb = ByteBuffer.allocate(cardno.length + amt.length + amt_o.length + auth_code.length + 6);
		byte [] hdr = bb.put((byte)0x80).put((byte)0x54).put((byte)0x01).put((byte)0x00).put((byte)15)
				.put(cardno).put(amt).put(amt_o).put(auth_code).put((byte)8).array();
		
		return new Response(transmit(hdr));
	}

	@Override
	public Response getTransactionProof(byte phase, byte []cardno) {
		ByteBuffer bb = ByteBuffer.allocate(cardno.length + 6);
		// The phase goes into P2 and Lc is fixed at 2. The trailing Le of 8 asks for an 8-byte
		// reply.
		byte [] hdr = bb.put((byte)0x80).put((byte)0x5A).put((byte)0x00).put((byte)phase).put((byte)2)
				.put(cardno).put((byte)8).array();
		
		return new Response(transmit(hdr));
	}

	@Override
	public Response getBalance() {
		/**
		 * 80 5C 00 02 04
		 */
		byte [] hdr = new byte[5];
		// A header-only command with no data, so the fourth byte is 0x02 as P2 and the fifth is Le
		// 4. This is the same as getBalance((byte) 2).
		hdr[0] =(byte) 0x80;
		hdr[1] =(byte) 0x5C;
		hdr[2] =(byte) 0x00;
		hdr[3] =(byte) 0x02;
		hdr[4] =(byte) 0x04;
		return new Response(transmit(hdr));
	}

	/**
	 * 80 5C 00 phase_id 04
	 */
	@Override
	public Response getBalance(byte phase_id) {
		// The same command as getBalance(), with the caller's phase_id as P2.
		byte [] hdr = new byte[5];
		hdr[0] =(byte) 0x80;
		hdr[1] =(byte) 0x5C;
		hdr[2] =(byte) 0x00;
		hdr[3] =(byte) phase_id;
		hdr[4] =(byte) 0x04;
		return new Response(transmit(hdr));
	}
}
