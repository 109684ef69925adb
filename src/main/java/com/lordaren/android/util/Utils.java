package com.lordaren.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.holoeverywhere.app.Activity;

public class Utils {
	/**
	 * Gives view focus, then asks the input method to show the keyboard for it, as it shows none
	 * for an unfocused view; flag 0 requests no special mode.
	 */
	public static void showSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}
	
	public static void hideSoftKeyboard(Activity context) {
		// The decor view's token covers the whole window, so the keyboard hides whichever view has
		// focus.
		View v = context.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
