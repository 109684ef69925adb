/*
 * A ProgressDialog that both constructors set up as a horizontal bar that tracks an actual
 * progress value; newInstance just calls the one-argument constructor.
 */
package com.lordaren.android.dialog;

import android.content.Context;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;

public class ProgressIndicator extends ProgressDialog {

	public static ProgressIndicator newInstance(Activity context) {
		return new ProgressIndicator(context);
	}

	public ProgressIndicator(Context context) {
		super(context);
		setup();
	}

	public ProgressIndicator(Context context, int theme) {
		super(context, theme);
		setup();
	}

	/**
	 * Turning indeterminate mode off makes the bar show the value set through setProgress instead
	 * of looping.
	 */
	private void setup() {
		setProgressStyle(STYLE_HORIZONTAL);
		setIndeterminate(false);	
	}
	
}
