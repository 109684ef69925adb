package com.lordaren.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.lordaren.android.R;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

/**
 * Dialog that displays an error and requires the user to close it.
 * 
 */
public class OrderErrorDialog extends AlertDialog {
	
	/**
	 * Creates a new {@link OrderErrorDialog} with an error icon, a title and an OK button.
	 */
	public static OrderErrorDialog newInstance(Activity context) {
		// setAlertDialogClass below makes the builder create an OrderErrorDialog, which the return
		// cast depends on.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// It needs to be of a custom class.
		builder.setAlertDialogClass(OrderErrorDialog.class);
		
		// Set alert icon.
		builder.setIcon(R.drawable.ic_error);
		// This title is a default. Callers may replace it, as Auth does with the login header.
		builder.setTitle(R.string.error_product_header);
		builder.setNegativeButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return (OrderErrorDialog) builder.create();
	}

	public OrderErrorDialog(Context context) {
		super(context);
	}

	public OrderErrorDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Set the the dialog's message by giving a resource string ID.
	 */
	public void setMessage(int message) {
		// Resolves the resource ID through the dialog's context and uses the String overload.
		setMessage(getContext().getResources().getString(message));
	}
}
