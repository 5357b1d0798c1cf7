/*
 * Stand-in for the card reader itself (a device, not rebuilt): the driver "com.newland.me.ME3xDriver"
 * that the SDK loads, simulating an ME reader. It connects over the Bluetooth address that the settings
 * file (stubs/reader.properties) names, shows text, beeps, takes keys, keeps record files and parameters,
 * loads working keys under the master key and checks their check values, computes X9.9 MACs, takes the
 * PIN, and presents the card that the settings describe (see SimCard).
 */
package com.newland.me;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.util.Log;

import com.newland.me.cardreader.CardReaderModule;
import com.newland.me.command.cardreader.CloseCardReaderCommand;
import com.newland.me.command.cardreader.OpenCardReaderCommand;
import com.newland.me.command.cardreader.TitledOpenCardReaderCommand;
import com.newland.me.emv.EmvModule2;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.buzzer.Buzzer;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.quickpass.QPCardModule;
import com.newland.mtype.module.common.quickpass.QPCardType;
import com.newland.mtype.module.common.quickpass.QPResult;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

public class ME3xDriver extends BaseDevice implements Device {

	private static final String TAG = "SimReader";

	/** what the reader keeps across connections: records, parameters, working keys, the screen */
	static final Map<String, List<byte[]>> records = new HashMap<String, List<byte[]>>();
	static final TLVPackage params = new TLVPackage();
	static final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();
	public static volatile String screen = "";
	/** counts the closes of the card reader: a close ends the open that waits for a card */
	private volatile int closes;

	private final Map<ModuleType, Object> modules = new EnumMap<ModuleType, Object>(ModuleType.class);

	public ME3xDriver() {
		modules.put(ModuleType.COMMON_CARDREADER, new CardReaderModule(this));
		modules.put(ModuleType.COMMON_EMV, new EmvModule2(this, this));
		modules.put(ModuleType.COMMON_LCD, new Lcd());
		modules.put(ModuleType.COMMON_BUZZER, new Beeper());
		modules.put(ModuleType.COMMON_FILEIO, new Records());
		modules.put(ModuleType.COMMON_KEYBOARD, new Keys());
		modules.put(ModuleType.COMMON_SWIPER, new MagStripe());
		modules.put(ModuleType.COMMON_PININPUT, new Pins());
		modules.put(ModuleType.COMMON_ICCARD, new Contact());
		modules.put(ModuleType.COMMON_NCCARD, new Contactless());
		modules.put(ModuleType.COMMON_QPBOC, new Qpboc());
	}

	/** the reader answers only at its own Bluetooth address */
	void connect(String address) throws Exception {
		if (address == null || !address.equalsIgnoreCase(SimCard.setting("address"))) {
			throw new Exception("no reader at " + address);
		}
		Log.i(TAG, "connected at " + address);
	}

	/** what the reader's screen shows now */
	public static String getScreen() {
		return screen;
	}

