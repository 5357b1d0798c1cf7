/*
 * Runs a step handler's listener callback on an executor thread for the given result code, routing
 * any exception to the owner's handleError.
 */
package com.newland.me.emv;

class StepRetryTask implements Runnable {
    final BaseStep step;
    final Integer code;

    StepRetryTask(BaseStep step, Integer code) {
        this.step = step;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            step.invokeCallback(this.code);
        } catch (Exception ex) {
            step.owner.handleError(ex);
        }

    }
}
