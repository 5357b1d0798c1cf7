/*
 * Collects a payment amount for the terminal's organisation account, checks it and hands a filled
 * TransactionRecord to ConfirmActivity. onCreate sets currentMode to PAYMENT before initViews
 * reads its label for the title and shows the organisation name and masked account from terminal.
 * On submit, checkInput fills the shared fields cardPan, orderNo, sessionKey and amountCents, and
 * onClick reads them only after it returns true. onClick then applies a 500-fen minimum, passes
 * the record as the "order" extra and finishes.
 */
package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.CardBin;
import com.ralvaro.taxi.data.TransactionRecord;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.utils.AppUtils;

import java.math.BigDecimal;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = PaymentActivity.class.getSimpleName();

	private TextView titleView;
	private TextView orgNameText;
	private TextView orgPanText;
	private EditText amountEdit;
	private Button submitButton;

	private String cardPan;
	private String orderNo;
	private String sessionKey;
	private String amountCents;
	private boolean processing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_payment);
		// Must be set before initViews, which reads its label for the title.
		currentMode = TransactionType.PAYMENT;
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText(currentMode.getLabel());

		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		orgNameText = (TextView) findViewById(R.id.org_name_text);
		orgNameText.setText(terminal.getOrgName());

		orgPanText = (TextView) findViewById(R.id.org_pan_text);
		// Only the masked form is shown; checkInput later takes the unmasked pan from terminal,
		// not from this text.
		orgPanText.setText(AppUtils.maskBankCard(terminal.getOrgAcctPan()));

		amountEdit = (EditText) findViewById(R.id.amount_edit);

		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Returns true only when every field below has been refreshed; on false some fields may still
	 * hold values from an earlier attempt.
	 */
	private boolean checkInput() {
		boolean ret = true;

		if (null == orgPanText.getText().toString().trim()
				|| orgPanText.getText().toString().trim().equals("")) {
			showMessageDialog(2002, null, "帐户不能为空");
			ret = false;
		} else {
			// The pan sent on is terminal's unmasked account number, not the text on screen.
			cardPan = terminal.getOrgAcctPan();

			if (null == amountEdit.getText().toString().trim()
					|| amountEdit.getText().toString().trim().equals("")) {
				showMessageDialog(2002, null, "输入金额不能为空");
				ret = false;
			} else {
				// amount is entered in yuan and kept in fen, e.g. "12" becomes "1200" and "12.5"
				// "1250"; text that is not an amount in fen within int range is refused.
				amountCents = amountEdit.getText().toString().trim();
				try {
					int amountInt = new BigDecimal(amountCents).movePointRight(2).intValueExact();
					amountCents = String.format("%d", amountInt);
				} catch (RuntimeException e) {
					showMessageDialog(2002, null, "输入金额有误");
					// Returns at once so the bank name and account name below are not looked up
					// for a bad amount.
					return false;
				}

				// getBankName is static and is read only after a CardBin has been built for
				// cardPan, so these two lines keep their order.
				new CardBin(this, cardPan);
				sessionKey = CardBin.getBankName();

				// orderNo holds the terminal's account name and is later stored as the record's
				// acctName.
				orderNo = terminal.getAcctName();
			}
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if (checkInput()) {
				// Cannot throw here, since checkInput has already turned amountCents into a valid
				// int string.
				int amount = Integer.parseInt(amountCents);
				// Amounts are in fen, so "4.99" becomes 499 and is refused, while "5" becomes 500
				// and passes.
				if (amount < 500) {
					showMessageDialog(2002, "提示",
							"输入金额不小于5.00元！");
				} else {
					Intent intent = new Intent(this, ConfirmActivity.class);
					Bundle extras = new Bundle();

					TransactionRecord order = new TransactionRecord();

					order.setAcctPan(cardPan);
					order.setAcctName(orderNo);
					order.setAcctBank(sessionKey);
					order.setTransAmt(amountCents);
					// The fee is worked out from the same fen string as the amount.
					order.setTransFee(AppUtils.calculateFare(amountCents));
					order.setTransTime(AppUtils.currentDate()
							+ AppUtils.currentTime());
					order.setTransNo(app.getTraceNo());
					order.setTransStatus("0");
					order.setMchtNameRaw(terminal.getMchtId());
					order.setUserName(terminal.getAcctName());

					order.setTransType(currentMode.getLabel());
					order.setMchtName(terminal.getMchtName());
					order.setChannelId(terminal.getDeviceId());
					
					extras.putSerializable("order", order);
					intent.putExtras(extras);
					startActivity(intent);
					// Finishing removes this screen, so Back from the confirmation screen does not
					// return to the entry form.
					finish();
				}
			}
			break;
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}	
}
