/*
 * Displays the outcome of one Transaction read from the "trans" extra. initViews fills the amount,
 * masked card, bank, trace number, time and reward rows. updateState then replaces the waiting
 * icon with a success or failure icon and status text, and showRewardNotice opens a dialog when
 * there is a reward. onCreate calls updateState with success set to true, so the screen opens in
 * the success state. The close button and the title-bar back button both simply finish the
 * activity.
 */
package com.ralvaro.taxi.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.ralvaro.taxi.utils.AppUtils;

/**
 * 交易结果显示
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener {
	final static String TAG = ResultActivity.class.getSimpleName();

	private ImageView stateImage;
	private TextView stateText;
	private TextView amountText;
	private TextView panText;
	private TextView issuingBankText;
	private TextView refNumText;
	private TextView transTimeText;
	private TextView rewardText;
	private LinearLayout rewardLayout;
	private Button closeButton;

	private Transaction transaction = null;
	private Resources resources = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_result);

		// 获取传递的参数
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the Intent carries no extras, which would throw here; every
		// later step also needs a non-null transaction.
		transaction = (Transaction) bundle.getSerializable("trans");
		resources = getBaseContext().getResources();

		initViews();
		updateState(true, null);
		showRewardNotice(null);
	}

	private void showRewardNotice(String errorMessage) {
		if (transaction.isAddFieldNonZero(false)) {
			// The dialog text is the head of the added field formatted from fen, followed by 元.
			showMessageDialog(2005, "温馨提示", AppUtils
					.formatFen(transaction.getAddFieldHead()) + "元");
		}
	}

	private void initViews() {
		leftButton = (ImageButton) this.findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleText = (TextView) this.findViewById(R.id.titleText);
		// The title is the raw transaction type, not the display name that ReceiptActivity uses.
		titleText.setText(transaction.getTransType());

		closeButton = (Button) findViewById(R.id.close_button);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		amountText = (TextView) findViewById(R.id.amount_text);
		// When a tail is present the amount is combined with it by Amount.calcLoadBal; otherwise
		// the raw amount is shown.
		if (transaction.getAddFieldTail() != null) {
			amountText.setText(AppUtils.formatFenWithYuanSign(Amount.calcLoadBal(transaction.getAmount(),
					transaction.getAddFieldTail())));
		} else {
			amountText.setText(AppUtils.formatFenWithYuanSign(transaction.getAmount()));
		}

		panText = (TextView) findViewById(R.id.pan_text);
		panText.setText(AppUtils.maskBankCard(transaction.getPan()));

		issuingBankText = (TextView) findViewById(R.id.issbank_text);
		issuingBankText.setText(transaction.getIssBank());

		refNumText = (TextView) findViewById(R.id.refnum_text);
		// This row always shows the trace number, even when a reference number exists.
		refNumText.setText(transaction.getTraceNo());

		transTimeText = (TextView) findViewById(R.id.trans_time_text);
		transTimeText.setText(AppUtils.formatDateTime(transaction.getTransTime()));

		stateImage = (ImageView) findViewById(R.id.state_image);
		stateText = (TextView) findViewById(R.id.state_text);
		// The screen starts on the waiting image, and updateState overwrites it right after
		// initViews.
		stateImage.setImageResource(R.drawable.pay_waiting);

		rewardLayout = (LinearLayout) findViewById(R.id.reward_layout);
		rewardText = (TextView) findViewById(R.id.reward_text);
		if (transaction.isAddFieldNonZero(false)) {
			rewardLayout.setVisibility(View.VISIBLE);
			rewardText.setText(AppUtils.formatFenWithYuanSign(transaction.getAddFieldHead()));
		}
	}

	private void updateState(boolean success, String errorMessage) {
		if (success) {
			stateImage.setImageResource(R.drawable.pay_success);
			// On success, flag "1" gives 扣款成功 in blue and any other flag gives 交易成功 in green; a
			// null flag would throw.
			if(transaction.getFlag().equals("1")){
				stateText.setText("扣款成功");
				ColorStateList colorStateList = resources.getColorStateList(R.color.blue);
				// If no color list is returned, the text keeps its current color.
				if (colorStateList != null) {
					stateText.setTextColor(colorStateList);
				}
			} else {
				stateText.setText("交易成功");
				ColorStateList colorStateList = resources.getColorStateList(R.color.green_focus);
				if (colorStateList != null) {
					stateText.setTextColor(colorStateList);
				}
			}
			
		} else {
			stateImage.setImageResource(R.drawable.pay_failed);
			// The message is appended directly, so a null errorMessage appears as the text "null".
			stateText.setText("交易失败" + errorMessage);
			ColorStateList colorStateList = resources.getColorStateList(R.color.red);
			if (colorStateList != null) {
				stateText.setTextColor(colorStateList);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			finish();
			break;
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

}
