/*
 * Shows a receipt for one Transaction passed in the launching Intent under the key "trans".
 * initViews fills every field of activity_print_receipt from that transaction and from the
 * inherited terminal, so the transaction must be present before it runs. A submit button in the
 * title bar appears only when uploading is enabled and the transaction state is "01". Pressing it
 * opens a progress dialog and passes the transaction, with its calcMacFull result, to
 * TxPayProtocol.submit. Replies arrive on the ReceiptHandler that is bound to this activity.
 */
package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.model.Amount;
import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.protocol.TxPayProtocol;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.Logger;
import com.ralvaro.taxi.utils.PayHelper;

/**
 * 收款签购单
 */
public class ReceiptActivity extends BaseActivity implements View.OnClickListener {
	final String tag = ReceiptActivity.class.getSimpleName();
	/**
	 * Created anew on each press of the submit button; null until the first press.
	 */
	TxPayProtocol saleRequest = null;
	PayHelper saleHelper = null;

	private ImageView logoImage;
	private TextView titleTextView;
	private TextView merchantNameText;
	private TextView merchantIdText;
	private TextView operatorNoText;
	private TextView panTitleText;
	private TextView panText;
	private TextView issuingBankText;
	private TextView transTypeText;
	private TextView refNumText;
	private TextView transTimeText;
	private TextView amountText;
	private TextView rewardText;
	private TextView transFeeText;
	private TextView remarkText;
	private LinearLayout rewardLayout;
	private LinearLayout accountPanLayout;
	private LinearLayout accountNameLayout;
	private TextView accountPanText;
	private TextView accountNameText;
	Transaction transaction;
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_receipt);
		// getSerializableExtra returns null when the extra is absent, and initViews would then
		// fail on its first getCardType call.
		transaction = (Transaction) getIntent().getSerializableExtra("trans");
		initViews();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.titleText);
		titleTextView.setText("交易凭证");

		logoImage = (ImageView) findViewById(R.id.receipt_logo_image);
		// Card types "1" and "2" each pick their own logo; any other value falls back to
		// receipt_nuion, while a null card type throws.
		if (transaction.getCardType().equals("1")) {
			logoImage.setImageResource(R.drawable.receipt_etc);
		} else if (transaction.getCardType().equals("2")) {
			logoImage.setImageResource(R.drawable.receipt_ucity);
		} else {
			logoImage.setImageResource(R.drawable.receipt_nuion);
		}
		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.title_btn_right);
		submitButton.setText("提交");
		submitButton.setOnClickListener(this);
		// Upload is offered only when the app allows it and the state equals "01"; in every other
		// case the button is removed from the layout.
		if (app.isUploadEnabled() && transaction.getState().equals("01")) {
			submitButton.setVisibility(View.VISIBLE);
		} else {
			submitButton.setVisibility(View.GONE);
		}

		merchantNameText = (TextView) findViewById(R.id.mcht_name_text);
		merchantNameText.setText(terminal.getMchtName());

		merchantIdText = (TextView) findViewById(R.id.mcht_id_text);
		merchantIdText.setText(transaction.getAcctNo());

		operatorNoText = (TextView) findViewById(R.id.oper_no_text);
		operatorNoText.setText(terminal.getOperId());

		panTitleText = (TextView) findViewById(R.id.pan_title_text);
		// Only the label changes for 提现 (withdrawal) transactions; the value below is still the
		// masked PAN.
		if (transaction.getTransTypeName().equals("提现")) {
			panTitleText.setText("商户编号");
		}

		panText = (TextView) findViewById(R.id.pan_text);
		panText.setText(AppUtils.maskBankCard(transaction.getPan()));

		issuingBankText = (TextView) findViewById(R.id.issbank_text);
		issuingBankText.setText(transaction.getIssBank());

		transTypeText = (TextView) findViewById(R.id.trans_type_text);
		transTypeText.setText(transaction.getTransTypeName());

		refNumText = (TextView) findViewById(R.id.refnum_text);
		// An empty reference number falls back to the trace number, so the row is not left blank
		// for that reason; a null reference number would throw.
		if (transaction.getRefNum().length() == 0) {
			refNumText.setText(transaction.getTraceNo());
		} else {
			refNumText.setText(transaction.getRefNum());
		}

		transTimeText = (TextView) findViewById(R.id.trans_time_text);
		transTimeText.setText(AppUtils.formatDateTime(transaction.getTransTime()));

		amountText = (TextView) findViewById(R.id.amount_text);
		// The amount shown is Amount.calcLoadBal of the amount and the tail of the added field,
		// formatted from fen with a currency sign; the tail is passed without a null check here.
		amountText.setText(AppUtils.formatFenWithRmb(Amount.calcLoadBal(transaction.getAmount(),
				transaction.getAddFieldTail())));

		transFeeText = (TextView) findViewById(R.id.trans_fee_text);
		// The fee row is built from the remark field, formatted from fen with a yuan sign.
		transFeeText.setText(AppUtils.formatFenWithYuanSign(transaction.getRemark()));

		remarkText = (TextView) findViewById(R.id.remark_text);

		// Input mode 052 is split further by card type, 051 and 021 get fixed texts, and every
		// other mode is labelled as account-balance payment.
		if (transaction.getInputMode().equals("052")) {
			if (transaction.getCardType().equals("1")) {
				remarkText.setText("信联卡支付");
			} else if (transaction.getCardType().equals("2")) {
				remarkText.setText("城联卡支付");
			} else {
				remarkText.setText("电子现金支付");
			}
		} else if (transaction.getInputMode().equals("051")) {
			remarkText.setText("芯片卡支付");
		} else if (transaction.getInputMode().equals("021")) {
			remarkText.setText("磁条卡支付");
		} else {
			remarkText.setText("帐户余额支付\r\n");
		}

		accountPanLayout = (LinearLayout) findViewById(R.id.acct_pan_layout);
		accountPanText = (TextView) findViewById(R.id.acct_pan_text);

		accountNameLayout = (LinearLayout) findViewById(R.id.acct_name_layout);
		accountNameText = (TextView) findViewById(R.id.acct_name_text);

		// The account number and name rows stay visible only for 转帐 (transfer); nothing in this
		// method fills their text views.
		if (!transaction.getTransTypeName().equals("转帐")) {
			accountPanLayout.setVisibility(View.GONE);
			accountNameLayout.setVisibility(View.GONE);
		}

		rewardLayout = (LinearLayout) findViewById(R.id.reward_layout);
		rewardText = (TextView) findViewById(R.id.reward_text);
		// The reward row appears only when isAddFieldNonZero(false) holds, and it shows the head
		// of the added field formatted from fen.
		if (transaction.isAddFieldNonZero(false)) {
			rewardLayout.setVisibility(View.VISIBLE);
			rewardText.setText("恭喜您! 获得红包 " + AppUtils.formatFen(transaction.getAddFieldHead()) + "元已入帐.");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_right_button:
			// Returns result code 1, with an empty Intent, to the caller before closing.
			Intent i = new Intent();
			setResult(1, i);
			finish();
			break;
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			// The progress dialog opens before the request is sent, and the reply is delivered to
			// handler, which is the ReceiptHandler below.
			saleRequest = new TxPayProtocol(ReceiptActivity.this);
			showMessageDialog(2001, null, "正在上送中,请稍后...");
			saleHelper = new PayHelper(ReceiptActivity.this, transaction, handler);
			Logger.logInfo(tag, "saleRequest:" + transaction.toString());
			saleRequest.submit(transaction, calcMacFull(transaction), handler, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Built when the activity is constructed, before onCreate, so it already exists when any click
	 * submits; it holds a reference to this activity.
	 */
	Handler handler = new ReceiptHandler(this);
}
