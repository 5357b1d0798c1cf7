/*
 * Confirms an order handed over in the "order" extra and carries it out in the way currentMode
 * selects. A deposit builds a Transaction from the order and submits it through
 * BatchSettlementProtocol at once. A transfer or payment first needs a connected card reader:
 * beginTrade starts the card read, and onTradeResult sends the card data with its MAC through
 * TransferRequest. Replies to both requests arrive on the ConfirmHandler.
 */
package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.CardBin;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionRecord;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.protocol.BatchSettlementProtocol;
import com.ralvaro.taxi.protocol.TransferRequest;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.Logger;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener {

	final static String TAG = ConfirmActivity.class.getSimpleName();
	
	private TextView acctPanText;
	private TextView acctNameText;
	private TextView acctBankText;
	private TextView transFeeText;
	private TextView transAmtText;
	private Button submitButton;
	private Button rightButton;

	TransactionRecord order;
	BatchSettlementProtocol withdrawRequest;
	TransferRequest transferRequest;

	Transaction transfer = null;

	Handler handler = new ConfirmHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_confirm);
		order = (TransactionRecord) getIntent().getExtras().getSerializable(
				"order");
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(order.getTransType() + "确认");
		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.title_btn_right);
		rightButton.setText("连接");
		rightButton.setOnClickListener(this);

		acctPanText = (TextView) findViewById(R.id.acct_pan_text);
		acctPanText.setText(AppUtils.maskBankCard(order.getAcctPan()));
		acctNameText = (TextView) findViewById(R.id.acct_name_text);
		acctNameText.setText(order.getAcctName());
		acctBankText = (TextView) findViewById(R.id.acct_bank_text);
		acctBankText.setText(order.getAcctBank());
		transFeeText = (TextView) findViewById(R.id.trans_fee_text);
		transFeeText.setText(AppUtils.formatFenWithRmb(order.getTransFee()));
		transAmtText = (TextView) findViewById(R.id.trans_amt_text);
		transAmtText.setText(AppUtils.formatFenWithRmb(order.getTransAmt()));

		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on each resume, so the connect button disappears once the reader has been
		// connected from DevMgrActivity.
		if (!app.isDeviceConnected())
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			Intent i = new Intent(ConfirmActivity.this, DevMgrActivity.class);
			startActivity(i);
			break;
		case R.id.submit_btn:
			switch (currentMode) {
			case DEPOSIT:
				withdrawRequest = new BatchSettlementProtocol(this);
				transfer = new Transaction();
				// The order's fields go into setters whose names differ from their contents: the
				// channel id becomes the device id, the status the settle type, the raw merchant
				// name the account number, and the terminal id the pin key.
				transfer.setDeviceId(order.getChannelId());
				transfer.setPan(order.getAcctPan());
				transfer.setAmount(order.getTransAmt());
				transfer.setSettleType(order.getTransStatus());
				transfer.setTraceNo(app.getTraceNo());
				transfer.setTransTime(order.getTransTime());
				transfer.setAcctNo(order.getMchtNameRaw());
				transfer.setPinKey(terminal.getTermId());

				withdrawRequest.submit(transfer, handler, 0);
				showMessageDialog(2001, null, "提现处理中,请稍后...");
				break;
			case TRANSFER:
			case PAYMENT:
				// The reader may have gone since onResume, so the connection is checked again and
				// the connect button is shown again.
				if (!app.isDeviceConnected()) {
					postMessageDialog(2002, currentMode.getLabel(),
							"读卡器未连接,请[连接]操作!");
					rightButton.setVisibility(View.VISIBLE);
				} else {
					// Registering this activity first routes the reader's onMessage and
					// onTradeResult callbacks here.
					tradeService.setListener(this);
					tradeService.beginTrade(TradeType.SALE, (short) 12, "        "
							+ currentMode.getLabel() + "\n请刷卡或插卡支付...",
							AppUtils.formatFen(order.getTransAmt()),
							terminal.getMchtId(), 60, true);
				}
				break;
			default:
				showMessageDialog(2002, null, "未知交易类型:" + currentMode);
				break;
			}
			break;
		}
	}

	@Override
	public void onMessage(String msg) {
		Logger.logInfo(TAG, msg);
		// Views are only to be touched on the UI thread, so the text goes to UiUpdateTask through
		// runOnUiThread.
		runOnUiThread(new UiUpdateTask(this, msg));
	}

	@Override
	protected void onProgressCancelled() {
		super.onProgressCancelled();
		// Only the card modes have a reader trade to cancel; a deposit waits on its server request
		// alone.
		if (currentMode == TransactionType.TRANSFER || currentMode == TransactionType.PAYMENT) {
			tradeService.cancelProcess();
		}
	}

	@Override
	public void onTradeResult(TradeResult result) {
		if (result.isSuccess()) {
			Logger.logInfo(TAG, "[卡号] " + AppUtils.maskBankCard(result.getPan()));
			Logger.logInfo(TAG, "[输入模式] " + result.getInputMode());
			Logger.logInfo(TAG, "[55域] ***");
			Logger.logInfo(TAG, "[流水号] " + result.getTraceId());

			CardBin card = null;
			card = new CardBin(this, result.getPan());
			
			// Credit cards are refused: the waiting dialog is removed, the user is told, and
			// processResult hands code "96" with the message back to the reader's trade.
			if (card.isCreditCard()) {
				removeDialog(2001);
				postMessageDialog(2002, "提示", "不支持信用卡支付!");
				tradeService.processResult("96"," 不支持信用卡支付!");
			} else {
				try {
					transferRequest = new TransferRequest(this);
					transfer = new Transaction();
					transfer.setTransType(currentMode.getLabel());

					transfer.setDeviceId(terminal.getDeviceId());
					transfer.setPan(result.getPan());
					transfer.setAmount(AppUtils.padTo12Digits(order
							.getTransAmt()));
					transfer.setAcctType("1");
					transfer.setSettleType("0");
					transfer.setTraceNo(result.getTraceId());
					transfer.setTransTime(order.getTransTime());
					transfer.setInputMode(result.getInputMode());
					// Track 2 data travels in the batch number field; TransferRequest sends
					// getBatchNo as "track2".
					transfer.setBatchNo(result.getTrack2());
					// A null track 3 is turned into an empty string so the request keeps a
					// "track3" key, since JSONObject.put with a null value removes the key.
					if (result.getTrack3() == null
							|| result.getTrack3().length() == 0)
						transfer.setTrack3("");
					else
						transfer.setTrack3(result.getTrack3());
					transfer.setCardSerialNo(result.getCardSN());
					transfer.setAcctNo(terminal.getMchtId());
					transfer.setPinKey(terminal.getTermId());
					// Everything from the third character of the input mode on decides the PIN:
					// "0" or "2" sends an empty PIN, anything else sends the encrypted one. For
					// example "052" yields "2", so no PIN is sent; a mode shorter than two
					// characters throws.
					if (result.getInputMode().substring(2).equals("0")
							|| result.getInputMode().substring(2).equals("2"))
						transfer.setPin("");
					else
						transfer.setPin(result.getEncrypPin());
					transfer.setSrcInfo("2000000000000000");
					transfer.setIccardData(result.getField55());
					transfer.setAcctPan(order.getAcctPan().replace(" ", ""));
					transfer.setAcctName(order.getAcctName());

					transferRequest.requestTransfer(transfer,
							calcMacFull(transfer), handler, 0);
				} catch (Exception e) {
					// A failure while building or sending only closes the waiting dialog and logs
					// the message; no error dialog is shown.
					removeDialog(2001);
					Logger.logInfo(TAG, e.getMessage());
				}

			}
		} else {
			removeDialog(2001);
			postMessageDialog(2002, currentMode.getLabel(), "交易已取消!");
			Logger.logInfo(TAG, result.getErrDesc());
		}
	}

}
