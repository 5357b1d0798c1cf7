/*
 * An EditText that installs a PanTextWatcher on itself. The package-visible fields below are the
 * watcher's working state, and getPanNum returns the entered value with its grouping spaces
 * removed.
 */
package com.ralvaro.taxi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class InputPanEditText  extends EditText {
	static final String TAG = InputPanEditText.class.getSimpleName();
	
	int lastLength = 0; //上一次输入框字符串的长度
	int currentLength = 0; //当前字符串的长度
	
	
	String panNum; //pan num
	char[] panChars;
	
	boolean reformatPending = false;
	int cursorPosition = 0;

	StringBuffer buffer = new StringBuffer();
	int spaceCount = 0;

	public InputPanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		
        addTextChangedListener(new PanTextWatcher(this));
	}
	
	public String getPanNum(){
		return this.panNum;
	}
	
	
}
