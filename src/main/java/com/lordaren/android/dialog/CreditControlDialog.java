package com.lordaren.android.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.lordaren.android.R;
import com.lordaren.android.util.ApiConnector;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * Dialog that informs the user about the result
 * of a credit control call. It will read the
 * message that is passed to the newInstance
 * method via the status parameter and show
 * a specific message based on that information.
 */
public class CreditControlDialog extends DialogFragment {
	private static final String ARG_STATUS = "status";
	
	private AlertDialog.Builder mBuilder;
	private String mStatus;
	
	/**
	 * Creates a new instance of a CreditControlDialog.
	 * @param status the status of the credit control call.
	 * @return a new instance of a {@link CreditControlDialog}.
	 */
	public static CreditControlDialog newInstance(String status) {
		CreditControlDialog dialog = new CreditControlDialog();
		// Unlike the other dialogs here, this one may be closed with back.
		dialog.setCancelable(true);
		// Kept in the arguments, so a dialog made anew after a rotation still has it.
		Bundle arguments = new Bundle();
		arguments.putString(ARG_STATUS, status);
		dialog.setArguments(arguments);
        return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) 
	{
		//Instantiate a builder for the dialog
    	final Activity context = getSupportActivity();
        mStatus = getArguments().getString(ARG_STATUS);
        mBuilder = new AlertDialog.Builder(context);
        // Set alert icon
        mBuilder.setIcon(R.drawable.ic_action_order);
        mBuilder.setTitle(R.string.label_information);
        // Set alert message
        final int ccMsgRes = ApiConnector.genericError(mStatus);
        if (mStatus.equals("OK")) {
            // "OK" shows only the title and button, with an empty message.
            mBuilder.setMessage("");
        } else {	
        	mBuilder.setMessage(ccMsgRes);
        }
        mBuilder.setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        // build and return
        return mBuilder.create();
	}
}
