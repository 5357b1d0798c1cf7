/*
 * Base for the step handlers that EmvTransProcessor calls after each module step: it reads the
 * execute result from the owner's transInfo and picks the owner's next move, which is to continue,
 * finish, abort to fallback or fail. Subclasses supply the listener callback and decide whether a
 * zero result runs it.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.ProcessEmvStepException;

abstract class BaseStep implements StepCallback {

    final EmvTransProcessor owner;

    BaseStep(EmvTransProcessor owner) {
        this.owner = owner;
    }

    private boolean isAbortCode(int processCode) {
        return processCode == 0xfe;
    }

    protected abstract void invokeCallback(int i);

    @Override
    public void handleResult() {
        if (owner.transInfo != null && owner.transInfo.getExecuteRslt() != null) {
            Integer processCode = owner.transInfo.getExecuteRslt();

            //该步骤返回3时，记录标志并继续下一步
            if (owner.step == StepState.TRANS_PROCESS && processCode == 3) {
                owner.finishPending = true;
                owner.runNextStep();
            } else if (processCode != 2 && processCode != 0xff) {
                if (owner.step == StepState.TRANS_PROCESS && processCode == 1) {
                    owner.finishTransaction(true);
                } else if (processCode == 0) {
                    if (this.needsRetry(processCode)) {
                        EmvTransProcessor.executor.execute(new StepRetryTask(this, processCode));
                    } else {
                        owner.runNextStep();
                    }
                } else {
                    if (!this.isAbortCode(processCode)) {
                        throw new ProcessEmvStepException(processCode, "unknown processingCode:" + processCode + ",currentStep:" + owner.step);
                    }

                    owner.abortTransaction();
                }
            } else {
                owner.finishTransaction(false);
            }
        } else {
            owner.handleError(new ProcessEmvStepException(-1, "processing meet unknown rslt:" + (owner.transInfo == null?"transInfo == null":"processCode == null")));
        }

    }

    protected boolean needsRetry(int processCode) {
        return false;
    }
}
