/*
 * Part of the simulated reader (stand-in for the device): the card held to the reader, as the settings
 * file stubs/reader.properties describes it ("card" names the one presented; a system property
 * "reader.<key>" overrides a setting). It answers the magnetic tracks, the APDUs of the transit wallets
 * (select, read binary, read record, verify, initialize and debit for purchase, get balance, transaction
 * proof, update record) and the PBOC kernel's data, keeping its balances while the process runs.
 */
package com.newland.me;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;

public class SimCard {

	private static Properties settings;
	private static final Map<String, SimCard> cards = new HashMap<String, SimCard>();

	final ModuleType module;
	final String kind;
	final int qpType;
	final String pan;
	final String track2;
	final String track3;
	public final String pin;
	final String walletPin;
	final String serial;
	/** wallet balance or PBOC e-cash funds, in fen */
	long balance;
	int atc;
	private Long pendingAmount;
	private String pendingRandom;
	private String pendingTerminal;
	/** the transaction type that the initialize command asks for: 09 CAPP purchase, 05 ED, 06 EP purchase */
	private String pendingType;
	private byte[] lastProof;
	private final List<byte[]> log = new ArrayList<byte[]>();

	private SimCard(String name) {
		this.kind = setting(name + ".kind");
		String m = setting(name + ".module");
		this.module = "swiper".equals(m) ? ModuleType.COMMON_SWIPER
				: "contact".equals(m) ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_NCCARD;
		this.qpType = Integer.parseInt(opt(name + ".qpType", "A"), 16);
		this.pan = opt(name + ".pan", null);
		this.track2 = opt(name + ".track2", null);
		this.track3 = opt(name + ".track3", null);
		this.pin = opt(name + ".pin", null);
		this.walletPin = opt(name + ".walletPin", null);
		this.serial = opt(name + ".serial", "00000000");
		this.balance = Long.parseLong(opt(name + ".balance", "0"));
		this.atc = Integer.parseInt(opt(name + ".atc", "1"));
	}

	static synchronized Properties settings() {
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = new FileInputStream(System.getProperty("reader.settings", "stubs/reader.properties"));
				try {
					settings.load(new java.io.InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException("reader settings: " + e.getMessage(), e);
			}
		}
		return settings;
	}

	private static String opt(String key, String def) {
		String v = System.getProperty("reader." + key, settings().getProperty(key));
		return v == null ? def : v.trim();
	}

	public static String setting(String key) {
		String v = opt(key, null);
		if (v == null) {
			throw new IllegalStateException("reader setting missing: " + key);
		}
		return v;
	}

	/** the card on the reader now, or null */
	public static synchronized SimCard current() {
		String name = opt("card", "none");
		if ("none".equals(name)) {
			return null;
		}
		SimCard c = cards.get(name);
		if (c == null) {
			c = new SimCard(name);
			cards.put(name, c);
		}
		return c;
	}

	/** the balance that the named card holds now, in fen */
	public static synchronized long balanceOf(String name) {
		current();
		SimCard c = cards.get(name);
		return c == null ? Long.parseLong(opt(name + ".balance", "0")) : c.balance;
	}

	byte[] atr() {
		return ISOUtils.hex2byte("3B6A0000" + serial);
	}

	private static byte[] ok(String hex) {
		return ISOUtils.hex2byte(hex + "9000");
	}

	private static byte[] sw(String sw) {
		return ISOUtils.hex2byte(sw);
	}

	private boolean wallet() {
		return "et".equals(kind) || "ucity".equals(kind);
	}

	private static String hex(long v, int bytes) {
		return ISOUtils.hexString(ISOUtils.intToBytes((int) v, bytes, true));
	}

