package com.newland.me.emv;

/**
 * Asks the listener for PIN entry. Listener exceptions are reported through the owner's
 * handleError.
 */
class PinEntryStep extends BaseStep {
    final EmvTransProcessor owner3;

    PinEntryStep(EmvTransProcessor owner) {
        super(owner);
        owner3 = owner;
    }

    @Override
    protected boolean needsRetry(int processCode) {
        return false;
    }

    @Override
    protected void invokeCallback(int code) {
        try {
            owner3.listener.onRequestPinEntry(owner3, owner3.transInfo);
        } catch (Exception ex) {
            owner3.handleError(ex);
        }

    }
}
