/*
 * Regroups the text of an InputPanEditText into blocks of four separated by spaces, keeping the
 * value without spaces in panNum. beforeTextChanged clears the shared buffer and counts the old
 * spaces. onTextChanged copies the new text into the buffer and decides whether to regroup, and
 * afterTextChanged regroups and writes the result back with setText. That setText runs all three
 * callbacks again with reformatPending still true, which turns the flag off for the nested pass.
 */
package com.ralvaro.taxi.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;

class PanTextWatcher implements TextWatcher {
	
	final InputPanEditText editText;

	PanTextWatcher(InputPanEditText editText) {
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Only a real change in length of more than three characters reaches the reformat; the
		// pass caused by setText below returns here, with the number kept without spaces.
		if(!editText.reformatPending){
			editText.panNum = editText.buffer.toString().replace(" ", "");
			return;
		}
		
		editText.cursorPosition = editText.getSelectionEnd();
		for(int i=0; i<editText.buffer.length();){
			if(editText.buffer.charAt(i) == ' '){
				editText.buffer.deleteCharAt(i);
			
			}else{
				i++;
			}
		}
		
		editText.panNum = editText.buffer.toString();
		
		Log.d(InputPanEditText.TAG, "afterTextChanged length = " + editText.panNum.length());

		// 空格
		int spaceSum = 0;
		// Inserting while walking the growing buffer puts spaces at 4, 9, 14 and 19: "123456789"
		// becomes "1234 5678 9" with spaceSum 2.
		for(int i=0; i<editText.buffer.length(); i++){
			if(i == 4 || i == 9 || i==14 || i==19){
				editText.buffer.insert(i, ' ');
				spaceSum++;
			}
		}

		// The cursor moves right by the number of spaces gained; going from one space to two moves
		// it one extra place. It is not moved back when spaces are lost.
		if(spaceSum > editText.spaceCount){
			editText.cursorPosition += spaceSum - editText.spaceCount ;
		}

        editText.panChars = new char[editText.buffer.length()];
        editText.buffer.getChars(0, editText.buffer.length(), editText.panChars, 0);


		String str = editText.buffer.toString();
		if (editText.cursorPosition > str.length()) {
			editText.cursorPosition = str.length();
		} else if (editText.cursorPosition < 0) {
			editText.cursorPosition = 0;
		}

		editText.setText(str);
		Selection.setSelection(editText.getText(), editText.cursorPosition);
		
		editText.reformatPending = false;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		editText.lastLength = s.length(); //记录更改前的长度
		if(editText.buffer.length() > 0){
			editText.buffer.delete(0, editText.buffer.length());
		}

		// 空格
		editText.spaceCount = 0;
		for(int i=0; i< s.length(); i++){
			if(s.charAt(i) == ' '){
				editText.spaceCount++;
			}
		}

		Log.d(InputPanEditText.TAG, "beforeTextChanged length = " + s.length());

		/*
		每输入一个数字会调用一次beforeTextChanged(CharSequence s, int start, int count, int after)函数，
		它表示删除了count个字符，准备添加after个字符，在s（删除字符前）的start位置。
		 */
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		editText.currentLength = s.length(); //记录当前的长度
		editText.buffer.append(s.toString());

		Log.d(InputPanEditText.TAG, "onTextChanged length = " + s.length());


		if (editText.currentLength != editText.lastLength && editText.currentLength > 3 && editText.reformatPending != true) {
			editText.reformatPending = true;
        }else{
			editText.reformatPending = false;
		}


	}
	
}
