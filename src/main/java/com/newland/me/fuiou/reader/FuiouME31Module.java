/*
 * Implements an external keypad and card module. Amount and number entry run asynchronously, with
 * callbacks that turn replies into keyboard events, while track reading and MAC calculation block
 * for their reply. packTag turns integer options into tags of up to three bytes, and packTlv turns
 * the MAC's extra parameters into a TLV package. The last started input command is kept so
 * cancelLastInput can cancel it.
 */
package com.newland.me.fuiou.reader;

import com.newland.me.command.pin.CalcMacCommand;
import com.newland.me.external.command.fuiou.FuiouCalcMacCommand;
import com.newland.me.external.command.fuiou.FuiouInputCommand;
import com.newland.me.external.command.fuiou.FuiouReadTrackCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.module.external.fuiou.FuiouME31External;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.BaseDevice;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FuiouME31Module extends AbstractDeviceModule implements
		FuiouME31External {
	
	//track read timeout(seconds)
	private final static int TRACK_TIMEOUT_SECONDS = 15;
	
	/**
	 * Input command last started by readAmt or readNumber; cleared by cancelLastInput and assigned
	 * only after executeAsync returns.
	 */
	private FuiouInputCommand pendingRead;
	
	public FuiouME31Module(BaseDevice device) {
		super(device);
	}

	@Override
	public boolean isStandardModule() {
		return false;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return null;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public void cancelLastInput() {
		if (null != pendingRead) {
			FuiouInputCommand pc = pendingRead;
			// Cleared before cancel, so a repeated call finds null and does nothing.
			pendingRead = null;
			pc.cancel();
		}
	}

	@Override
	public void readAmt(DispType dispType, String title, String initVal,
			int minLen, int maxLen, long timeout, TimeUnit timeunit,
			DeviceEventListener keyBoardEventListener,
			int padPosMode) {
		// The timeout is truncated to whole seconds and then turned into milliseconds, so 2500 ms
		// becomes 2 s and 2000 ms is sent; the executor waits three seconds longer.
		int to = (int) timeunit.toSeconds(timeout);
		// The byte 0x01 here and 0x02 in readNumber select amount or number entry with the same
		// command type.
		FuiouInputCommand pc = new FuiouInputCommand(
				(int) TimeUnit.SECONDS.toMillis(to), (byte) 0x01, minLen, maxLen, dispType, title, initVal, this.packTag(padPosMode));
		this.executeAsync(pc, to + 3, TimeUnit.SECONDS, keyBoardEventListener,
				new AmountReadingCallback(this));
		this.pendingRead = pc;
		
	}

	@Override
	public void readNumber(DispType dispType, String title, String initVal,
			int minLen, int maxLen, long timeout, TimeUnit timeunit,
			DeviceEventListener keyBoardEventListener,
			int padPosMode) {
		int to = (int) timeunit.toSeconds(timeout);
		FuiouInputCommand pc = new FuiouInputCommand(
				(int) TimeUnit.SECONDS.toMillis(to), (byte) 0x02, minLen, maxLen, dispType, title, initVal, this.packTag(padPosMode));
		this.executeAsync(pc, to + 3, TimeUnit.SECONDS, keyBoardEventListener,
				new NumberReadingCallback(this));
		this.pendingRead = pc;
		
	}

	@Override
	public SwipResult readTrack(SwiperReadModel mode[], byte useTend[],
			TrackSecurityPaddingType pinAlgorithm, WorkingKey tdk, String random, byte enableTagEx[],
			String padcardno, int padPosMode, int padPinMode, int fixKeyRange, int skipPin) {
		// Uses a fixed 15 second wait whatever the caller wants; each int option goes through
		// packTag, so a zero or negative option is sent as null.
		FuiouReadTrackCommand.Response resp = (FuiouReadTrackCommand.Response) this
				.executeWithTimeout(new FuiouReadTrackCommand(mode, useTend, pinAlgorithm, tdk,
						enableTagEx, padcardno, random, this.packTag(padPosMode), this.packTag(padPinMode), 
								this.packTag(fixKeyRange), this.packTag(skipPin)), TRACK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		// A missing reply raises an exception instead of returning an empty result.
		if (null == resp) {
			throw new NullPointerException("response is null!");
		}

		if (resp.getResultType() == SwipResultType.SUCCESS) {
			return this.mappingSwiperResult(resp, random);
		}

		// A result other than SUCCESS carries only its type, with no track data.
		return new SwipResult(resp.getResultType());
	}

	@Override
	public byte[] calcMac(MacAlgorithm algorithm, WorkingKey wkey, byte[] mk, Map extParam) {
		// Blocks for the reply; extParam must not be null because packTlv iterates its keys.
		return ((CalcMacCommand.Response) this.execute(
				new FuiouCalcMacCommand(algorithm, wkey, mk, this.packTlv(extParam)))).getMac();
	}
	
	private SwipResult mappingSwiperResult(
			FuiouReadTrackCommand.Response resp, String random) {
		// BY_FUIOU_MODEL results carry fewer fields, placed differently
		if ("BY_FUIOU_MODEL".equals(random)) {
			// In this layout the first track goes in the sixth argument and the third track and
			// KSN stay null, whereas otherwise the first track is fourth and the KSN fifth.
			return new SwipResult(resp.getReadModels(), resp.getSecondTrackData(), null, null, null,
					resp.getFirstTrackData(), null, null, null, null);
		}
		SwipResult result = new SwipResult(resp.getReadModels(),
				resp.getSecondTrackData(), resp.getThirdTrackData(), resp.getFirstTrackData(), resp.getKsn(),
				null, null, null, null, null);
		return result;
	}
	
	/**
	 * packing tag to bytes, pack no tag to null; tag of bigger then 255 pack to 2 bytes, bigger then 65535 pack to 3 bytes;
	 */
	private byte[] packTag(int tag) {
		// Values above 0xFFFFFF do not fit in three bytes and are rejected; for example, 300
		// exceeds 0xFF and takes two bytes, while 5 becomes the single byte 0x05.
		if(tag > (0xFFFFFF)) {
			throw new IllegalArgumentException("tag of number:"+tag+",is to big.");
		} else {
			if(tag > 0xFFFF) {
				return ISOUtils.packIntToBytes(tag, 3, true);
			} else if(tag > 0xFF) {
				return ISOUtils.packIntToBytes(tag, 2, true);
			} else if(tag > 0) {
				return new byte[]{(byte)(tag&0xFF)};
			} else {
				// Negative values also fall here and yield null.
				return null;
			}
		}
	}
	
	// entries with exactly two values are packed as two 2-byte numbers under their tag
	private byte[] packTlv(Map<Integer, Integer[]> tlv) {
		TLVPackage pack = ISOUtils.newTlvPackage();
		for(Integer tag : tlv.keySet()) {
			Integer[] extParam = tlv.get(tag);
			// Entries with another length are skipped without any error.
			if(extParam.length != 2) { continue;}
			// For example, a value of {10, 20} becomes four bytes, with 10 in the first two and 20
			// in the last two.
			byte[] v = ISOUtils.concat(ISOUtils.packIntToBytes(extParam[0], 2, true),
					ISOUtils.packIntToBytes(extParam[1], 2, true));
			pack.append(tag, v);
		}
		return pack.pack();
	}

}