	/** one command APDU, answered with data and status word */
	synchronized byte[] transmit(byte[] apdu) {
		int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
		byte[] data = new byte[Math.min(lc, Math.max(0, apdu.length - 5))];
		System.arraycopy(apdu, 5, data, 0, data.length);
		String d = ISOUtils.hexString(data);
		if (cla == 0x00 && ins == 0xA4) {
			return select(p1, d);
		}
		if (!wallet()) {
			return sw("6D00");
		}
		if (cla == 0x00 && ins == 0xB0 && (p1 & 0x80) != 0) {
			if ((p1 & 0x1F) != 0x15) {
				return sw("6A82");
			}
			String sn = ("0000000000000000" + serial).substring(serial.length());
			if ("ucity".equals(kind)) {
				// issuer, version, area, app type, app serial, dates, reserved, limit, variety, card type, rfu
				return ok("4000290000000000" + "02" + "2900" + "02" + "0000" + sn + "20200101" + "20301231" + "000000000000"
						+ "000F4240" + "00" + "01" + "0000000000000000");
			}
			// issuer, area, industry, rfu, app type, version, exchange, app serial, dates, card types, scope, variety, limit
			return ok("1000" + "2900" + "0001" + "0000" + "03" + "01" + "0000" + sn
					+ "20200101" + "20301231" + "01" + "00" + "0000" + "00" + "000F4240");
		}
		if (cla == 0x00 && ins == 0xB2) {
			return p1 >= 1 && p1 <= log.size() ? ok(ISOUtils.hexString(log.get(p1 - 1))) : sw("6A83");
		}
		if (cla == 0x00 && ins == 0x20) {
			return walletPin != null && d.equalsIgnoreCase(walletPin) ? sw("9000") : sw("63C2");
		}
		if (cla == 0x80 && ins == 0x50) {
			long amount = Long.parseLong(d.substring(2, 10), 16);
			if (amount > balance) {
				return sw("9401");
			}
			pendingAmount = amount;
			pendingType = p1 == 0x03 ? "09" : p2 == 0x01 ? "05" : "06";
			pendingTerminal = (d.substring(10) + "000000000000").substring(0, 12);
			String random = hex((long) (Math.random() * Integer.MAX_VALUE), 4);
			pendingRandom = random;
			return ok(hex(balance, 4) + hex(atc, 2) + "000000" + "01" + "00" + random);
		}
		if (cla == 0x80 && ins == 0x54) {
			if (pendingAmount == null) {
				return sw("6901");
			}
			// MAC1 from the issuer: under a session key of the card key over the random number and counter
			byte[] session = Des.encrypt(ISOUtils.hex2byte(setting("cardKey")), ISOUtils.hex2byte(pendingRandom + hex(atc, 2) + "8000"));
			String mac1 = ISOUtils.hexString(Des.macX99(session, ISOUtils.hex2byte(hex(pendingAmount, 4) + pendingType))).substring(0, 8);
			if (!mac1.equalsIgnoreCase(d.substring(22, 30))) {
				return sw("9302");
			}
			balance -= pendingAmount;
			atc++;
			String date = d.substring(8, 16), time = d.substring(16, 22);
			log.add(0, ISOUtils.hex2byte(hex(atc, 2) + "000000" + hex(pendingAmount, 4) + pendingType + pendingTerminal + date + time));
			byte[] key = ISOUtils.hex2byte(setting("cardKey"));
			byte[] tac = Des.macX99(key, ISOUtils.hex2byte(hex(pendingAmount, 4) + pendingType + pendingTerminal + date + time));
			lastProof = ISOUtils.hex2byte(ISOUtils.hexString(tac).substring(0, 8) + ISOUtils.hexString(tac).substring(8, 16));
			pendingAmount = null;
			return ok(ISOUtils.hexString(lastProof));
		}
		if (cla == 0x80 && ins == 0x5C) {
			return ok(hex(balance, 4));
		}
		if (cla == 0x80 && ins == 0x5A) {
			int asked = Integer.parseInt(d, 16);
			return lastProof != null && asked == atc ? ok(ISOUtils.hexString(lastProof)) : sw("9406");
		}
		if (cla == 0x80 && ins == 0xDC) {
			return sw("9000");
		}
		return sw("6D00");
	}

