/*
 * Shows the merchant and settlement-account fields of the shared terminal object, with the card
 * number masked by AppUtils, and lets a toggle change the settlement flag. Each toggle change
 * writes the flag and saves the whole terminal through app.saveTerminal, so the choice is stored
 * at once.
 */
package com.ralvaro.taxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.utils.AppUtils;

// 商户信息
public class MchtDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    private final String TAG = MchtDetailActivity.class.getSimpleName();
    private TextView titleView;
    private TextView nameView;
    private TextView idView;
    private TextView loginIdView;
    private TextView panView;
    private TextView acctNameView;
    private TextView bankNameView;
    private ToggleButton settleTypeToggle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_info);
        initViews();
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("帐户信息");
        
        leftButton = (ImageButton) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        nameView = (TextView) findViewById(R.id.mcht_name_text); 
        nameView.setText(terminal.getMchtName());
        idView = (TextView) findViewById(R.id.mcht_id_text); 
        idView.setText(terminal.getMchtId());
        loginIdView = (TextView) findViewById(R.id.login_id_text); 
        loginIdView.setText(terminal.getOperId());
        panView = (TextView) findViewById(R.id.acct_pan_text); 
        panView.setText(AppUtils.maskBankCard(terminal.getAcctPan()));
        acctNameView = (TextView) findViewById(R.id.acct_name_text); 
        acctNameView.setText(terminal.getAcctName());
        bankNameView = (TextView) findViewById(R.id.bank_name_text); 
        bankNameView.setText(terminal.getBankName());
        settleTypeToggle = (ToggleButton) findViewById(R.id.settle_type_toggle); 
        // The listener is attached before setChecked. If the flag differs from the toggle's
        // initial state, onCheckedChanged therefore runs and saves the terminal during setup.
        settleTypeToggle.setOnCheckedChangeListener(this);
        // Settle type "0" matches the checked state and any other value matches unchecked;
        // getSettleFlag must not return null here.
        if (terminal.getSettleFlag().equals("0")) {
            settleTypeToggle.setChecked(true);
        } else {
            settleTypeToggle.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
        if (isChecked) {
            terminal.setSettleFlag("0");
        } else {
            terminal.setSettleFlag("1");
        }
        app.saveTerminal(terminal);
    }


}
