/*
 * Runs an electronic-cash card load: the amount is entered or picked in yuan, turned into fen,
 * checked to lie from 100 to 100000, and tradeService starts the card trade. When the card stage
 * ends, onTradeComplete fills the record through LoadHelper and sends the network load request.
 * The reply lands in handler, which either has the card confirm the load or asks the card for a
 * reversal. The card's reversal result goes through startReversal to a network reversal request
 * whose reply also lands in handler. A stored reversal found in onCreate is replayed first, and a
 * confirmed load ends in ResultActivity.
 */
package com.ralvaro.taxi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.galvevik.util.Helpers;
import com.galvevik.wallet.listener.TradeListener;
import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.protocol.CreditLoadProtocol;
import com.ralvaro.taxi.protocol.ReverseProtocol;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.LoadHelper;

import java.math.BigDecimal;

@SuppressLint("NewApi")
public class LoadActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    
    final String tag = LoadActivity.class.getSimpleName();
    
    private TextView titleView;
    /** 充值金额提示框 */
    private EditText amountEdit;
    /** 充值金额快捷选择按钮1 */
    private Button selectItem1;
    /** 充值金额快捷选择按钮2 */
    private Button selectItem2;
    /** 充值金额快捷选择按钮3 */
    private Button selectItem3;
    /** 充值金额快捷选择按钮4 */
    private Button selectItem4;
    /** 充值金额快捷选择按钮5 */
    private Button selectItem5;
    /** 充值金额快捷选择按钮6 */
    private Button selectItem6;
    /** 充值金额快捷选择按钮7 */
    private Button selectItem7;
    /** 充值金额快捷选择按钮8 */
    private Button selectItem8;
    /** 充值金额快捷选择按钮9 */
    private Button selectItem9;
    /** 充值按钮 */
    private Button submitButton;
    
    /**
     * Reason shown when a load ends in reversal. It is set from the card error, the network error
     * or the verifier, and it is read when the reversal reply succeeds.
     */
    String errorDesc = null;
    /**
     * Amount in fen as plain digits; written only by validateAmount and read by submitLoad.
     */
    private String amountDigits;
    /**
     * Counts failed reversal replies toward app.getMaxRetry(). It is static, so the count carries
     * over to later instances of this activity until it is reset.
     */
    private static int loadRetryCount = 0;
    
    /**
     * Record handed to LoadHelper. fillTradeRecord replaces it on each load or reversal, so it can
     * become null when filling fails.
     */
    Transaction trans = new Transaction();
    /**
     * The helper and the two protocols are created per card result in onTradeComplete or
     * startReversal. handler uses the one that matches the reply type, so it must exist before
     * that reply arrives.
     */
    LoadHelper circleLoader = null;
    CreditLoadProtocol circleLoadRequest = null;
    ReverseProtocol circleReversalRequest = null;
    
    /**
     * Last progress text from the card, reused by postTradeOnUi after the load reply and when a
     * reversal starts.
     */
    private String lastMessage = null;
    /** 圈存处理中 */
    boolean isProcessing = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_load);
        // Set before initViews, which reads currentMode.getLabel() for the title.
        currentMode = TransactionType.LOAD;
        initViews();
        
        // A reversal still stored from an earlier load is confirmed with the card at once. Its
        // card answer is handled in onTradeResult, where EMV_REVERSAL leads to startReversal.
        if (tradeService.hasReversal()) {
            // Preset so the success branch of the reversal reply in handler has text to show.
            errorDesc = "电子现金圈存交易";
            // The listener is registered before confirmTrade so the card callbacks reach this
            // activity.
            tradeService.setListener((TradeListener) this);
            tradeService.confirmTrade(TradeType.REVERSAL, null);
        }
    }

    /**
     * Binds the title, the back button, the nine preset buttons, the amount field and submit. All
     * clicks are routed to onClick by view id, and the keyboard's Done action goes to
     * onEditorAction.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText(currentMode.getLabel());
        
        leftButton = (ImageButton) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        selectItem1 = (Button) findViewById(R.id.select_item1);
        selectItem1.setOnClickListener(this);
        selectItem2 = (Button) findViewById(R.id.select_item2);
        selectItem2.setOnClickListener(this);
        selectItem3 = (Button) findViewById(R.id.select_item3);
        selectItem3.setOnClickListener(this);
        selectItem4 = (Button) findViewById(R.id.select_item4);
        selectItem4.setOnClickListener(this);
        selectItem5 = (Button) findViewById(R.id.select_item5);
        selectItem5.setOnClickListener(this);
        selectItem6 = (Button) findViewById(R.id.select_item6);
        selectItem6.setOnClickListener(this);
        selectItem7 = (Button) findViewById(R.id.select_item7);
        selectItem7.setOnClickListener(this);
        selectItem8 = (Button) findViewById(R.id.select_item8);
        selectItem8.setOnClickListener(this);
        selectItem9 = (Button) findViewById(R.id.select_item9);
        selectItem9.setOnClickListener(this);
        amountEdit = (EditText) findViewById(R.id.amount_edit);
        amountEdit.setOnEditorActionListener(this);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
    }
    
    /**
     * Shows dialog 2002 and returns false for empty or unparsable text. On success it stores the
     * fen value in amountDigits; the range is checked by submitLoad.
     */
    private boolean validateAmount() {
        if (amountEdit.getText().toString().trim()==null || amountEdit.getText().toString().trim().equals("")) {
            showMessageDialog(2002, null, "充值金额不能为空！");
            return false;
        }
        // The amount is read in yuan and sent in fen, so "10.00" becomes "1000" and "10.5" "1050";
        // text that is not an amount in fen within int range is refused.
        try {
            amountDigits = String.format("%d", new BigDecimal(amountEdit.getText().toString().trim()).movePointRight(2).intValueExact());
        } catch (RuntimeException e) {
            showMessageDialog(2002, null, "充值金额有误！");
            return false;
        }
        return true;
    }

    /**
     * Submit first rewrites a whole-number entry through formatAmount, so validateAmount reads the
     * rewritten text. Preset buttons fill the field in yuan with two decimals; for example
     * select_item4 gives "50.00", which validates to 5000 fen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                formatAmount(amountEdit.getText().toString().trim());
                submitLoad();
                break;
            case R.id.select_item1:
                amountEdit.setText("10.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item2:
                amountEdit.setText("20.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item3:
                amountEdit.setText("30.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item4:
                amountEdit.setText("50.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item5:
                amountEdit.setText("100.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item6:
                amountEdit.setText("200.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item7:
                amountEdit.setText("300.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item8:
                amountEdit.setText("500.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.select_item9:
                amountEdit.setText("1000.00");
                AppUtils.moveCursorToEnd(amountEdit);
                break;
            case R.id.title_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Network replies carry the request's trade type in arg1: the load answer (EMV_LOAD_SALE) or
     * the reversal answer (EMV_REVERSAL).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is mapped back to a TradeType; every type other than EMV_REVERSAL takes the
            // load branch.
            TradeType type = TradeType.getTradeType(msg.arg1);
            // obj is taken as reply text only when what equals 100000. Otherwise reply stays null
            // and obj is read as error text in the load branch.
            String reply = msg.what == 100000 ? (String) msg.obj : null;
            switch (type) {
                // A reversal that fails or gets no answer goes to the retry counter instead of
                // being shown as a normal result.
                case EMV_REVERSAL:
                    // Success needs a reply that parses. The dialog is then closed, the result is
                    // recorded with code "00", and the stored errorDesc is shown as the load
                    // failure.
                    if (reply != null && circleReversalRequest.parseReverse(reply) != null) {
                        removeDialog(2001);
                        isProcessing = false;
                        circleLoader.handleLoadResult(type, trans);
                        tradeService.handleTradeResult(type, "00", "" + errorDesc);
                        postMessageOnUi("圈存失败", "" + errorDesc);
                    } else {
                        // The code and its description come from the reversal protocol's last
                        // state.
                        handleLoadFailure(type, circleReversalRequest.getCodeDesc(), circleReversalRequest.getCode());
                    }
                    break;
                default:
                    // A refused or unanswered load is reversed on the card.
                    Transaction answer = reply == null ? null : circleLoadRequest.parseCredit(reply);
                    // verifyResponse must pass before the card is told to accept the load. The
                    // card data from the reply goes to confirmTrade(EMV_LOAD), whose result
                    // reaches onTradeResult.
                    if (answer != null && circleLoader.verifyResponse(answer)) {
                        circleLoader.handleLoadResult(type, answer);
                        postTradeOnUi(type, lastMessage);
                        tradeService.confirmTrade(TradeType.EMV_LOAD, answer.getIccardData());
                    } else {
                        // The reason depends on how far the reply got: a parsed but unverified
                        // answer uses the verifier's message, and an unparsable reply uses the
                        // protocol's code description. With no reply, the text in msg.obj is used.
                        errorDesc = answer != null ? circleLoader.getErrorMessage()
                                : reply != null ? circleLoadRequest.getCodeDesc() : (String) msg.obj;
                        circleLoader.handleLoadFailure(type);
                        // The card's reversal answer returns through onTradeResult as EMV_REVERSAL
                        // and goes on to startReversal.
                        tradeService.confirmTrade(TradeType.REVERSAL, null);
                    }
                    break;
            }
        }
    };

    @Override
    public void onMessage(String message) {
        Log.d(tag, message);
        removeDialog(2001);
        if (currentMode == TransactionType.LOAD) {
            lastMessage = message;
            postMessageDialog(2001, null, message);
        }
    }
    
    @Override
    public void onTradeComplete(TradeResult result) {
        logTradeResult(tag, result);
        if (result.isSuccess()) {
            isProcessing = true;
            switch (result.getTransType()) {
                case EMV_LOAD_SALE://电子现金圈存交易
	                	Log.d(tag, "[卡片序号] " + result.getCardSN());
	                	Log.d(tag, "[getIccardData] " + result.getIccardData());
	                	Log.d(tag, "");
	                	// LoadHelper gets handler here, which is how the network replies come back
	                	// to this activity.
	                	circleLoader = new LoadHelper(this, trans, handler);
	                	circleLoadRequest = new CreditLoadProtocol(this);
                        trans = circleLoader.fillTradeRecord(currentMode, terminal, result);
                        // A null record from fillTradeRecord stops the load before any request is
                        // sent, showing LoadHelper's error.
                        if (trans != null) {
                            circleLoader.sendLoadRequest(circleLoadRequest, calcMacShort(trans));
                        } else {
                            postMessageOnUi("圈存失败", circleLoader.getErrorMessage());
                        }
                    break;
                default:
                	removeDialog(2001);
                    postMessageOnUi("电子现金圈存", "未知交易类型！");
                    break;
            }
        } else {
            isProcessing = false;
            removeDialog(2001);
            postMessageOnUi("请求失败", "" + result.getErrDesc());
        }
    }
    
    @Override
    public void onTradeResult(TradeResult result) {
        super.onTradeResult(result);
        logTradeResult(tag, result);
        if (result.isSuccess()) {
            isProcessing = true;
            switch (result.getTransType()) {
                case EMV_LOAD://电子现金圈存交易
	                	removeDialog(2001);
	                	Log.e(tag, "[电子现金余额] " + result.getBalance());
	                	Log.e(tag, "[交易金额] " + result.getTransAmt());
	                	Log.d(tag, "[卡片序号] " + result.getCardSN());
	                	Log.d(tag, "[getIccardData] " + result.getIccardData());
                    finishWithResult(result.getTransType(), result.getPan(), result.getTransAmt(), result.getBalance());
                    break;
                case EMV_REVERSAL:
                	Log.d(tag, "[卡片序号] " + result.getCardSN());
                	Log.d(tag, "[getIccardData] " + result.getIccardData());
                	Log.d(tag, "[附加数据] " + result.getAddField());
	            //冲正
	            	startReversal(result);
                    break;
                default:
                	removeDialog(2001);
                    postMessageOnUi("电子现金圈存", "未知交易类型！");
                    break;
            }
        } else {
            switch (result.getTransType()) {
                case EMV_LOAD:
                	errorDesc = result.getErrDesc();
                	tradeService.confirmTrade(TradeType.REVERSAL, null);
                    break;
                default:
                	removeDialog(2001);
                    isProcessing = false;
                    Log.e(tag, result.getErrDesc());
                    postMessageOnUi("圈存失败", "" + result.getErrDesc());
                    break;
            }
        }
    }
    
    /**
     * Accepts 100 to 100000 fen inclusive. For example, "0.99" gives 99 and is refused, while
     * "1000.00" gives 100000 and starts the trade. The fen value goes through AppUtils.formatFen,
     * together with the merchant id and the other arguments as written.
     */
    private void submitLoad() {
        if (validateAmount()) {
            if(Integer.parseInt(amountDigits) < 100) {
                showMessageDialog(2002, "提示", "单笔充值金额最小1.00元！");
            } else if (Integer.parseInt(amountDigits) > 100000) {
                showMessageDialog(2002, "提示", "单笔充值金额最大1000.00元！");
            } else {
                currentMode = TransactionType.LOAD;
                tradeService.setListener((TradeListener) this);
                tradeService.beginTrade(TradeType.LOAD, (short) 4, null, AppUtils.formatFen(amountDigits), 
                		terminal.getMchtId(), 60, true);
            }
           
        }
    }
    
    /**
     * Builds a fresh LoadHelper and ReverseProtocol and refills trans from the card's reversal
     * result. It then sends the reversal with a MAC from calcMacMid; the reply goes to handler's
     * EMV_REVERSAL branch.
     */
    private void startReversal(TradeResult result) {
        	circleLoader = new LoadHelper(this, trans, handler);
            circleReversalRequest = new ReverseProtocol(this);
            trans = circleLoader.fillTradeRecord(currentMode, terminal, result);
        if (trans != null) {
            postTradeOnUi(result.getTransType(), lastMessage);
            circleLoader.sendReversalRequest(circleReversalRequest, calcMacMid(trans)); //发送冲正请求
        } else {
            postMessageOnUi("圈存冲正失败", circleLoader.getErrorMessage());
        }
    }

    /**
     * Only text without a decimal point is rewritten: "50" becomes "5000" before
     * AppUtils.formatFen, and the cursor moves to the end. Text with a point is left for
     * validateAmount.
     */
    private void formatAmount(String amount) {
        if (!amount.contains(".")) {
            amountEdit.setText(AppUtils.formatFen(amount + "00"));
            AppUtils.moveCursorToEnd(amountEdit);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            formatAmount(amountEdit.getText().toString().trim());
        }
        return false;
    }
    
    /**
     * 圈存冲正失败
     */
    private void handleLoadFailure(TradeType requestType, String message, String javaError) {
        // With app.getMaxRetry() of 3, failures one and two show retry numbers 1 and 2. The third
        // resets the count, records the load failure and removes the stored EMV_LOAD_SALE
        // reversal, after which nextRetryNumber shows 3.
        loadRetryCount++;
        
        if (loadRetryCount == app.getMaxRetry()) {
            loadRetryCount = 0;
            circleLoader.handleLoadFailure(requestType);
            tradeService.removeReversal(TradeType.EMV_LOAD_SALE);
        }
        onTradeError(requestType, javaError, "第" + nextRetryNumber() + "次圈存冲正失败\r\n    请稍后重试!");
    }
    
    /**
     * After a reset the count is 0, so the message shows the retry limit for the final attempt.
     */
    private int nextRetryNumber() {
        return loadRetryCount == 0 ? app.getMaxRetry() : loadRetryCount;
    }
    
    /**
     * Copies the card PAN, amount and balance into trans with flag "0", and records the result
     * with code "00" and a yuan summary. It then opens ResultActivity with trans and closes this
     * screen. It relies on circleLoader having been set by onTradeComplete.
     */
    private void finishWithResult(TradeType requestType, String accountNo,String amount, String balance) {
    	trans.setPan(accountNo);
    	trans.setAcctBal(balance);
    	trans.setAmount(amount);
    	trans.setFlag("0");
        circleLoader.handleLoadResult(requestType,trans);
        tradeService.handleTradeResult(requestType,"00","充值:"+ Helpers.formatYuan(amount)+"\n余额:"+ Helpers.formatYuan(balance));
        //跳转页面
        Bundle args = new Bundle();
        args.putSerializable("trans", trans);
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtras(args);
        startActivity(intent);
        finish();
    }
    
//----------------------关闭-----------------------
    
    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();
        // Cancelling the progress dialog also cancels app work and the device, and cancels any
        // request already made.
        app.cancelTrade();
        if (signInProtocol != null) {
            signInProtocol.cancel();
        }
        if (circleReversalRequest != null) {
            circleReversalRequest.cancel();
        }
        if (circleLoadRequest != null) {
            circleLoadRequest.cancel();
        }
    }

}