	private byte[] select(int p1, String d) {
		if (p1 == 0x04) {
			boolean found = wallet() ? d.equalsIgnoreCase("5A4247475142") && "ucity".equals(kind)
					: d.startsWith("325041592E") || d.startsWith("A000000333");
			if (!found) {
				return sw("6A82");
			}
			return ok("6F" + hex(d.length() / 2 + 2, 1) + "84" + hex(d.length() / 2, 1) + d);
		}
		boolean found = wallet() && (d.equals("3F00") || d.equals("0018") || (d.equals("BF07") && "et".equals(kind)));
		if (!found) {
			return sw("6A82");
		}
		return sw("9000");
	}

	private static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** the PBOC data the kernel reports for this card and amount */
	public EmvTransInfo emvData(BigDecimal amount) {
		EmvTransInfo info = new EmvTransInfo();
		String p = pan.length() % 2 == 0 ? pan : pan + "F";
		String t2 = track2.replace("=", "D");
		t2 = t2.length() % 2 == 0 ? t2 : t2 + "F";
		String fen = amount == null ? "000000000000"
				: String.format("%012d", amount.movePointRight(2).longValue());
		info.setValue(0x5A, ISOUtils.hex2byte(p));
		info.setValue(0x57, ISOUtils.hex2byte(t2));
		info.setValue(0x5F34, ISOUtils.hex2byte("01"));
		info.setValue(0x9F02, ISOUtils.hex2byte(fen));
		info.setValue(0x9F03, ISOUtils.hex2byte("000000000000"));
		info.setValue(0x9F79, ISOUtils.hex2byte(String.format("%012d", balance)));
		info.setValue(0x9F36, ISOUtils.hex2byte(hex(atc, 2)));
		info.setValue(0x9F37, ISOUtils.hex2byte(hex((long) (Math.random() * Integer.MAX_VALUE), 4)));
		info.setValue(0x9A, ISOUtils.hex2byte(today("yyMMdd")));
		info.setValue(0x9C, ISOUtils.hex2byte("00"));
		info.setValue(0x5F2A, ISOUtils.hex2byte("0156"));
		info.setValue(0x9F1A, ISOUtils.hex2byte("0156"));
		info.setValue(0x82, ISOUtils.hex2byte("7C00"));
		info.setValue(0x95, ISOUtils.hex2byte("0000000000"));
		info.setValue(0x9F27, ISOUtils.hex2byte("80"));
		info.setValue(0x9F10, ISOUtils.hex2byte("07010103A00000"));
		info.setValue(0x9F33, ISOUtils.hex2byte("E0E1C8"));
		info.setValue(0x9F34, ISOUtils.hex2byte("420300"));
		info.setValue(0x9F35, ISOUtils.hex2byte("22"));
		info.setValue(0x9F1E, setting("sn").getBytes());
		info.setValue(0x9F41, ISOUtils.hex2byte(hex(atc, 4)));
		info.setValue(0x9F09, ISOUtils.hex2byte("0030"));
		byte[] key = ISOUtils.hex2byte(setting("cardKey"));
		info.setValue(0x9F26, Des.macX99(key, ISOUtils.hex2byte(fen + hex(atc, 2))));
		return info;
	}

	/** a contactless PBOC run: balance (processCode 0x25) answers offline, a sale goes online */
	synchronized EmvTransInfo quickPass(int processCode, BigDecimal amount) {
		EmvTransInfo info = emvData(amount);
		atc++;
		info.setExecuteRslt(processCode == 0x25 ? 1 : 3);
		return info;
	}

	/** the issuer's answer to the card: approved loads raise the e-cash funds */
	public synchronized boolean secondIssuance(int processCode, String responseCode, BigDecimal amount) {
		if (!"00".equals(responseCode)) {
			return false;
		}
		atc++;
		if (processCode == 33 && amount != null) {
			balance += amount.movePointRight(2).longValue();
		}
		return true;
	}
}
