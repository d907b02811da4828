/*
 * Keeps an EditText within a line limit and, when a width limit is given, within a maximum
 * measured text width. beforeTextChanged records where the change starts and onTextChanged records
 * the text. afterTextChanged then deletes characters before the cursor until both limits hold.
 */
package com.util;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MyTextWatcher implements TextWatcher{

	private CharSequence str = null;
	private int start;
	private int row;
	private int maxlength;
	private int size = 34;
	EditText editText;
	
	public MyTextWatcher(int row,int length,int size,EditText editText){
		this.row = row;
		this.maxlength = length;
		this.editText = editText;
		this.size = size;
	}
	
	/**
	 * With this constructor maxlength stays 0, so only the line limit applies, and size keeps its
	 * default of 34.
	 */
	public MyTextWatcher(int row,EditText editText){
		this.row = row;
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Skips edits that leave no text at or after the change start, such as deleting the last
		// character: in "abc", start is 2 and the length becomes 2.
		if(s.length() >= start + 1){
			Paint paint = new Paint();
			paint.setTextSize(size);
			int selectionEnd = editText.getSelectionEnd();
			if(maxlength > 0){
			// Width is measured in pixels at the given text size, not counted in characters.
			float length = paint.measureText(str.toString());
			if (length > maxlength || editText.getLineCount() > row){
				editText.removeTextChangedListener(this);//必须先暂时移掉监听岁能进入循环
				while(length > maxlength || editText.getLineCount() > row){//防止用户瞬间加了几个多余的字符,直到全部文本都没超出为止
					s.delete(selectionEnd -1, selectionEnd);//删除光标前的一个字
					selectionEnd --;
					length = paint.measureText(s.toString());
				}
				editText.addTextChangedListener(this);//重新添加监听
			}
			}else {
				if (editText.getLineCount() > row){
					editText.removeTextChangedListener(this);
					while(editText.getLineCount() > row){
						s.delete(selectionEnd -1, selectionEnd);
						selectionEnd --;
					}
					editText.addTextChangedListener(this);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		this.start = start;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.str = s;
	}

}
