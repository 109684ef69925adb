package com.lordaren.android.dialog;

import android.app.Activity;

import com.lordaren.android.R;

import org.holoeverywhere.app.ProgressDialog;

/**
 * Dialog that indicates a pending loading process
 * and therefore requires the user to await the
 * end of this process. After that, target should
 * just dismiss the dialog.
 */
public class LoadingIndicator extends ProgressDialog {
	
	/**
	 * Creates a new non-cancelable, indeterminate LoadingIndicator
	 * showing the loading label.
	 * @param context the Activity to show the indicator in.
	 * @return a new instance of a {@link LoadingIndicator}.
	 */
	public static LoadingIndicator newInstance(Activity context) {
		LoadingIndicator dialog = new LoadingIndicator(context);
        // The back key does not close it. Its owner must call dismiss, as Auth does on pause and
        // when its task ends.
        dialog.setCancelable(false);
        // No progress value is tracked, only a spinning state.
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.label_loading));
        return dialog;
	}

	public LoadingIndicator(Activity context) {
		super(context);
	}

	public LoadingIndicator(Activity context, int theme) {
		super(context, theme);
	}
}
