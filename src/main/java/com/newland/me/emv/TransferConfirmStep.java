package com.newland.me.emv;

/**
 * Asks the listener to confirm the transfer. Callback errors go to handleError instead of
 * propagating.
 */
class TransferConfirmStep extends BaseStep {
    final EmvTransProcessor owner2;

    TransferConfirmStep(EmvTransProcessor owner) {
        super(owner);
        owner2 = owner;
    }

    @Override
    protected boolean needsRetry(int processCode) {
        return false;
    }

    @Override
    protected void invokeCallback(int code) {
        try {
            owner2.listener.onRequestTransferConfirm(owner2, owner2.transInfo);
        } catch (Exception ex) {
            owner2.handleError(ex);
        }

    }
}
