/*
 * Runs the home screen of a card-payment terminal app. The driver types an amount, presses
 * collect, and the screen starts a sale or an auth trade on a paired card reader through
 * tradeService. Reader callbacks arrive in a fixed order: onTradeResult or onTradeComplete fill
 * the shared transaction field, then hand it to a protocol task that reports back through handler.
 * Connection state, pushed messages and reversal retries are also shown or tracked here, partly
 * through static flags on JxtApplication and AppUtils.
 */
package com.ralvaro.taxi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.model.Amount;
import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.galvevik.wallet.listener.TradeListener;
import com.ralvaro.taxi.activity.DevMgrActivity;
import com.ralvaro.taxi.activity.MsgDetailActivity;
import com.ralvaro.taxi.activity.MsgListActivity;
import com.ralvaro.taxi.activity.ResultActivity;
import com.ralvaro.taxi.data.Envelope;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.protocol.MarketingProtocol;
import com.ralvaro.taxi.protocol.QueryTransProtocol;
import com.ralvaro.taxi.protocol.TxPayProtocol;
import com.ralvaro.taxi.protocol.WriteCardProtocol;
import com.ralvaro.taxi.receiver.PushMessage;
import com.ralvaro.taxi.storage.PushMsgDao;
import com.ralvaro.taxi.utils.AmountKeypad;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.Logger;
import com.ralvaro.taxi.utils.PayHelper;

