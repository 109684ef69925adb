/*
 * Builds toasts, long by default, that show their text in the R.layout.toast_error view, centred
 * on screen. The static makeText overloads create one through make, which sets the duration, and
 * then set the text through the overridden setText.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lordaren.android.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class ErrorToast extends Toast {

	private TextView mTextView;

	public static ErrorToast makeText(Context context, int resId){
		return makeText(context, resId, LENGTH_LONG);
	}

	public static ErrorToast makeText(Context context, String s){
		return makeText(context, s, LENGTH_LONG);
	}

	public static ErrorToast makeText(Context context, int resId, int duration){
		ErrorToast toast = make(context, duration);
		toast.setText(resId);
		return toast;
	}

	public static ErrorToast makeText(Context context, String s, int duration){
		ErrorToast toast = make(context, duration);
		toast.setText(s);
		return toast;
	}

	private static ErrorToast make(Context context, int duration) {
		ErrorToast toast = new ErrorToast(context);
		toast.setDuration(duration);
		return toast;
	}

	public ErrorToast(Context context) {
		super(context);
		setGravity(Gravity.CENTER, 0, 0);
		View v = LayoutInflater.from(context).inflate(R.layout.toast_error);
		// This replaces the view the Toast superclass inflated, so the text must go to this
		// class's mTextView; the overrides below keep setText from writing into the replaced
		// layout.
		setView(v);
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
