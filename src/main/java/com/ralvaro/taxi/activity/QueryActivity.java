/*
 * Runs balance and record queries through tradeService and routes each TradeResult to a host
 * request, a balance screen or a record list. onCreate registers this activity as the trade
 * listener, and onResume sets it again and re-reads terminal. When a reader is connected, onResume
 * also shows the error-trace entry only if tradeService reports stored transactions. Each click
 * sets currentMode before starting a trade, and onMessage and onProgressCancelled branch on that
 * mode, while onTradeResult branches on the result's type. Account balances go to the host through
 * BalanceProtocol with a MAC, while card and wallet balances go through showBalance; both paths
 * write into the shared transInfo.
 */
package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.galvevik.wallet.listener.TradeListener;
import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.RecordInfo;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.protocol.BalanceProtocol;
import com.ralvaro.taxi.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public class QueryActivity extends BaseActivity implements View.OnClickListener {

	final String TAG = QueryActivity.class.getSimpleName();

	private TextView titleView;
	private Button connectButton;

	private LinearLayout accountBalLayout;
	private LinearLayout walletBalLayout;
	private LinearLayout walletTraceLayout;
	LinearLayout errorTraceLayout;

	/**
	 * A single Transaction reused by every query; each path overwrites only the fields it sets.
	 */
	private Transaction transInfo = null;
	/**
	 * Assigned only when an account balance result arrives; onProgressCancelled cancels it only if
	 * it has been set.
	 */
	BalanceProtocol transactionSender;
	/**
	 * Read in onResume and passed to startQuery when the error-trace entry is clicked.
	 */
	private int transCount = 0;

	/**
	 * Passed both to transactionSender.submit and to startQuery to receive their replies.
	 */
	Handler handler = new QueryHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_query);
		// The cast fails at runtime unless this activity is a TradeListener through BaseActivity.
		tradeService.registerListener((TradeListener) this);
		transInfo = new Transaction();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done on every resume so that this activity is the listener again after returning from
		// another screen such as DevMgrActivity.
		tradeService.setListener(this);
		// Re-read on each resume so that later results use the app's current terminal.
		terminal = app.getTerminal();
		try {
			if (!app.isDeviceConnected()) {
				connectButton.setVisibility(View.VISIBLE);
			} else {
				connectButton.setVisibility(View.GONE);				
				transCount = tradeService.getTransactionCount();
				Log.e(TAG, "getTransCount: " + transCount);
				
				// A count of 3 shows the error-trace entry and a count of 0 hides it.
				if (transCount > 0) {
					errorTraceLayout.setVisibility(View.VISIBLE);				
				} else {
					errorTraceLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getTransCount Exception: " + e.getMessage());
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("查询");

		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		connectButton = (Button) findViewById(R.id.title_btn_right);
		connectButton.setText("连接");
		connectButton.setOnClickListener(this);

		accountBalLayout = (LinearLayout) findViewById(R.id.account_bal_loyout);
		accountBalLayout.setOnClickListener(this);

		walletBalLayout = (LinearLayout) findViewById(R.id.wallet_bal_layout);
		walletBalLayout.setOnClickListener(this);

		walletTraceLayout = (LinearLayout) findViewById(R.id.wallet_trace_layout);
		walletTraceLayout.setOnClickListener(this);

		errorTraceLayout = (LinearLayout) findViewById(R.id.error_trace_layout);
		errorTraceLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this entry and the error-trace entry check the reader connection first; the two
		// wallet entries start their trades directly.
		case R.id.account_bal_loyout:
			currentMode = TransactionType.BALANCE;
			if (!app.isDeviceConnected()) {
				postMessageDialog(2002,
						currentMode.getLabel(), "读卡器未连接,请[连接]操作!");
				connectButton.setVisibility(View.VISIBLE);
			} else {
				// The account balance passes true as the last argument, while the two wallet
				// queries pass false.
				tradeService.beginTrade(TradeType.BALANCE, (short) 12, null, null,
						null, 60, true);
			}
			break;
		case R.id.wallet_bal_layout:
			currentMode = TransactionType.BALANCE;
			tradeService.beginTrade(TradeType.EP_BALANCE, (short) 6, null, null, null,
					60, false);
			break;
		case R.id.wallet_trace_layout:
			// QUERY mode makes onProgressCancelled cancel only the reader process, with no host
			// request involved.
			currentMode = TransactionType.QUERY;
			tradeService.beginTrade(TradeType.EP_QUERY, (short) 6, null, null, null, 60,
					false);
			break;
		case R.id.error_trace_layout:
			if (!app.isDeviceConnected()) {
				postMessageDialog(2002, "提示", "读卡器未连接,请[连接]操作!");
				connectButton.setVisibility(View.VISIBLE);
			} else {
				startQuery(transCount, handler);
			}
			break;
		case R.id.title_btn_right:
			startActivity(new Intent(this, DevMgrActivity.class));
			break;
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMessage(final String message) {
		Log.d(TAG, message);
		postDialogOnUi(2001);
		if (currentMode == TransactionType.BALANCE
				|| currentMode == TransactionType.QUERY) {
			postMessageDialog(2001, null, message);
		}
	}

	@Override
	protected void onProgressCancelled() {
		super.onProgressCancelled();
		switch (currentMode) {
		case BALANCE:
			tradeService.cancelProcess();
			if (transactionSender != null) {
				transactionSender.cancel();
			}
			break;
		case QUERY:
			tradeService.cancelProcess();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTradeResult(final TradeResult result) {
		// Dismissed before any branch, so the progress dialog closes on both success and failure.
		postDialogOnUi(2001);
		if (result.isSuccess()) {
			Log.d(TAG, "[交易描述] " + result.getTradeDesc());
			Log.d(TAG, "[卡号] " + AppUtils.maskBankCard(result.getPan()));
			Log.d(TAG, "[2磁道] ***");
			Log.d(TAG, "[3磁道] ***");
			Log.d(TAG, "[个人密码] ***");
			Log.d(TAG, "[输入模式] " + result.getInputMode());
			Log.d(TAG, "[55域] ***");
			Log.d(TAG, "[商户号] " + result.getMchtId());
			Log.d(TAG, "[终端号] " + result.getTermId());
			Log.d(TAG, "[流水号] " + result.getTraceId());

			try {
				switch (result.getTransType()) {
				case BALANCE:
				case EMV_BALANCE:
					Log.d(TAG, "[交易类型] " + result.getTransType());

					// A new sender is built for each result and kept in the field so
					// onProgressCancelled can reach it.
					transactionSender = new BalanceProtocol(this);
					transInfo.setTransType(currentMode.getLabel());
					transInfo.setDeviceId(terminal.getDeviceId());

					transInfo.setPan(result.getPan());
					transInfo.setTraceNo(result.getTraceId());
					transInfo.setTransTime(result.getTransDate()
							+ result.getTransTime());
					transInfo.setInputMode(result.getInputMode());
					// Track 2 is stored here as it stands.
					transInfo.setBatchNo(result.getTrack2());
					// A null and an empty track 3 are both stored as "".
					if (result.getTrack3() == null
							|| result.getTrack3().length() == 0)
						transInfo.setTrack3("");
					else
						transInfo.setTrack3(result.getTrack3());
					transInfo.setCardSerialNo(result.getCardSN());
					transInfo.setCardType(result.getCardType());

					transInfo.setAcctNo(result.getMchtId());
					transInfo.setPinKey(result.getTermId());
					// no PIN block for input modes ending in 0 or 2
					if (result.getInputMode().substring(2).equals("0")
							|| result.getInputMode().substring(2).equals("2"))
						transInfo.setPin("");
					else
						transInfo.setPin(result.getEncrypPin());

					transInfo.setSrcInfo("2000000000000000");
					transInfo.setIccardData(result.getField55());

					// All fields are set before this call, so calcMacFull sees the finished
					// transInfo.
					transactionSender.submit(transInfo, calcMacFull(transInfo),
							handler, 0);

					break;
				// The balance is wrapped in a RecordInfo with flag "C", so showBalance always
				// shows it with a plus sign.
				case QP_BALANCE:
				case EMV_IC_BALANCE:
					Log.d(TAG, "[交易类型] " + result.getTransType());
					Log.d(TAG, "[现金余额] " + result.getBalance());
					RecordInfo recordInfo = new RecordInfo();
					recordInfo.setTraceNo(result.getBalance());
					recordInfo.setFlag("C");
					// When the pan is empty, the card number is the part of track 2 before "=", so
					// "123=456" gives "123".
					if (result.getPan().length() > 0) {
						showBalance(result.getPan(), recordInfo);
					} else {
						showBalance(result.getTrack2().split("=")[0],
								recordInfo);
					}
					break;
				case QP_QUERY:
					Log.d(TAG, "[交易类型] " + result.getTransType());
					// The list is passed to CardTraceActivity under "transRecord", and the cast
					// fails if it is not Serializable.
					List cashRecords = result.getTransRecords();
					Bundle cashBundle = new Bundle();
					cashBundle.putSerializable("transRecord",
							(Serializable) cashRecords);
					Intent cashIntent = new Intent(QueryActivity.this,
							CardTraceActivity.class);
					cashIntent.putExtras(cashBundle);
					startActivity(cashIntent);
					// After the list screen starts, the reader is told the query ended with "00"
					// and shown a short message.
					tradeService.handleTradeResult(TradeType.QP_QUERY, "00",
							"   请详见手机显示");
					break;
				case EP_BALANCE:
				case CPU_BALANCE:
					Log.d(TAG, "[交易类型] 电子钱包余额查询");
					RecordInfo walletBalance = new RecordInfo();
					walletBalance.setTraceNo(result.getBalance());
					walletBalance.setFlag("C");
					showBalance(result.getPan(), walletBalance);

					break;
				case EP_QUERY:
				case CPU_QUERY:
					Log.d(TAG, "[交易类型] 电子钱包交易记录查询");
					List walletRecords = result.getTransRecords();
					Bundle walletBundle = new Bundle();
					walletBundle.putSerializable("transRecord",
							(Serializable) walletRecords);
					Intent walletIntent = new Intent(QueryActivity.this,
							CardTraceActivity.class);
					walletIntent.putExtras(walletBundle);
					startActivity(walletIntent);
					tradeService.handleTradeResult(TradeType.EP_QUERY, "00",
							"   请详见手机显示");
					break;
				default:
					break;

				}
			} catch (Exception e) {
				Log.d(TAG, "Exception:" + e.getMessage());
				postMessageDialog(2002, currentMode.getLabel(),
						"交易异常了!");
			}
		} else {
			// A failed or cancelled trade only logs its description and shows a cancellation
			// dialog.
			Log.d(TAG, "[错误描述] " + result.getErrDesc());
			postMessageDialog(2002, currentMode.getLabel(),
					"交易已取消!");
			Log.d(TAG, result.getErrDesc());
		}
	}

	/**
	 * Takes the balance from recordInfo's traceNo and its sign from the flag, stores both in
	 * transInfo and reports "00" with the message to the reader. It then opens BalanceActivity
	 * with transInfo as the "trans" extra.
	 */
	void showBalance(String cardNo, RecordInfo recordInfo) {
		transInfo.setTransType(currentMode.getLabel());
		transInfo.setPan(cardNo);
		transInfo.setAcctBal(recordInfo.getTraceNo());
		transInfo.setAmountSign(recordInfo.getFlag());
		String msg = "";
		// "C"/"c" marks a credit balance
		if (recordInfo.getFlag().equals("C")
				|| recordInfo.getFlag().equals("c")) {
			msg = "可用余额:+" + AppUtils.formatFen(recordInfo.getTraceNo()) + "元";
		} else {
			// Any flag other than "C" or "c" gets a minus sign.
			msg = "可用余额:-" + AppUtils.formatFen(recordInfo.getTraceNo()) + "元";
		}
		tradeService.processResult("00", msg);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trans", transInfo);
		Intent intent = new Intent(this, BalanceActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