	public Object getStandardModule(ModuleType type) {
		return modules.get(type);
	}

	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo(SimCard.setting("sn"));
	}

	public void reset() {
		screen = "";
	}

	public void setDeviceParams(TLVPackage p) {
		synchronized (params) {
			params.unpack(p.pack());
		}
	}

	public TLVPackage getDeviceParams(int tag) {
		TLVPackage p = new TLVPackage();
		int normal = (tag & 0xff0000) == 0xff0000 ? tag & 0xffff : (tag & 0xff00) == 0xff00 ? tag & 0xff : tag;
		byte[] v;
		synchronized (params) {
			v = params.getValue(tag);
		}
		if (v != null) {
			p.append(normal, v);
		}
		return p;
	}

	/** runs a card reader command: waits for a card that one of the asked modules can read */
	@Override
	public DeviceResponse execute(DeviceRequest request, long timeoutMillis) {
		if (request instanceof CloseCardReaderCommand) {
			closes++;
			return null;
		}
		if (request instanceof OpenCardReaderCommand) {
			OpenCardReaderCommand open = (OpenCardReaderCommand) request;
			if (open instanceof TitledOpenCardReaderCommand) {
				screen = ((TitledOpenCardReaderCommand) open).getTitle();
			}
			long end = System.currentTimeMillis() + timeoutMillis;
			int seen = closes;
			while (!request.isCancelled() && closes == seen && System.currentTimeMillis() < end) {
				SimCard card = SimCard.current();
				if (card != null) {
					for (ModuleType m : open.getRequestedModules()) {
						if (m == card.module) {
							return new TitledOpenCardReaderCommand.Response(new ModuleType[] { m });
						}
					}
				}
				sleep(50);
			}
			return null;
		}
		throw new DeviceRTException(-1, "unsupported command " + request.getClass().getSimpleName());
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static SimCard card() {
		SimCard card = SimCard.current();
		if (card == null) {
			throw new DeviceRTException(3001, "no card");
		}
		return card;
	}

	public static byte[] key(int index) {
		byte[] k = workingKeys.get(index);
		if (k == null) {
			throw new DeviceRTException(2007, "working key " + index + " not loaded");
		}
		return k;
	}

	class Lcd implements LCD {
		public void clearScreen() {
			screen = "";
		}

		public void enableBackgroundLight() {
		}

		public void disableBackgroundLight() {
		}

		public void drawWithinTime(String text, int seconds) {
			screen = text;
			Log.i(TAG, "screen: " + text);
		}
	}

	class Beeper implements Buzzer {
		public void call(int msec, int frequency, int voice, int interval) {
			Log.i(TAG, "beep " + msec + " ms");
		}
	}

	class Records implements Storage {
		public boolean initializeRecord(String name, int maxDataLen, int a, int b, int c, int d) {
			synchronized (records) {
				records.put(name, new ArrayList<byte[]>());
			}
			return true;
		}

		public int fetchRecordCount(String name) {
			synchronized (records) {
				List<byte[]> l = records.get(name);
				if (l == null) {
					throw new DeviceRTException(StorageResult.NO_FILE, StorageResult.getResultDesc(StorageResult.NO_FILE));
				}
				return l.size();
			}
		}

		public StorageResult addRecord(String name, byte[] data) {
			synchronized (records) {
				List<byte[]> l = records.get(name);
				if (l == null) {
					return new StorageResult(StorageResult.NO_FILE);
				}
				l.add(data);
				return new StorageResult(StorageResult.SUCCESS);
			}
		}

		public StorageResult updateRecord(String name, int recordNo, String startPos, String offset, byte[] data) {
			synchronized (records) {
				List<byte[]> l = records.get(name);
				if (l == null) {
					return new StorageResult(StorageResult.NO_FILE);
				}
				if (recordNo < 1 || recordNo > l.size()) {
					return new StorageResult(StorageResult.NO_RECORD);
				}
				l.set(recordNo - 1, data);
				return new StorageResult(StorageResult.SUCCESS);
			}
		}

		public byte[] fetchRecord(String name, int recordNo, String startPos, String offset) {
			synchronized (records) {
				List<byte[]> l = records.get(name);
				return l == null || recordNo < 1 || recordNo > l.size() ? null : l.get(recordNo - 1);
			}
		}
	}

	/** the reader's keypad: the settings say which key is pressed and what amount is typed */
	class Keys implements KeyBoard {
		public byte read(int timeout, TimeUnit unit) {
			return (byte) Integer.parseInt(SimCard.setting("keypad.key"), 16);
		}

		@SuppressWarnings("unchecked")
		public void readAmt(DispType type, String title, String initVal, int minLen, int maxLen, long timeout,
				TimeUnit unit, DeviceEventListener listener) {
			screen = title;
			listener.onEvent(new KeyBoardReadingEvent<BigDecimal>(new BigDecimal(SimCard.setting("keypad.amount"))),
					null);
		}
	}

	class MagStripe implements Swiper {
		public SwipResult readPlainResult(SwiperReadModel... models) {
			SimCard card = card();
			if (card.track2 == null) {
				return new SwipResult(SwipResultType.FAILED);
			}
			return new SwipResult(models, card.track2.getBytes(), card.track3 == null ? null : card.track3.getBytes(),
					null, null, null, null, null, null, null);
		}

		public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String algorithm) {
			return readPlainResult(models);
		}
	}

	class Pins implements PinInput {
		/** the card holder types the card's PIN; the block is ANSI X9.8 under the PIN key */
		public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType type, AccountInputType accountType,
				String acct, int inputMaxLen, byte[] padding, boolean enterEnabled, String msg, long timeout,
				TimeUnit unit) {
			screen = msg;
			String pin = card().pin;
			if (pin == null || pin.length() == 0) {
				return null;
			}
			return new PinInputEvent(Des.encrypt(key(key.getIndex()), Des.pinBlock(pin, acct)));
		}

		public byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv) {
			return Des.encrypt(key(key.getIndex()), Des.pad(data));
		}

		public byte[] loadWorkingKey(WorkingKeyType type, int masterIndex, int workingIndex, byte[] encrypted) {
			byte[] clear = Des.decrypt(ISOUtils.hex2byte(SimCard.setting("masterKey")), encrypted);
			workingKeys.put(workingIndex, clear);
			return Des.checkValue(clear);
		}

		public byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data) {
			return Des.macX99(key(key.getIndex()), data);
		}
	}

	class Contact implements ICCardModule {
		public byte[] powerOn(ICCardSlot slot, ICCardType type) {
			SimCard card = SimCard.current();
			return card == null || card.module != ModuleType.COMMON_ICCARD ? null : card.atr();
		}

		public byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, int timeout, TimeUnit unit) {
			return card().transmit(apdu);
		}
	}

	class Contactless implements QPCardModule {
		public QPResult powerOn(QPCardType type, int timeout) {
			SimCard card = SimCard.current();
			if (card == null || card.module != ModuleType.COMMON_NCCARD) {
				return null;
			}
			return new QPResult(card.qpType, ISOUtils.hex2byte(card.serial));
		}

		public void powerOff(int timeout) {
		}

		public byte[] call(byte[] apdu, int timeout, TimeUnit unit) {
			return card().transmit(apdu);
		}
	}

	/** contactless PBOC: the card's kernel run in one step */
	class Qpboc implements QPBOCModule {
		public EmvTransInfo startQPBOC(int transType, int processCode, BigDecimal amount, int timeout, TimeUnit unit) {
			return card().quickPass(processCode, amount);
		}

		public EmvTransInfo startQPBOC(BigDecimal amount, int timeout, TimeUnit unit) {
			return card().quickPass(0, amount);
		}
	}
}
