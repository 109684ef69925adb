/*
 * Makes centred toasts with the R.layout.toast view, their durations given in milliseconds. The
 * makeText overloads default to this class's LENGTH_LONG, go through make to build the toast and
 * set its duration, then set the text in the inflated view.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lordaren.android.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class Toast extends org.holoeverywhere.widget.Toast {

	// durations in milliseconds
	public static final int LENGTH_LONG = 5000;
	public static final int LENGTH_SHORT = 2500;
	
	private TextView mTextView;

	// either pass in a String or String resource ID
	// duration is in milliseconds; the platform's Toast.LENGTH_SHORT / LENGTH_LONG are mapped too

	public static Toast makeText(Context context, int resId){
		return makeText(context, resId, LENGTH_LONG);
	}

	public static Toast makeText(Context context, String s){
		return makeText(context, s, LENGTH_LONG);
	}

	public static Toast makeText(Context context, int resId, int duration){
		Toast toast = make(context, duration);
		toast.setText(resId);
		return toast;
	}

	private static Toast make(Context context, int duration) {
		Toast toast = new Toast(context);
		// Example: android.widget.Toast.LENGTH_SHORT becomes 2500; any value matching neither
		// platform constant, such as this class's 5000, is passed on unchanged.
		switch (duration) {
		case android.widget.Toast.LENGTH_SHORT:
			duration = LENGTH_SHORT;
			break;
		case android.widget.Toast.LENGTH_LONG:
			duration = LENGTH_LONG;
			break;
		}
		toast.setDuration(duration);
		return toast;
	}

	public static Toast makeText(Context context, String s, int duration){
		Toast toast = make(context, duration);
		toast.setText(s);
		return toast;
	}

	public Toast(Context context) {
		super(context);
		setGravity(Gravity.CENTER, 0, 0);
		View v = LayoutInflater.from(context).inflate(R.layout.toast);
		setView(v);
		// The setText overrides write here, so text lands in this inflated view.
		mTextView = (TextView) v.findViewById(android.R.id.text1);
	}

	@Override
	public void setText(int resId) {
		mTextView.setText(resId);
	}

	@Override
	public void setText(CharSequence s) {
		mTextView.setText(s);
	}

}
