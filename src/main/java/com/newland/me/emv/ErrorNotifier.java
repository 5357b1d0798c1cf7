/*
 * Delivers a processing error to the listener's onError on an executor thread. A failure inside
 * the listener is only logged, so it does not re-enter handleError.
 */
package com.newland.me.emv;

class ErrorNotifier implements Runnable {
    final EmvTransProcessor processor;
    final Exception error;

    ErrorNotifier(EmvTransProcessor processor, Exception error) {
        this.processor = processor;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            processor.listener.onError(this.processor, this.error);
        } catch (Exception ex) {
            EmvTransProcessor.logger.error("do listener onEmvError meeting error!", ex);
        }

    }
}
