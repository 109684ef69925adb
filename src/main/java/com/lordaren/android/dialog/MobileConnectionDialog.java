/*
 * Shows a non-cancelable alert about mobile data with two buttons; each dismisses it and wakes any
 * threads waiting on this fragment's monitor, and the enable button first turns mobile networking
 * on in the app settings.
 */
package com.lordaren.android.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.lordaren.android.App;
import com.lordaren.android.R;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

public class MobileConnectionDialog extends DialogFragment {
	
    private AlertDialog.Builder mBuilder;
	
	public static MobileConnectionDialog newInstance() {
		MobileConnectionDialog dialog = new MobileConnectionDialog();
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
        mBuilder.setTitle(R.string.dialog_3g_connectivity_title);
        mBuilder.setMessage(R.string.dialog_3g_connectivity_message);
        mBuilder.setNeutralButton(R.string.label_retry, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Retry changes no setting; it only releases the waiters.
				releaseLock();
			}
        });
        mBuilder.setPositiveButton(R.string.label_enable, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The setting is written before the waiters wake, so they see it once they resume.
				App.getSettings().setMobileNetworking(true);
				releaseLock();
			}
        });
        return mBuilder.create();
	}
	
	// wakes up threads waiting on this dialog
	private void releaseLock() {
		// notifyAll needs this object's monitor held, or it throws IllegalMonitorStateException;
		// it wakes only threads waiting on this same instance.
		synchronized (this) {
			this.notifyAll();
		}
	}
}
