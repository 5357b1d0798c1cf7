/*
 * Asks the listener, on an executor thread, to go online with the transaction data once the
 * processor has entered ONLINE; a listener exception is passed to handleError.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.EmvTransInfo;

class RequestOnlineNotifier implements Runnable {
    final EmvTransProcessor processor;
    final EmvTransInfo info;

    RequestOnlineNotifier(EmvTransProcessor processor, EmvTransInfo info) {
        this.processor = processor;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            processor.listener.onRequestOnline(this.processor, this.info);
        } catch (Exception ex) {
            processor.handleError(ex);
        }

    }
}
