/*
 * Turns taps on a twelve-key on-screen pad into a money amount shown with two decimals. onClick
 * maps each button to a key string for handleKey, which rewrites inputDigits (a digit string read
 * as hundredths) and shows formatAmount's result in the display view. Digits enter from the right,
 * so 5, 2, 3 show 0.05, 0.52, 5.23. The dot key instead makes the digits so far whole units and
 * lets the next two fill the cents, with decimalState and dotEntered carrying that mode between
 * calls.
 */
package com.ralvaro.taxi.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaro.taxi.R;

import java.text.DecimalFormat;

public class AmountKeypad implements View.OnClickListener {
	private String inputDigits = "0";	// 纯数字,最大显示9999.99
	private String displayAmount = "0.00"; // 根据小数点位数输入
	private TextView display;
	private Activity activity;
	
	
	private Button btnNum0 = null;
	private Button btnNum1 = null;
	private Button btnNum2 = null;
	private Button btnNum3 = null;
	private Button btnNum4 = null;
	private Button btnNum5 = null;
	private Button btnNum6 = null;
	private Button btnNum7 = null;
	private Button btnNum8 = null;
	private Button btnNum9 = null;
	private ImageButton btnDelete = null;
	private ImageButton btnDot = null;
	
	private int decimalState = 0 ; // 尚可输入的小数位数，0表示没有待输入的小数位
	private boolean dotEntered = false; // 已输入小数点


	public AmountKeypad(Activity activity, TextView display) {
		this.activity = activity;
		this.display = display;

		// The activity's layout must already hold all twelve ids; findViewById returns null for a
		// missing one, and its setOnClickListener call would then throw.
		bindButtons();
	}

