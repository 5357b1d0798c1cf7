/*
 * Delivers the end-of-transaction result to the listener's onEmvFinished on an executor thread. If
 * the listener throws, the processor's handleError runs, which also queues onError.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.EmvTransInfo;

class EmvFinishedNotifier implements Runnable {
    final EmvTransProcessor processor;
    final boolean finished;
    final EmvTransInfo info;

    EmvFinishedNotifier(EmvTransProcessor processor, boolean finished, EmvTransInfo info) {
        this.processor = processor;
        this.finished = finished;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            processor.listener.onEmvFinished(this.finished, this.info);
        } catch (Exception ex) {
            processor.handleError(ex);
        }

    }
}
