/*
 * Drives one EMV card transaction as a state machine over StepState. startEmv builds a PbocContext
 * from the opened card reader, the amounts and the online PIN settings. runNextStep then sends
 * each step to the EMV module and hands the result to that step's BaseStep handler, which calls
 * back into runNextStep, finishTransaction, abortTransaction or handleError. Reaching ONLINE
 * passes control to the listener, which answers through secondIssuance. Every listener
 * notification is queued on the shared static executor, and finishEmv's step check keeps its own
 * finish command from being repeated.
 */
package com.newland.me.emv;

import com.newland.me.cardreader.CardReaderModule;
import com.newland.me.protocol.pin.PinCommands;
import com.newland.me.protocol.serializer.IntegerSerializer;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EmvTransProcessor implements EmvTransController {
    private static final int RESULT_ABORT = 0xff;
    private static final int RESULT_CANCEL = 0xfe;

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 64;
    private static final int TYPE_ICC = 1;
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;
    private static final int CARD_ICC = 0;
    private static final int CARD_NCCARD = 1;
    private static final int PIN_NONE = 0;
    private static final int PIN_ENTERED = 1;
    private static final int STEP_CODE_DISPLAY = 4;
    private static final int STEP_CODE_ONLINE = 6;
    private static final int RESULT_OK = 0;
    private static final int RESULT_ONE = 1;
    private static final int RESULT_TWO = 2;
    private static final int RESULT_THREE = 3;
    private static final int RESULT_FOUR =4;
    /**
     * Bounded to 10 tasks: the pool grows past its 5 core threads only once this queue is full.
     * With 64 busy threads and a full queue, execute throws RejectedExecutionException.
     */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);
    private static final ThreadFactory threadFactory = new EmvThreadFactory();
    /**
     * Shared by every processor instance; all listener notifications and step retries run here,
     * off the thread that drives the steps.
     */
    final static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, workQueue, threadFactory);
    static DeviceLogger logger = DeviceLoggerFactory.getLogger(EmvTransProcessor.class);
    /**
     * Packed tag list last built by prepareTransaction; being static, it carries over between
     * transactions and instances.
     */
    private static byte[] transContext;
    /**
     * Translates a controller step into the pboc step code placed in the context; runNextStep
     * throws for any step without an entry here.
     */
    private static Map stepCodes = new HashMap();

    static {
        stepCodes.put(StepState.SELECT_APPLICATION, 0);
        stepCodes.put(StepState.TRANSFER_CONFIRM, 1);
        stepCodes.put(StepState.PIN_ENTRY, 4);
        stepCodes.put(StepState.TRANS_PROCESS, 6);
    }

    /**
     * Static and shared: prepareTransaction adds or removes tag 0x9f5d on this one set, so the
     * change is seen by every processor.
     */
    private static Set relativeTags = EmvTransInfo.getRelativeTags(EmvTransInfo.class);
    private SecondIssuanceRequest secondRequest;
    /**
     * Latest result from the module; replaced after each processStep or doSecondIssuance and read
     * by the step handlers.
     */
    EmvTransInfo transInfo = null;
    private PbocContext context;
    /**
     * Current position in the flow; written by runNextStep, requestOnline, processSecondIssuance
     * and finishEmv, and read by the step handlers.
     */
    volatile StepState step = StepState.INIT;
    /**
     * Handler per step, looked up by runNextStep after the module has run that step; TRANS_PROCESS
     * uses UnsupportedStep, so only BaseStep's result routing applies there.
     */
    private final Map stepHandlers = new HashMap();
    /**
     * Set by BaseStep when TRANS_PROCESS returns 3; makes runNextStep choose ONLINE rather than
     * FINISHED.
     */
    boolean finishPending = false;
    /**
     * Passed to StepState.next to choose the following step; stays empty unless the three-argument
     * constructor supplies a list.
     */
    private List moduleTypes = new ArrayList();
    EmvControllerListener listener;
    private Device device;
    private EmvModule2 emvModule;

    private EmvTransProcessor(Device device, EmvControllerListener listener) {
        this.listener = listener;
        this.device = device;
        // Requires the device's COMMON_EMV module to be an EmvModule2; any other type fails this
        // cast.
        emvModule = (EmvModule2) device.getStandardModule(ModuleType.COMMON_EMV);
        this.registerStepHandlers();
    }

    EmvTransProcessor(Device device, EmvControllerListener listener, List modulType) {
        this(device, listener);
        this.moduleTypes = modulType;
        this.registerStepHandlers();
    }

    private String formatAmount(BigDecimal amount) {
        // Rounds to two decimals, then scales to minor units, so 12.345 becomes 12.35 and then
        // "1235". The product is kept as a long for the range check.
        long amt = amount.setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).toBigInteger().longValue();
        // Twelve digits at most: 9999999999.99 gives 999999999999 and passes, while 10000000000.00
        // gives 1000000000000 and throws.
        if (amt > 999999999999L) {
            throw new IllegalArgumentException("amt out of range:" + amt);
        } else {
            return Long.toString(amt);
        }
    }

    /**
     * Ends the module session unsuccessfully and always queues onError, even when the finish
     * command fails. If step is already FINISHED, finishEmv returns without sending a command.
     */
    void handleError(Exception e) {
        try {
            this.finishEmv(false);
        } catch (Exception finishError) {
            logger.error("invoke emv finish command failed!", finishError);
        } finally {
            this.notifyError(e);
        }

    }

    /**
     * Accepts only TRANS_PROCESS, so a repeated request fails; the listener is notified after the
     * lock is released.
     */
    private void requestOnline(EmvTransInfo transInfo) {
        synchronized (this.step) {
            if (this.step != StepState.TRANS_PROCESS) {
                throw new EmvTransferException("not accepted step:" + this.step);
            }

            this.step = StepState.ONLINE;
        }

        this.notifyRequestOnline(transInfo);
    }

    /**
     * Only the first call that finds step short of FINISHED sends the module's finish command.
     * Later calls from handleError, finishTransaction or abortTransaction return early, so the
     * command is not repeated.
     */
    private void finishEmv(boolean arg) {
        synchronized (this.step) {
            if (this.step == StepState.FINISHED) {
                return;
            }

            this.step = StepState.FINISHED;
        }

        this.emvModule.finish(arg);
    }

    private void notifyEmvFinished(boolean arg, EmvTransInfo transInfo) {
        EmvTransProcessor.executor.execute(new EmvFinishedNotifier(this, arg, transInfo));
    }

    private boolean containsType(ModuleType[] types, ModuleType targetType) {
        boolean found = false;

        for (int i = 0; i < types.length; ++i) {
            ModuleType type = types[i];
            if (targetType == type) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Payload order: packed key index, encoded manage type, one zero byte, 20 bytes of 'F',
     * working key length in BCD, the key, packed max input length, 10 padding bytes, packed 1 or 0
     * for the enter flag, packed timeout, GBK message length in BCD, then the message. A null
     * config returns null. Every failure inside, including the checks below, is rethrown as
     * EmvTransferException.
     */
    private byte[] buildPinConfigPayload(OnlinePinConfig pinConfig) {
        byte[] pinConfigPayload;
        try {
            if (pinConfig != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                WorkingKey workingKey = pinConfig.getWorkingKey();
                int keyIndex;
                byte[] wk;
                if (workingKey == null) {
                    throw new IllegalArgumentException("wk should not be null!");
                }
                if (workingKey.isUsingOutWK()) {
                    keyIndex = workingKey.getIndex();
                    wk = workingKey.getWk();
                } else {
                    keyIndex = workingKey.getIndex();
                    wk = new byte[0];
                }
                PinManageType pinManageType = pinConfig.getPinManageType();
                int inputMaxlen = pinConfig.getInputMaxLen();
                byte[] pinpadding = pinConfig.getPinPadding();
                boolean isEnterEnable = pinConfig.isEnterEnabled();
                int timeout = pinConfig.getTimeout();
                String msg = pinConfig.getDisplayContent();
                IntegerSerializer intSerializer = new IntegerSerializer();
                out.write(intSerializer.pack(keyIndex));
                out.write(new PinCommands.PinManageTypeSerializer().encode(pinManageType));
                out.write(0);
                byte[] panblock = new byte[20];
                Arrays.fill(panblock, (byte) 'F');
                out.write(panblock);
                out.write(ISOUtils.intToBCD(wk.length, 4, true));
                out.write(wk);
                out.write(intSerializer.pack(inputMaxlen));
                // A missing padding becomes ten zero bytes; any supplied padding must be exactly
                // 10 bytes long.
                if (pinpadding == null) {
                    pinpadding = new byte[10];
                    Arrays.fill(pinpadding, (byte) 0);
                }

                if (pinpadding.length != 10) {
                    throw new EmvTransferException("pin padding length should be 10!");
                }

                out.write(pinpadding);
                if (isEnterEnable) {
                    out.write(intSerializer.pack(1));
                } else {
                    out.write(intSerializer.pack(0));
                }

                out.write(intSerializer.pack(timeout));
                // A null display content fails here and surfaces as EmvTransferException.
                byte[] msgBytes = msg.getBytes("GBK");
                out.write(ISOUtils.intToBCD(msgBytes.length, 4, true));
                out.write(msgBytes);
                pinConfigPayload = out.toByteArray();
                logger.debug("pin config payload:" + Dump.getHexDump(pinConfigPayload));
            } else {
                pinConfigPayload = null;
            }

            return pinConfigPayload;
        } catch (Exception ex) {
            throw new EmvTransferException("failed to create pinconfg payload:" + ex.getMessage(), ex);
        }
    }

    /**
     * Replaces the context for a new transaction; this must run before runNextStep, which writes
     * the pboc step into the context.
     */
    private void prepareTransaction(int transType, int transProcessCode, BigDecimal transAmount, BigDecimal cashbackAmount, boolean forceOnline) {
        this.context = new PbocContext();
        CardReaderModule cardReaderModule = this.getCardReaderModule();
        if (cardReaderModule.getOpenedModules() == null) {
            throw new EmvTransferException("get last cardread state failed!");
        }

        // COMMON_ICCARD wins when both it and COMMON_NCCARD are open; a reader with neither open
        // is refused.
        if (this.containsType(cardReaderModule.getOpenedModules(), ModuleType.COMMON_ICCARD)) {
            this.context.setCardType(CARD_ICC);
        } else {
            if (!this.containsType(cardReaderModule.getOpenedModules(), ModuleType.COMMON_NCCARD)) {
                throw new EmvTransferException("Magnetic card should not start an emv transfer flow!");
            }
            this.context.setCardType(CARD_NCCARD);
        }

        this.context.setTransType(transType);
        this.context.setProcessCode(transProcessCode);
        // A null amount leaves the context field unset rather than sending zero.
        if (transAmount != null) {
            this.context.setAmount(this.formatAmount(transAmount));
        }

        if (cashbackAmount != null) {
            this.context.setOtherAmount(this.formatAmount(cashbackAmount));
        }

        OnlinePinConfig pinConfig = this.emvModule.getOnlinePinConfig();
        if (forceOnline) {
            this.context.setForceOnline(FLAG_ON);
        } else {
            this.context.setForceOnline(FLAG_OFF);
        }

        if (pinConfig != null) {
            this.context.setPinConfig(this.buildPinConfigPayload(pinConfig));
        }

        // When relativeTags is null, the context receives whatever transContext an earlier call
        // left, or null on the first call.
        if (relativeTags != null) {
            //维护tag列表
            if (this.context.getCardType() == CARD_ICC && relativeTags.contains(0x9f5d)) {
                relativeTags.remove(0x9f5d);
            } else if (this.context.getCardType() == CARD_NCCARD && !relativeTags.contains(0x9f5d)) {
                relativeTags.add(0x9f5d);
            }

            transContext = EmvModule2.packTags(relativeTags);
            logger.debug("trans context:" + Dump.getHexDump(transContext));
        }

        this.context.setTransContext(transContext);
    }

    /**
     * The finished notification is queued in finally, so it goes out even when finishEmv fails; in
     * that case the listener receives both onError and onEmvFinished.
     */
    void finishTransaction(boolean arg) {
        try {
            this.finishEmv(arg);
        } catch (Exception e) {
            this.handleError(e);
            return;
        } finally {
            this.notifyEmvFinished(arg, this.transInfo);
        }

    }

    private void notifyFallback(EmvTransInfo emvTransferData) {
        EmvTransProcessor.executor.execute(new FallbackNotifier(this, emvTransferData));
    }

    private void notifyError(final Exception e) {
        EmvTransProcessor.executor.execute(new ErrorNotifier(this, e));
    }

    private void registerStepHandlers() {
        this.stepHandlers.put(StepState.SELECT_APPLICATION, new SelectApplicationStep(this));
        this.stepHandlers.put(StepState.TRANSFER_CONFIRM, new TransferConfirmStep(this));
        this.stepHandlers.put(StepState.PIN_ENTRY, new PinEntryStep(this));
        this.stepHandlers.put(StepState.TRANS_PROCESS, new UnsupportedStep(this));
    }

    private void notifyRequestOnline(EmvTransInfo emvTransferData) {
        EmvTransProcessor.executor.execute(new RequestOnlineNotifier(this, emvTransferData));
    }

    /**
     * Advances one step and runs it synchronously. The handler's handleResult may call back into
     * this method, so a whole flow can run as nested calls on one thread. From TRANS_PROCESS the
     * choice is fixed: ONLINE if finishPending is set, else FINISHED. A null next step also
     * finishes successfully. Any exception, including those thrown by handlers, ends in
     * handleError.
     */
    final void runNextStep() {

        try {
            if (this.step == null) {
                throw new EmvTransferException("current step should not be null!");
            }

            StepState nextStep;
            if (this.step == StepState.TRANS_PROCESS) {
                if (this.finishPending) {
                    nextStep = StepState.ONLINE;
                } else {
                    nextStep = StepState.FINISHED;
                }
            } else {
                nextStep = this.step.next(this.moduleTypes);
            }

            if (nextStep == null) {
                this.finishTransaction(true);
            } else if (nextStep == StepState.ONLINE) {
                this.requestOnline(this.transInfo);
            } else if (nextStep == StepState.SECOND_ISSUANCE) {
                this.processSecondIssuance();
            } else if (nextStep == StepState.FINISHED) {
                this.finishTransaction(true);
            } else {
                // step is updated before the lookups because both stepCodes and stepHandlers are
                // keyed by the new step; for example, moving to PIN_ENTRY sends pboc step 4.
                this.step = nextStep;
                Integer pbocStep = (Integer) stepCodes.get(this.step);
                if (pbocStep == null) {
                    throw new EmvTransferException("unknown step translate to pboc step:" + nextStep);
                }

                this.context.setPbocStep(pbocStep);
                this.transInfo = this.emvModule.processStep(this.context, this.transInfo);

                StepCallback stepHandler = (StepCallback) this.stepHandlers.get(this.step);
                if (stepHandler == null) {
                    throw new EmvTransferException("unknown error!,why callback is null!");
                }

                stepHandler.handleResult();
            }
        } catch (Exception ex) {
            this.handleError(ex);
        }

    }

    /**
     * Accepted only from ONLINE, with the request that secondIssuance was given.
     */
    private void processSecondIssuance() {
        synchronized (this.step) {
            if (this.step != StepState.ONLINE) {
                throw new EmvTransferException("not accepted step:" + this.step);
            }

            this.step = StepState.SECOND_ISSUANCE;
        }

        // Uses the request stored by secondIssuance. If it is null, step has already moved to
        // SECOND_ISSUANCE when the throw below happens.
        if (this.secondRequest != null) {
            try {
                this.transInfo = this.emvModule.doSecondIssuance(this.secondRequest, this.transInfo);
                this.finishTransaction(true);
            } catch (Exception e) {
                this.handleError(e);
            }
            return;
        }

        throw new EmvTransferException("second issuance request should not be null!");
    }

    /**
     * Like finishTransaction, but the finally queues onFallback, so the listener hears of the
     * abort even if the finish command failed.
     */
    final void abortTransaction() {
        try {
            this.finishEmv(false);
        } catch (Exception e) {
            this.handleError(e);
            return;
        } finally {
            this.notifyFallback(this.transInfo);
        }

    }

    private CardReaderModule getCardReaderModule() {
        return (CardReaderModule) this.device.getStandardModule(ModuleType.COMMON_CARDREADER);
    }


    protected void startTransaction(int transType, int transProcessCode, BigDecimal transAmount, BigDecimal cashbackAmount, boolean forceOnline) {
        this.prepareTransaction(transType, transProcessCode, transAmount, cashbackAmount, forceOnline);
        this.runNextStep();
    }

    @Override
    public void startEmv(BigDecimal transAmount, BigDecimal cashbackAmount, boolean forceOnline) {
        // Only a cashback above zero selects transaction type RESULT_FOUR (4) and sends the
        // cashback. A cashback of 0.00 or null gives type CARD_ICC (0) with no other amount. Both
        // use process code TYPE_ICC (1).
        if (cashbackAmount != null && cashbackAmount.compareTo(new BigDecimal("0.00")) > 0) {
            this.startTransaction(RESULT_FOUR, TYPE_ICC, transAmount, cashbackAmount, forceOnline);
        } else {
            this.startTransaction(CARD_ICC, TYPE_ICC, transAmount, null, forceOnline);
        }

    }

    @Override
    public void startEmv(int transType, int transProcessCode, BigDecimal transAmount, boolean forceOnline) {
        this.startTransaction(transType, transProcessCode, transAmount, null, forceOnline);
    }

    /**
     * This and the next two listener answers are not supported and always throw.
     */
    @Override
    public void sendPinInputResult(byte[] result) {
        throw new UnsupportedOperationException("not support this application yet!");
    }

    @Override
    public void transferConfirm(boolean pass) {
        throw new UnsupportedOperationException("not support this application yet!");
    }

    @Override
    public void selectApplication(byte[] appName) {
        throw new UnsupportedOperationException("not support this application yet!");
    }

    /**
     * Calls the module directly, without finishEmv's step check, so step is not set to FINISHED.
     */
    @Override
    public void doEmvFinish(boolean online) {
        this.emvModule.finish(online);
    }

    @Override
    public EmvCardInfo getCardInfo(Set tags) {
        return this.emvModule.fetchCardInfo(tags);
    }


    @Override
    public EmvTransInfo getTransferInfo(Set tags) {
        return this.emvModule.fetchTransferInfo(tags);
    }

    /**
     * Same direct module call as doEmvFinish with false; step is left unchanged.
     */
    @Override
    public void cancelEmv() {
        this.emvModule.finish(false);
    }

    /**
     * Runs second issuance at once with the given request, without checking step. A result of 1
     * finishes successfully; 2 and 4 finish unsuccessfully; 0, 3, any other code or a null result
     * is reported through handleError.
     */
    @Override
    public void secondIssuance(SecondIssuanceRequest secondRequest) {
        this.secondRequest = secondRequest;
        try {
            this.transInfo = this.emvModule.doSecondIssuance(secondRequest, this.transInfo);
            Integer rslt = this.transInfo.getExecuteRslt();
            if (rslt == null) {
                throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
            }
            switch (rslt) {
                case RESULT_OK:
                    throw new ProcessEmvStepException(RESULT_OK , "unknown processingCode:" + rslt + ",currentStep:" + this.step);
                case RESULT_ONE:
                    this.finishTransaction(true);
                    break;
                case RESULT_TWO:
                    this.finishTransaction(false);
                    break;
                case RESULT_THREE:
                    throw new ProcessEmvStepException(rslt, "unknown processingCode:" + rslt + ",currentStep:" + this.step);
                case RESULT_FOUR:
                    this.finishTransaction(false);
                    break;
                default:
                    throw new ProcessEmvStepException(rslt, "unknown processingCode:" + rslt + ",currentStep:" + this.step);
            }
        } catch (Exception ex) {
            this.handleError(ex);
        }

    }
}