	private void bindButtons() {
		this.btnNum0 = (Button) activity.findViewById(R.id.btn_num_0);
		this.btnNum1 = (Button) activity.findViewById(R.id.btn_num_1);
		this.btnNum2 = (Button) activity.findViewById(R.id.btn_num_2);
		this.btnNum3 = (Button) activity.findViewById(R.id.btn_num_3);
		this.btnNum4 = (Button) activity.findViewById(R.id.btn_num_4);
		this.btnNum5 = (Button) activity.findViewById(R.id.btn_num_5);
		this.btnNum6 = (Button) activity.findViewById(R.id.btn_num_6);
		this.btnNum7 = (Button) activity.findViewById(R.id.btn_num_7);
		this.btnNum8 = (Button) activity.findViewById(R.id.btn_num_8);
		this.btnNum9 = (Button) activity.findViewById(R.id.btn_num_9);
		this.btnDelete = (ImageButton) activity.findViewById(R.id.btn_num_del);
		this.btnDot = (ImageButton) activity.findViewById(R.id.btn_num_dot);

		
		this.btnNum0.setOnClickListener(this);
		this.btnNum1.setOnClickListener(this);
		this.btnNum2.setOnClickListener(this);
		this.btnNum3.setOnClickListener(this);
		this.btnNum4.setOnClickListener(this);
		this.btnNum5.setOnClickListener(this);
		this.btnNum6.setOnClickListener(this);
		this.btnNum7.setOnClickListener(this);
		this.btnNum8.setOnClickListener(this);
		this.btnNum9.setOnClickListener(this);
		this.btnDelete.setOnClickListener(this);
		this.btnDot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
	    // Each button maps to the key string handleKey expects; ids not listed fall to default and
	    // change nothing.
	    switch (viewId) {   
	    case R.id.btn_num_1:
	    	handleKey("1");
	    	break;
	    	
	    case R.id.btn_num_2:
	    	this.handleKey("2");
	    	break;
	    	
	    case R.id.btn_num_3:
	    	this.handleKey("3");
	    	break;
	    
	    case R.id.btn_num_4:
	    	this.handleKey("4");
	    	break;
	    
	    case R.id.btn_num_5:
	    	this.handleKey("5");
	    	break;
	    	
	    case R.id.btn_num_6:
	    	this.handleKey("6");
	    	break;
	    
	    case R.id.btn_num_7:
	    	this.handleKey("7");
	    	break;
	    	
	    case R.id.btn_num_8:
	    	this.handleKey("8");
	    	break;
	    
	    case R.id.btn_num_9:
	    	this.handleKey("9");
	    	break; 
	    	
	    case R.id.btn_num_dot:
	    	this.handleKey("dot");
	    	break;   
	    
	    case R.id.btn_num_0:
	    	this.handleKey("0");
	    	break;   

	    case R.id.btn_num_del:
	    	this.handleKey("bak");
	    	break;
	    default:    
	    	break;    
	    }  
		
	}
	
	
	public void handleKey(String key){
		String amount = "";
		
		//Reset digits to default
		if(key == "clr"){
			// Also resets dotEntered, and this is the only place it goes back to false, so only
			// after a clear does the dot key work again.
			this.display.setText("0.00");
			this.inputDigits = "0";
			this.displayAmount = "0.00";
			decimalState = 0;
			dotEntered = false;
		//Delete last digit
		}else if(key == "bak"){
			// Backspace drops the last cent digit, and the next digit is appended to the cents. If
			// the result formats to zero, inputDigits is reset to "0" to avoid leading zeros.
			decimalState = 0;
			// decimalState is zeroed but dotEntered stays set, so later digits append on the
			// right. Example: "0537" (5.37) becomes "053" and shows 0.53.
			amount = deleteLastDigit(this.inputDigits);
			
			String formatStr = formatAmount(amount);
			this.display.setText(formatStr);
			if(formatStr.equals("0.00")){
				this.inputDigits = "0";
			}else{
				this.inputDigits = amount;
			}
			
			this.displayAmount = formatStr;
			
		//Start the fraction: shift the digits by two decimal places
		}else if(key == "dot"){
			// Example: inputDigits "05" (0.05) becomes "0500", showing 5.00, with two decimal
			// places pending.
			if(decimalState == 0 && !dotEntered){//初始化值，未输入小数
				if(this.inputDigits != ""){
					amount = this.inputDigits + "00";
					decimalState = 2;
					dotEntered = true;
				}
				
				String formatStr = formatAmount(amount);
				this.display.setText(formatStr);
				this.inputDigits = amount;
				this.displayAmount = formatStr;
			}

		}else{
			// From 999.99 one more digit gives 9999.99, which is seven characters, after which
			// digit keys are ignored.
			if(this.displayAmount.length() < 7){
				try{
					// 输入第一位小数
					if(decimalState == 2){
						decimalState--;
						// Fills the first decimal: "0500" plus 3 gives "0530", shown as 5.30.
						amount = this.inputDigits.substring(0, this.inputDigits.length() - 2) + key + "0";
					// 输入第二位小数
					}else if(decimalState == 1){
						decimalState--;
						// Replaces the trailing zero: "0530" plus 7 gives "0537", shown as 5.37;
						// later digits shift left, so 1 then gives 53.71.
						amount = this.inputDigits.substring(0, this.inputDigits.length()-1) + key;
					// 没有待输入的小数位
					}else {
						decimalState = 0;
						if(this.inputDigits != ""){
							amount = this.inputDigits + key ;
						}
					}
					
					String formatStr = formatAmount(amount);
					this.display.setText(formatStr);
					this.inputDigits = amount;
					this.displayAmount = formatStr;
					
				}catch(Exception e){
					// Any exception while building or formatting the amount resets the keypad to
					// 0.00.
					decimalState = 0;
					clear();
				}

			}

		}
	}

	public void clear() {
		handleKey("clr");
	}
	
	/**
	 * "0523" parses to 523.0, divides to 5.23 and formats as "5.23"; leading zeros do not change
	 * the result.
	 */
	public String formatAmount(String value){
		Double dVal = Double.parseDouble(value);
		DecimalFormat df = new DecimalFormat("0.00");
		dVal = dVal/100;
		return df.format(dVal.doubleValue());
	}

	public String deleteLastDigit(String amount){
		// One remaining digit becomes "0" rather than an empty string, so formatAmount still has a
		// number to parse.
		if(amount.length() == 1){
			return "0";
		}else{
			return amount.toString().substring(0, amount.toString().length()-1);
		}

	}

}
