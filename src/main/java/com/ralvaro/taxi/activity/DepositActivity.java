/*
 * Lets the user withdraw from the terminal balance. The amount field starts at the full balance;
 * it is read in yuan and kept in fen, and it must be at least 1.00 yuan and no more than the
 * balance. A valid amount becomes a TransactionRecord with a fixed fee, which is passed to
 * ConfirmActivity in the "order" extra, and then this screen finishes. currentMode is set before
 * initViews, which uses its label as the title.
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
import com.ralvaro.taxi.data.TransactionRecord;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.utils.AppUtils;

import java.math.BigDecimal;

public class DepositActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	
	private final String TAG = DepositActivity.class.getSimpleName();
	private TextView acctBalText;
	private EditText amountEdit;
	private EditText passwordEdit;
	private Button submitButton;

	/**
	 * Amount in fen as a decimal string, set only by a successful validateAmount and read by
	 * onClick right after it.
	 */
	private String amountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_deposit);
		currentMode = TransactionType.DEPOSIT;
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(currentMode.getLabel());
		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		acctBalText = (TextView) findViewById(R.id.acct_bal_text);
		acctBalText.setText(AppUtils.formatFenWithRmb(terminal
				.getBalance()));

		amountEdit = (EditText) findViewById(R.id.amount_edit);
		amountEdit.setText(AppUtils.formatFen(terminal.getBalance()));
		AppUtils.moveCursorToEnd(amountEdit);
		amountEdit.setOnFocusChangeListener(this);

		passwordEdit = (EditText) findViewById(R.id.password_edit);

		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Reads the amount in yuan and keeps it in fen, e.g. "12.50" and "12.5" become 1250 and "0.50"
	 * becomes 50. Text that is not an amount in fen within int range is refused with a message.
	 */
	private boolean validateAmount() {
		boolean result = true;

		if (amountEdit.getText().toString().trim() == null
				|| amountEdit.getText().toString().trim().equals("")) {
			showMessageDialog(2002, null, "输入金额不能为空");
			result = false;
		} else {
			// 按元解析，换算为整数（分）
			try {
				// intValueExact throws when the fen value keeps a fraction or leaves int range,
				// e.g. "1.234" or "99999999". Non-numeric text throws NumberFormatException, which
				// is a RuntimeException too, so every case lands in the catch.
				int rsp = new BigDecimal(amountEdit.getText().toString().trim()).movePointRight(2).intValueExact();
				amountText = String.format("%d", rsp);
			} catch (RuntimeException e) {
				showMessageDialog(2002, null, "输入金额有误");
				result = false;
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.submit_btn:
			if (validateAmount()) {
				// Compared in fen, where 100 is 1.00 yuan; for example "0.99" becomes 99 and is
				// refused.
				if (Integer.parseInt(amountText) < 100) {
					showMessageDialog(2002, "提示", "提现金额不小于1.00元！");
				} else {
					// The balance string is parsed in the same unit as amountText; for example a
					// balance of "5000" allows up to 50.00 yuan, and "50.01" is refused.
					if ((Integer.parseInt(terminal.getBalance()) < Integer.parseInt(amountText)))
						showMessageDialog(2002, "提示", "帐户余额不足！");
					else {
						Intent i = new Intent(DepositActivity.this,
								ConfirmActivity.class);
						Bundle b = new Bundle();
						TransactionRecord order = new TransactionRecord();
						order.setAcctPan(terminal.getAcctPan());
						order.setAcctName(terminal.getAcctName());
						order.setAcctBank(terminal.getBankName());

						order.setTransAmt(amountText);
						// The fee is fixed at 20, i.e. 0.20 yuan when formatted as fen, whatever
						// the amount.
						order.setTransFee("20");

						// Date and time are joined with no separator into one timestamp string.
						order.setTransTime(AppUtils.currentDate()
								+ AppUtils.currentTime());
						// ConfirmActivity sends this status as the settle type and the merchant id
						// stored here as the account number.
						order.setTransStatus("0");
						order.setMchtNameRaw(terminal.getMchtId());
						order.setUserName(terminal.getAcctName());
						order.setTransType(currentMode.getLabel());
						order.setMchtName(terminal.getMchtName());
						order.setChannelId(terminal.getDeviceId());
						order.setAcctBank(terminal.getBankName());

						b.putSerializable("order", order);

						i.putExtras(b);
						startActivity(i);
						// Finishing here means that backing out of the confirm screen skips this
						// form.
						finish();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the field loses focus, a plain number with no "." is read in yuan and shown with two
		// decimals, e.g. "120" as "120.00". Text that already has a point is left as typed.
		if (!hasFocus) {
			String input = amountEdit.getText().toString().trim();
			if (!input.contains(".") && input != null && !input.equals("")) {
				amountEdit.setText(AppUtils.formatFen(input + "00"));
				AppUtils.moveCursorToEnd(amountEdit);
			}
		}
	}
}
