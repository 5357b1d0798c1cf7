/*
 * Handler for the TRANSFER_CONFIRM step: it uses BaseStep's result routing and, when run, asks the
 * listener to confirm the transfer with the current transInfo.
 */
package com.newland.me.emv;

class TransferConfirmStep extends BaseStep {
    TransferConfirmStep(EmvTransProcessor owner) {
        super(owner);
    }

    @Override
    protected boolean needsRetry(int processCode) {
        return false;
    }

    @Override
    protected void invokeCallback(int code) {
        try {
            owner.listener.onRequestTransferConfirm(owner, owner.transInfo);
        } catch (Exception ex) {
            owner.handleError(ex);
        }

    }
}
