/* Stand-in for the card reader SDK's TitledOpenCardReaderCommand (outside code that can't be had): wait for a card under a title. */
package com.newland.me.command.cardreader;

import com.newland.mtype.ModuleType;

public class TitledOpenCardReaderCommand extends OpenCardReaderCommand {

	private final String title;

	public TitledOpenCardReaderCommand(ModuleType[] moduleTypes, int timeoutSec, String title) {
		super(moduleTypes, timeoutSec);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public static class Response extends OpenCardReaderCommand.Response {
		public Response(ModuleType[] moduleTypes) {
			super(moduleTypes);
		}
	}
}