/**
 * Receives reader callbacks (onMessage, onTradeResult, onTradeComplete, onStatus) and view clicks.
 * The listener is registered again in onResume and before each trade starts.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	final String tag = HomeActivity.class.getSimpleName();
	TextView amountText = null;
	TextView stateText = null;
	ImageButton msgButton = null;
	ImageView msgTipsImage = null;
	TxPayProtocol printTask = null;
	WriteCardProtocol onlineTask = null;
	/**
	 * Shared by every trade step. It is cleared on each collect press, replaced by fillTradeRecord
	 * in onTradeResult, and filled field by field in onTradeComplete.
	 */
	Transaction transaction = new Transaction();
	/**
	 * Fen digits saved by checkAmount, for example "12.50" becomes "1250". onTradeComplete reads
	 * them again, so checkAmount must run before a trade.
	 */
	private String amountDigits = null;
	private Activity activity = null;
	/**
	 * Last SALE-mode reader message. onTradeComplete passes it to postTradeOnUi.
	 */
	private String lastMessage = null;
	LinearLayout pushMsgLayout = null;
	TextView pushMsgText = null;
	/**
	 * Stays SALE until onTradeResult stores the reader's type. onTradeComplete passes whatever
	 * value is current to postTradeOnUi.
	 */
	TradeType transType = TradeType.SALE;
	boolean pendingConnect = false;
	/**
	 * A single counter for EP, QP and CPU reversals; see retryReversal.
	 */
	int repeatCount = 0;
	Button connectButton;
	PayHelper transProcessor = null;
	QueryTransProtocol queryTask = null;
	MarketingProtocol emvTask = null;
	private Button collectButton;
	AmountKeypad amountKeypad;
	/**
	 * Given to every protocol task, so their replies come back through HomeHandler.
	 */
	Handler handler = new HomeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_page_home);
		activity = this;
		initViews();
		// An unbound device sends the user straight to device management on top of this screen.
		if (!JxtApplication.deviceBound) {
			startActivity(new Intent(this, DevMgrActivity.class));
		}
		PushMessage.setListener(new HomePushListener(this));
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		// Release builds show a short title only when the app_name resource equals one specific
		// name and show no title otherwise. Non-release builds show the test-version label.
		if (JxtApplication.release) {
			if (this.getString(R.string.app_name).equals("城联的士通")) {
				titleText.setText("的士通");
			} else {
				titleText.setText("");
			}
		} else {
			titleText.setText("测试版");
		}
		connectButton = (Button) findViewById(R.id.title_btn_right);
		connectButton.setText("连接");
		connectButton.setOnClickListener(this);
		pushMsgLayout = (LinearLayout) findViewById(R.id.push_msg_layout);
		pushMsgText = (TextView) findViewById(R.id.push_msg_text);
		pushMsgLayout.setOnClickListener(this);
		msgButton = (ImageButton) findViewById(R.id.msg_btn);
		msgButton.setOnClickListener(this);
		// The message button, and the banner with it, are hidden when the push-message table has
		// no rows.
		if (!PushMsgDao.isTableEmpty(this)) {
			msgButton.setVisibility(View.VISIBLE);

		} else {
			msgButton.setVisibility(View.GONE);
			pushMsgLayout.setVisibility(View.GONE);
		}
		msgTipsImage = (ImageView) findViewById(R.id.msgtips_img);
		amountText = (TextView) findViewById(R.id.inputamt_text);
		collectButton = (Button) findViewById(R.id.button_ok);
		collectButton.setText("收款");
		collectButton.setOnClickListener(this);
		stateText = (TextView) findViewById(R.id.mpos_state_text);
		amountKeypad = new AmountKeypad(this, amountText);
		// After login, the stored push message opens in a detail screen as soon as this screen is
		// built.
		if (AppUtils.loggedIn) {
			openPushMessage(AppUtils.pushMessage);
		}
	}

	private void openPushMessage(Envelope env) {
		Intent i = new Intent(this, MsgDetailActivity.class);
		Bundle bundle = new Bundle();
		// MsgDetailActivity reads the Envelope back under the "pushmessage" key.
		bundle.putSerializable("pushmessage", env);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * The state text shows "connecting" until onStatus reports the result; a connection that
	 * throws is reported as not connected.
	 */
	private void showConnecting() {
		connectButton.setVisibility(View.VISIBLE);
		stateText.setTextColor(Color.GREEN);
		stateText.setText(devName + "连接中...");
		try {
			tradeService.connectDevice(terminal.getDeviceMac());
		} catch (Exception e1) {
			e1.printStackTrace();
			onStatus(false, "");
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the status line and banner reflect changes made
		// in device management or by push messages.
		super.onResume();
		app.updateState();
		tradeService.setListener(this);
		stateText.setVisibility(View.VISIBLE);
		// Three exclusive states. Not bound shows red with the button labelled bind. Bound but not
		// connected shows red with the connect button. Connected shows blue and hides the button.
		if (!JxtApplication.deviceBound) {
			stateText.setVisibility(View.VISIBLE);
			connectButton.setVisibility(View.VISIBLE);
			stateText.setTextColor(Color.RED);
			stateText.setText(devName + "未绑定!");
			connectButton.setText("绑定");
			logToDevice("设备未绑定,请开机进行绑定!");
		} else if (!app.isDeviceConnected()) {
			stateText.setVisibility(View.VISIBLE);
			connectButton.setVisibility(View.VISIBLE);
			stateText.setTextColor(Color.RED);
			stateText.setText(devName + "未连接!");
		} else {
			stateText.setVisibility(View.VISIBLE);
			connectButton.setVisibility(View.GONE);
			stateText.setTextColor(Color.BLUE);
			stateText.setText(devName + "正常");
		}
		// The banner follows JxtApplication.hasPushMsg, which the click handlers set to false once
		// a message is opened.
		if (JxtApplication.hasPushMsg) {
			pushMsgLayout.setVisibility(View.VISIBLE);
			pushMsgText.setText(JxtApplication.pushMsg);
			msgTipsImage.setVisibility(View.VISIBLE);
		} else {
			pushMsgLayout.setVisibility(View.GONE);
			msgTipsImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The collect flow clears the previous transaction first. A rejected amount stops here.
		// With no reader connected, a connection is started instead of a trade, and the trade does
		// not begin in this call.
		case R.id.button_ok:
			transaction.clear();
			this.currentMode = TransactionType.SALE;
			if (this.checkAmount()) {
				if (app.isDeviceConnected()) {
					if (JxtApplication.authMode) {
						this.startAuth();
					} else {
						startSale(null);
					}
				} else {
					connectButton.setVisibility(View.VISIBLE);
					pendingConnect = true;
					showConnecting();
				}
			}
			break;
		case R.id.push_msg_layout:
			logToDevice(JxtApplication.pushMsg);
			openPushMessage(AppUtils.pushMessage);
			JxtApplication.hasPushMsg = false;
			break;
		case R.id.msg_btn:
			// The message list opens only when a message is stored.
			if (!PushMsgDao.isTableEmpty(this)) {
				startActivity(new Intent(this, MsgListActivity.class));
				JxtApplication.hasPushMsg = false;
			}
			break;
		case R.id.title_btn_right:
			// Device management opens whatever the button currently reads, connect or bind.
			startActivity(new Intent(this, DevMgrActivity.class));
			break;

		default:
			break;
		}
	}

	private boolean checkAmount() {
		boolean valid = true;
		// Dropping the dot turns the display text into fen. "4.99" gives 499, which is rejected
		// only when limitMinAmount() is true. "200.01" gives 20001, which is always rejected. The
		// range 500 to 20000 fen matches the 5.00 and 200.00 limits in the dialogs.
		amountDigits = amountText.getText().toString().replace(".", "");
		if ((Integer.valueOf(amountDigits).intValue() < 500)
				&& JxtApplication.limitMinAmount()) {
			showMessageDialog(2002, null, "收款金额最低5.00元");
			valid = false;
		} else if ((Integer.valueOf(amountDigits).intValue() > 20000)) {
			showMessageDialog(2002, null, "收款金额最高200.00元");
			valid = false;
		}
		return valid;
	}

	void startSale(String bankCardNo) {
		// Without sign-in, only login is started and no trade begins.
		if (!app.isSignedIn()) {
			startLogin();
		} else {
			currentMode = TransactionType.SALE;
			// A null argument starts a plain card sale for the typed amount. A non-null value is
			// formatted with formatFen and shown as the discount. Amount.calcBalance combines it
			// with the amount digits, and its result is shown and charged as the amount actually
			// paid.
			if (bankCardNo == null) {
				if (!JxtApplication.authMode) {
					// In auth mode this prompt was already spoken by startAuth, so it is skipped
					// here.
					logToDevice("乘客您好,本次收款" + amountText.getText().toString().trim()
							+ "元 请刷卡或拍卡支付!");

				}
				tradeService.setListener((TradeListener) this);
				tradeService.startTrade((short) 14, amountText.getText().toString()
						.trim(), 60, true);
			} else {
				String goodsAmount = Amount.calcBalance(amountText.getText()
						.toString().trim().replace(".", ""), bankCardNo);
				logToDevice("乘客!恭喜您获得" + AppUtils.formatFen(bankCardNo) + "元优惠");
				tradeService.setListener((TradeListener) this);
				tradeService
						.beginTrade(TradeType.SALE,
								(short) 14,
								"        提示\n优惠："
										+ AppUtils.formatFen(bankCardNo)
										+ "元\n实付:"
										+ AppUtils.formatFen(goodsAmount) + "元",
								AppUtils.formatFen(goodsAmount), terminal.getMchtId(),
								60, true);
			}
		}
	}

	final void startAuth() {
		if (!app.isSignedIn()) {
			startLogin();
		} else {
			logToDevice("乘客您好,本次收款" + amountText.getText().toString().trim()
					+ "元 请刷卡或拍卡支付!");
			tradeService.setListener(this);
			// The auth trade passes no screen prompt and false as its last flag, where the
			// discounted sale passes true.
			tradeService.beginTrade(TradeType.AUTH, (short) 14, null, amountText
					.getText().toString().trim(), terminal.getMchtId(), 60, false);
		}
	}

	final void startQuery() {
		TradeType type = TradeType.QUERY;
		queryTask = new QueryTransProtocol(this);
		// The reply arrives on handler under the QUERY index. Dialog 2001 and the reader screen
		// both show a wait message for 60.
		queryTask.submit(transaction, handler, type.getIndex());
		showMessageDialog(2001, null, " 交易处理中,请稍后...");
		tradeService.showScreenText("\n 交易处理中,请稍后...", 60);
	}

	final void showResult(boolean isSuc, TradeType type, Transaction trans,
			String msg) {
		if (isSuc) {
			// When the transaction's add field is non-zero, its tail is shown as the discount,
			// both on the reader and in the spoken text.
			if (trans.isAddFieldNonZero(true)) {
				tradeService.handleTradeResult(type, "00",
						msg + "\n优惠:" + AppUtils.formatFen(trans.getAddFieldTail())
								+ "元");
				logToDevice("交易成功," + msg + "优惠:"
						+ AppUtils.formatFen(trans.getAddFieldTail())
						+ "元 感谢您的使用!");
			} else {
				tradeService.handleTradeResult(type, "00", msg);
				logToDevice("交易成功," + msg + " 感谢您的使用!");
			}
			trans.setFlag("0");
		} else {
			// The non-success branch still announces the deduction as done, on screen for 45, but
			// marks the record with flag "1" instead of "0". ResultActivity opens in both cases
			// with the same transaction.
			tradeService.showScreenText("      扣款成功\n" + msg + "\n    感谢您的使用!", 45);
			if (trans.isAddFieldNonZero(true)) {
				logToDevice("扣款成功," + msg + "优惠"
						+ AppUtils.formatFen(trans.getAddFieldTail())
						+ "元 感谢您的使用!");
			} else {
				logToDevice("扣款成功," + msg + " 感谢您的使用!");
			}
			trans.setFlag("1");
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("trans", trans);
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onMessage(String msg) {
		Logger.logInfo(tag, msg);
		// postDialogOnUi(2001) runs for every message. Only SALE mode keeps the text and shows it
		// in dialog 2001.
		postDialogOnUi(2001);
		if (msg != null && currentMode == TransactionType.SALE) {
			lastMessage = msg;
			postMessageDialog(2001, null, msg);
		}
	}

	@Override
	protected void onProgressCancelled() {
		super.onProgressCancelled();
		// Cancelling the progress dialog stops the reader trade, then any sign-in and card-write
		// tasks that were created.
		app.cancelTrade();
		if (signInProtocol != null) {
			signInProtocol.cancel();
		}
		if (onlineTask != null) {
			onlineTask.cancel();
		}
	}

	@Override
	public void onTradeResult(TradeResult result) {
		super.onTradeResult(result);
		// A failed read clears dialog 2001 and unlocks the session, then shows the reader's error
		// description.
		if (!result.isSuccess()) {
			this.removeDialog(2001);
			this.sessionLocked = false;
			Logger.logVerbose(tag, result.getErrDesc());
			postMessageOnUi("收款", result.getErrDesc());
			logToDevice("交易已取消了！");
		} else {
			// The session stays locked from here until a later failure resets it.
			this.sessionLocked = true;
			logTradeResult(tag, result);
			// Reference number and auth code are read from the transaction before fillTradeRecord
			// replaces it, so they carry values from the earlier record.
			transProcessor = new PayHelper(this, transaction, handler);
			transProcessor.setRefNumber(this.transaction.getSettleRef());
			transProcessor.setAuthCode(this.transaction.getAddField());
			printTask = new TxPayProtocol(this);
			transType = result.getTransType();
			switch (transType) {
			case SALE:
				// Only the presence of track 2, track 3 and PIN data is logged, masked as "****".
				// Absent values log as null.
				Logger.logInfo(tag, "[2磁道] " + (result.getTrack2() != null ? "****" : null));
				Logger.logInfo(tag, "[3磁道] " + (result.getTrack3() != null ? "****" : null));
				Logger.logInfo(tag, "[个人密码] " + (result.getEncrypPin() != null ? "****" : null));
				transaction = transProcessor.fillTradeRecord(currentMode,
						terminal, result);
				// fillTradeRecord returns null when the record cannot be built. The helper's error
				// is shown and no request is sent.
				if (transaction != null) {
					transProcessor.sendPayRequest(printTask,
							calcMacFull(transaction));
				} else {
					postMessageOnUi("收款", transProcessor.getErrorMessage());
				}
				break;

			case EMV_SALE:
				Logger.logInfo(tag, "[卡片序号] " + result.getCardSN());
				Logger.logInfo(tag, "[getIccardData] " + result.getIccardData());
				transaction = transProcessor.fillTradeRecord(currentMode,
						terminal, result);
				if (transaction != null) {
					transProcessor.sendPayRequest(printTask,
							calcMacFull(transaction));
				} else {
					postMessageOnUi("收款", transProcessor.getErrorMessage());
				}
				break;

			case QP_OFFLINE_SALE:
			case QP_REVERSAL:
				Logger.logInfo(tag, "[卡片序号] " + result.getCardSN());
				Logger.logInfo(tag, "[getIccardData] " + result.getIccardData());
				transaction = transProcessor.fillTradeRecord(currentMode,
						terminal, result);
				if (transaction != null) {
					transProcessor.sendPayRequest(printTask,
							calcMacFull(transaction));
				} else {
					postMessageOnUi("收款", transProcessor.getErrorMessage());
				}
				break;
				
			case QP_ONLINE_SALE:
				Logger.logInfo(tag, "[卡片序号] " + result.getCardSN());
				Logger.logInfo(tag, "[getIccardData] " + result.getIccardData());
				transaction = transProcessor.fillTradeRecord(currentMode,
						terminal, result);
				if (transaction != null) {
					transProcessor.sendPayRequest(printTask,
							calcMacFull(transaction));
				} else {
					postMessageOnUi("收款", transProcessor.getErrorMessage());
				}
				break;

			case EP_PURCHASE:
			case EP_REVERSAL:
			case CPU_PURCHASE:
			case CPU_REVERSAL:
				Logger.logInfo(tag, "[卡片序号] " + result.getCardSN());
				Logger.logInfo(tag, "[交易日期] " + result.getTransDate());
				Logger.logInfo(tag, "[交易时间] " + result.getTransTime());
				Logger.logInfo(tag, "[getIccardData] " + result.getIccardData());
				transaction = transProcessor.fillTradeRecord(currentMode,
						terminal, result);
				if (transaction != null) {
					transProcessor.sendPayRequest(printTask,
							calcMacFull(transaction));
				} else {
					postMessageOnUi("收款", transProcessor.getErrorMessage());
				}
				break;

			// An unfinished load is not retried here. The user is told to finish it from the
			// personal page.
			case EMV_REVERSAL:
				logToDevice("");
				removeDialog(2001);
				postMessageDialog(2002, "圈存交易未完成", "请到【我的】圈存中继续完成...");
				break;

			default:
				this.removeDialog(2001);
				postMessageOnUi("收款", "未知交易类型！");
				break;
			}
			
		}
	}

	@Override
	public void onTradeComplete(TradeResult result) {
		Logger.logInfo(tag,"onRequestOnline:"+result.isSuccess());
		logTradeResult(tag, result);
		// Among failures, only the three auth types show a message, through AuthFailedRunnable.
		// Other failures only clear the dialog and unlock.
		if (!result.isSuccess()) {
			this.removeDialog(2001);
			this.sessionLocked = false;
			switch (result.getTransType()) {
			case EMV_AUTH:
			case MAG_AUTH:
			case QP_AUTH:
				runOnUiThread(new AuthFailedRunnable(this, result));
				break;
			default:
				break;
			}
		} else {
			this.sessionLocked = true;
			switch (result.getTransType()) {
			// Init-purchase results are copied field by field into the shared transaction and sent
			// with calcMacBasic through WriteCardProtocol. The merchant id is stored as account
			// number and the terminal id as PIN key.
			case EP_INIT_PURCHASE:
			case CPU_INIT_PURCHASE:
				onlineTask = new WriteCardProtocol(this);
				transaction.setDeviceId(terminal.getDeviceId());
				transaction.setPan(result.getPan());
				transaction.setAmount(AppUtils.padTo12Digits(amountDigits));
				transaction.setTraceNo(result.getTraceId());
				transaction.setTransTime(result.getTransDate()
						+ result.getTransTime());
				transaction.setInputMode(result.getInputMode());
				transaction.setCardSerialNo(result.getCardSN());
				transaction.setCardType(result.getCardType());
				transaction.setAcctNo(terminal.getMchtId());
				transaction.setPinKey(terminal.getTermId());
				// The input mode must have at least two characters. Its tail from index 2 decides
				// the PIN: "052" gives "2", so no PIN is sent, while "051" gives "1", so the
				// encrypted PIN is used.
				if (result.getInputMode().substring(2).equals("0")
						|| result.getInputMode().substring(2).equals("2")) {
					transaction.setPin("");
				} else {
					transaction.setPin(result.getEncrypPin());
				}
				transaction.setIccardData(result.getIccardData());
				Logger.logInfo(tag, "[交易描述] " + transaction.getIccardData());
				postTradeOnUi(transType, lastMessage);
				onlineTask.submit(transaction, calcMacBasic(transaction),
						handler, result.getTransType().getIndex());
				break;
			// Auth results follow the same copy, adding the org id and leaving out the card serial
			// and PIN, then go to MarketingProtocol.
			case EMV_AUTH:
			case MAG_AUTH:
			case QP_AUTH:
				emvTask = new MarketingProtocol(this);
				transaction.setDeviceId(terminal.getDeviceId());
				transaction.setOrgId(terminal.getOrgId());
				transaction.setPan(result.getPan());
				transaction.setAmount(AppUtils.padTo12Digits(amountDigits));
				transaction.setTraceNo(result.getTraceId());
				transaction.setTransTime(result.getTransDate()
						+ result.getTransTime());
				transaction.setInputMode(result.getInputMode());
				transaction.setCardType(result.getCardType());
				transaction.setAcctNo(terminal.getMchtId());
				transaction.setPinKey(terminal.getTermId());
				postTradeOnUi(transType, lastMessage);
				emvTask.submit(transaction, calcMacBasic(transaction), handler,
						result.getTransType().getIndex());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStatus(boolean isConnected, String desc) {
		super.onStatus(isConnected, desc);
		// The dialog is removed before the status is shown. The view update goes through
		// runOnUiThread.
		removeDialog(2001);
		Logger.logInfo("MPOS", "[HomeActivity]:POS连接完成[" + isConnected + "]");
		runOnUiThread(new ConnectStatusRunnable(this, isConnected, desc));
	}

	@Override
	protected void onSignFailed(boolean isInBatch, String errMsg) {
		super.onSignFailed(isInBatch, errMsg);
		// The sign-in failure display also goes through runOnUiThread.
		runOnUiThread(new SignFailedRunnable(this, isInBatch, errMsg));
	}

	/**
	 * One repeatCount is shared by all three reversal types. Once it reaches app.getMaxRetry() the
	 * transaction is saved with flag "1" and the matching purchase type is completed:
	 * EP_PURCHASE, QP_OFFLINE_SALE or CPU_PURCHASE. The count is reset after that succeeds, so a
	 * save that throws is tried again on the next call.
	 */
	public void retryReversal(TradeType type, Transaction transaction) {
		switch (type) {
		case EP_REVERSAL:
			this.repeatCount++;
			try {
				// With getMaxRetry() equal to 3, the first two calls only count up and the third
				// saves the record. Since the counter is shared, one EP_REVERSAL followed by two
				// QP_REVERSAL calls also reaches 3 and completes the QP case.
				if (this.repeatCount >= app.getMaxRetry()) {
					transaction.setFlag("1");
					tradeService.addTransaction(transaction);
					tradeService.removeReversal(TradeType.EP_PURCHASE);
					this.repeatCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case QP_REVERSAL:
			this.repeatCount++;
			try {
				if (this.repeatCount >= app.getMaxRetry()) {
					transaction.setFlag("1");
					tradeService.addTransaction(transaction);
					tradeService.removeReversal(TradeType.QP_OFFLINE_SALE);
					this.repeatCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CPU_REVERSAL:
			this.repeatCount++;
			try {
				if (this.repeatCount >= app.getMaxRetry()) {
					transaction.setFlag("1");
					tradeService.addTransaction(transaction);
					tradeService.removeReversal(TradeType.CPU_PURCHASE);
					this.repeatCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
