/*
 * Shows a non-cancelable alert for a lost connection with two actions: retry, which asks the
 * shared Api instance to repeat its last call, and settings, which opens the system wireless
 * settings screen.
 */
package com.lordaren.android.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.lordaren.android.R;

import eu.lordaren.api.Api;
import eu.lordaren.api.ApiException;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * Dialog that informs the user he lost a connection and asks
 * for accepting retry.
 */
public class ConnectionLostDialog extends DialogFragment {
	
    private AlertDialog.Builder mBuilder;
	
	public static ConnectionLostDialog newInstance() {
		ConnectionLostDialog dialog = new ConnectionLostDialog();
        // Back presses and outside taps do not close it, so the user has to pick one of the
        // buttons.
        dialog.setCancelable(false);
        return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) 
	{
		//Instantiate a builder for the dialog
    	final Activity context = getSupportActivity();
        mBuilder = new AlertDialog.Builder(context);
        // Set alert icon
        mBuilder.setIcon(R.drawable.ic_internet);
        mBuilder.setTitle(R.string.dialog_connectivity_title);
        mBuilder.setMessage(R.string.dialog_connectivity_message);
        mBuilder.setPositiveButton(R.string.label_retry, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
				// A failed retry is only printed to the stack trace, and no further dialog is
				// raised here.
				try {
					Api.getInstance().retryLastCall(false);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
        });
        mBuilder.setNeutralButton(R.string.label_settings, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	// Builds and shows a fresh dialog from the same stored builder before leaving for
            	// the settings screen.
            	ConnectionLostDialog.this.mBuilder.create().show();
            	context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
        });
        return mBuilder.create();
	}
}
