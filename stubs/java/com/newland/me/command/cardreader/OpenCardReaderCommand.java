/* Stand-in for the card reader SDK's OpenCardReaderCommand (outside code that can't be had): wait for a card of the given modules. */
package com.newland.me.command.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

public class OpenCardReaderCommand extends DeviceRequest {

	private final ModuleType[] moduleTypes;
	private final int timeoutSec;

	public OpenCardReaderCommand(ModuleType[] moduleTypes, int timeoutSec) {
		this.moduleTypes = moduleTypes;
		this.timeoutSec = timeoutSec;
	}

	public ModuleType[] getRequestedModules() {
		return moduleTypes;
	}

	public static class Response implements DeviceResponse {
		private final ModuleType[] moduleTypes;

		public Response(ModuleType[] moduleTypes) {
			this.moduleTypes = moduleTypes;
		}

		public ModuleType[] getModuleTypes() {
			return moduleTypes;
		}
	}
}
