/*
 * Handler for the SELECT_APPLICATION step: it uses BaseStep's result routing and, when run, asks
 * the listener to select an application using the current transInfo.
 */
package com.newland.me.emv;

class SelectApplicationStep extends BaseStep {
    SelectApplicationStep(EmvTransProcessor owner) {
        super(owner);
    }

    @Override
    protected boolean needsRetry(int processCode) {
        return false;
    }

    @Override
    protected void invokeCallback(int code) {
        try {
            owner.listener.onRequestSelectApplication(owner, owner.transInfo);
        } catch (Exception ex) {
            owner.handleError(ex);
        }

    }
}
