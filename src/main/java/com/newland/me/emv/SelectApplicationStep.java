package com.newland.me.emv;

/**
 * Asks the listener to choose an application; any exception from it ends up in the owner's
 * handleError.
 */
class SelectApplicationStep extends BaseStep {
    final EmvTransProcessor owner4;

    SelectApplicationStep(EmvTransProcessor owner) {
        super(owner);
        owner4 = owner;
    }

    @Override
    protected boolean needsRetry(int processCode) {
        return false;
    }

    @Override
    protected void invokeCallback(int code) {
        try {
            owner4.listener.onRequestSelectApplication(owner4, owner4.transInfo);
        } catch (Exception ex) {
            owner4.handleError(ex);
        }

    }
}
