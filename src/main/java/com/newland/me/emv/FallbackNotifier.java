/*
 * Tells the listener through onFallback, on an executor thread, that the transaction was aborted;
 * a listener exception goes to the processor's handleError.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.EmvTransInfo;

class FallbackNotifier implements Runnable {
    final EmvTransProcessor processor;
    final EmvTransInfo info;

    FallbackNotifier(EmvTransProcessor processor, EmvTransInfo info) {
        this.processor = processor;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            processor.listener.onFallback(this.info);
        } catch (Exception ex) {
            processor.handleError(ex);
        }

    }
}
