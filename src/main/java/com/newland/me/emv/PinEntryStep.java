/*
 * Handler for the PIN_ENTRY step: it uses BaseStep's result routing and, when run, asks the
 * listener for PIN entry with the current transInfo.
 */
package com.newland.me.emv;

class PinEntryStep extends BaseStep {
    PinEntryStep(EmvTransProcessor owner) {
        super(owner);
    }

    @Override
    protected boolean needsRetry(int processCode) {
        return false;
    }

    @Override
    protected void invokeCallback(int code) {
        try {
            owner.listener.onRequestPinEntry(owner, owner.transInfo);
        } catch (Exception ex) {
            owner.handleError(ex);
        }

    }
}
