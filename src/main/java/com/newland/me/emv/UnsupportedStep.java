/*
 * Handler registered for TRANS_PROCESS; it relies only on BaseStep's result routing, and its
 * callback throws if invoked.
 */
package com.newland.me.emv;

class UnsupportedStep extends BaseStep {
    UnsupportedStep(EmvTransProcessor owner) {
        super(owner);
    }

    @Override
    protected boolean needsRetry(int processCode) {
        return false;
    }

    @Override
    protected void invokeCallback(int code) {
        throw new UnsupportedOperationException("never be executed!");
    }
}
