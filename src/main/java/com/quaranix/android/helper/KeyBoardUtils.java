/*
 * Hides the soft keyboard for the window that the given EditText is attached to.
 */
package com.quaranix.android.helper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class KeyBoardUtils {

	/**
	 * 关闭软键盘
	 * 
	 * @param mEditText  输入框
	 * @param mContext   上下文
	 */
	public static void closeKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText's window token selects the window. Flag 0 hides the keyboard however it was
		// opened.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
}
