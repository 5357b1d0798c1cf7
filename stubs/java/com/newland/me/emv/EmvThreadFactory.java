/* Stand-in for the card reader SDK's EmvThreadFactory (outside code that can't be had): daemon threads for the EMV callbacks. */
package com.newland.me.emv;

import java.util.concurrent.ThreadFactory;

class EmvThreadFactory implements ThreadFactory {

	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "emv-callback");
		t.setDaemon(true);
		return t;
	}
}
