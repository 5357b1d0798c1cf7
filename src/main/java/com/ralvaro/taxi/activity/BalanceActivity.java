/*
 * Shows the result of one Transaction handed over in the "trans" extra: its type as the title, the
 * account balance with a sign, and the masked card number. Both the back button and the close
 * button only finish the screen.
 */
package com.ralvaro.taxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.AppUtils;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {

	private TextView panText;
	private TextView amountText;
	private Button closeButton;

	/**
	 * Read from the intent in onCreate before initViews runs; initViews dereferences it at once,
	 * so the extra must be present.
	 */
	private Transaction transInfo = null;

	final static String TAG = BalanceActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_balance);
		this.transInfo = (Transaction) getIntent().getExtras()
				.getSerializable("trans");
		initViews();
	}

	private void initViews() {
		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(this.transInfo.getTransType());
		closeButton = (Button) findViewById(R.id.close_button);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		amountText = ((TextView) findViewById(R.id.amount_text));
		// A sign of "C" or "c" puts "+" before the formatted balance and any other sign puts "-";
		// for example a sign of "D" shows the balance with "-".
		if (this.transInfo.getAmountSign().equals("C")
				|| this.transInfo.getAmountSign().equals("c"))
			amountText.setText("+"
					+ AppUtils.formatFen(this.transInfo.getAcctBal()));
		else
			amountText.setText("-"
					+ AppUtils.formatFen(this.transInfo.getAcctBal()));

		panText = (TextView) findViewById(R.id.pan_text);
		// Only the masked form of the card number reaches the screen.
		panText.setText(AppUtils.maskBankCard(this.transInfo.getPan()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.close_button:
			finish();
			break;
		}
	}
}
