/*
 * Drives the device's card reader through command objects. Each open builds a command with the
 * timeout in whole seconds. It runs the command either blocking or asynchronously and records it
 * as the pending request so cancelCardRead can cancel it. Asynchronous opens pass the device reply
 * to a callback, which writes the opened module types back into openedModules for getOpenedModules
 * to return.
 */
package com.newland.me.cardreader;

import com.newland.me.command.cardreader.CloseCardReaderCommand;
import com.newland.me.command.cardreader.OpenCardReaderCommand;
import com.newland.me.command.cardreader.OpenSICNCCardReaderCommand;
import com.newland.me.command.cardreader.TitledOpenCardReaderCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardReaderResult;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.request.DeviceRequest;

import java.util.concurrent.TimeUnit;

public class CardReaderModule extends AbstractDeviceModule
	implements CardReader{

	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger(CardReaderModule.class);
	/**
	 * Request most recently started by an open call, read and cleared by cancelCardRead; the
	 * asynchronous opens assign it only after executeAsync has returned.
	 */
	private DeviceRequest pendingRequest = null;

	/**
	 * Package-visible so the open callbacks can store the module types from a successful
	 * asynchronous reply.
	 */
	ModuleType[] openedModules = null;

	public CardReaderModule(BaseDevice device) {
		super(device);
	}

	/**
	 * Holds null until a callback stores a result for the latest asynchronous open; blocking opens
	 * return their modules directly and never touch this field.
	 */
	public ModuleType[] getOpenedModules() {
		return openedModules;
	}

	@Override
	public void cancelCardRead() {
		if (null != pendingRequest) {
			DeviceRequest kr = pendingRequest;
			// The field is cleared before cancel, so a second call finds null and does nothing.
			pendingRequest = null;
			kr.cancel();
		}
	}

	@Override
	public void closeCardReader() {
		execute(new CloseCardReaderCommand());
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType[] getSupportCardReaderModule() {
		return new ModuleType[] { ModuleType.COMMON_SWIPER };
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_CARDREADER;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public void openCardReader(String title, ModuleType[] moduleTypes, long timeout, TimeUnit timeunit,
			DeviceEventListener listener) {
		// toSeconds truncates, so 1500 ms becomes 1 second and anything under one second becomes
		// 0.
		int to = (int) timeunit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + to);
		TitledOpenCardReaderCommand req = new TitledOpenCardReaderCommand(moduleTypes,
				to, title);

		// Cleared first so getOpenedModules does not report the previous open's modules while this
		// one is still running.
		this.openedModules = null;
		// The wait is three seconds longer than the device timeout, for example 33 seconds for a
		// 30 second read, so the device's own timeout reply can still arrive.
		executeAsync(req, to + 3, TimeUnit.SECONDS, listener,
				new TitledOpenCardReaderCallback(this));
		this.pendingRequest = req;
	}

	@Override
	public void openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit timeunit,
			DeviceEventListener listener) {
		int to = (int) timeunit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + to);
		OpenCardReaderCommand req = new OpenCardReaderCommand(moduleTypes,
				to);
		
		this.openedModules = null;
		executeAsync(req, to + 3, TimeUnit.SECONDS, listener, new OpenCardReaderCallback(
				this));
		this.pendingRequest = req;
	}

	@Override
	public ModuleType[] openCardReader(String title, ModuleType[] moduleTypes,
			long timeout, TimeUnit timeunit) {
		int to = (int) timeunit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + to);
		TitledOpenCardReaderCommand req = new TitledOpenCardReaderCommand(moduleTypes,
				to, title);
		this.pendingRequest = req;

		// Blocks with the same three second margin over the device timeout.
		TitledOpenCardReaderCommand.Response resp = (TitledOpenCardReaderCommand.Response) executeWithTimeout(req, to + 3,
				TimeUnit.SECONDS);

		// A null reply gives an empty array rather than null, so callers can iterate the result
		// directly.
		return resp == null ? new ModuleType[0] : resp.getModuleTypes();
	}
	
	@Override
	public ModuleType[] openCardReader(ModuleType[] moduleTypes, long timeout,
			TimeUnit timeunit) {
		int to = (int) timeunit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + to);
		OpenCardReaderCommand req = new OpenCardReaderCommand(moduleTypes,
				to);
		this.pendingRequest = req;

		OpenCardReaderCommand.Response resp = (OpenCardReaderCommand.Response) executeWithTimeout(req, to + 3,
				TimeUnit.SECONDS);

		return resp == null ? new ModuleType[0] : resp.getModuleTypes();
	}

	@Override
	public CardReaderResult openSICNCCardReader(OpenCardType[] types,
			int timeout, String title, CardRule cardRule, int transDataOutputMode, int transDataOutputKeyIndex) {
		// Unlike the other opens, the timeout here is already an int in seconds and is passed
		// through without conversion.
		OpenSICNCCardReaderCommand req = new OpenSICNCCardReaderCommand(types, timeout, title, cardRule, transDataOutputMode, transDataOutputKeyIndex);
        this.pendingRequest = req;
        OpenSICNCCardReaderCommand.Response resp = (OpenSICNCCardReaderCommand.Response) executeWithTimeout(req, timeout+3, TimeUnit.SECONDS);

        // A null response, for example after a timeout, gives an empty result, as the other blocking
        // opens do.
        return resp == null ? new CardReaderResult(new OpenCardType[0], 0, null)
                : new CardReaderResult(resp.getCardTypes(), resp.getResultType(), resp.getCardData());
	}

	@Override
	public void openSICNCCardReader(OpenCardType[] types, int timeout, String title, CardRule cardRule, int transDataOutputMode, int transDataOutputKeyIndex,
			DeviceEventListener listener) {
	}

}
