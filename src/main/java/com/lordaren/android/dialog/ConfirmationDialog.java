package com.lordaren.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.lordaren.android.R;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

/**
 * Dialog that displays a given text and requires response. You can react to the response by
 * setting an {@link OnConfirmListener} via {@link ConfirmationDialog#setOnConfirmListener(OnConfirmListener)}.
 */
public class ConfirmationDialog extends AlertDialog {
	
	/**
	 * The {@link OnConfirmListener} to be called once the dialog has been confirmed.
	 */
	private OnConfirmListener mOnConfirmListener;
	
	/**
	 * Creates a new {@link ConfirmationDialog} with a given context.
	 */
	public static ConfirmationDialog newInstance(Activity context) {
		// setAlertDialogClass below makes the builder create a ConfirmationDialog. The casts here
		// and in the click handler depend on it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// It needs to be of a custom class.
		builder.setAlertDialogClass(ConfirmationDialog.class);
		
		// Add buttons.
		builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OnConfirmListener listener = ((ConfirmationDialog) dialog)
						.getOnConfirmListener();
				// The listener is optional. Without one, "yes" only dismisses, just like "no".
				if (listener != null)
					listener.onConfirm();
			}
		});
		builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return (ConfirmationDialog) builder.create();
	}

	public ConfirmationDialog(Context context) {
		super(context);
	}

	public ConfirmationDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Set the the dialog's message by giving a resource string ID.
	 */
	public void setMessage(int message) {
		// Resolves the resource ID through the dialog's own context and uses the String overload.
		setMessage(getContext().getResources().getString(message));
	}
	
	/**
	 * Returns the {@link OnConfirmListener} to be called once
	 * the dialog has been confirmed.
	 */
	public OnConfirmListener getOnConfirmListener() {
		return mOnConfirmListener;
	}
	
	/**
	 * Sets the {@link OnConfirmListener} to be called once the
	 * dialog has been confirmed.
	 */
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.mOnConfirmListener = listener;
	}
	
    /**
     * Interface for the callback method that will be invoked once the dialog
     * has been confirmed.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
