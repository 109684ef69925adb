/*
 * Shows the terms of use in a modal dialog and passes the user's choice to the host activity.
 * onAttach rejects any activity that does not implement Callbacks. onCreateDialog loads the terms
 * page into a WebView inside an AlertDialog, and its Accept and Reject buttons call onAccept or
 * onReject on that activity.
 */
package com.lordaren.android.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lordaren.android.R;
import com.lordaren.android.util.Assets;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

public class TermsOfUseDialog extends DialogFragment {

	public interface Callbacks {
		public void onAccept(DialogInterface dialog);

		public void onReject(DialogInterface dialog);
	}

	public static TermsOfUseDialog newInstance() {
		TermsOfUseDialog dialog = new TermsOfUseDialog();
		// Without a cancel path, Back and outside touches cannot close the dialog, so one of the
		// two buttons must be pressed.
		dialog.setCancelable(false);

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		// Checking at attach time makes a wrong host fail at once, before a button click could hit
		// a ClassCastException.
		if (!(activity instanceof Callbacks)) {
			throw new RuntimeException("Activity must implement "
					+ this.getClass().getSimpleName() + ".Callbacks interface");
		}
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Activity context = getSupportActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.nav_terms_of_use);

		// WebView
		View v = LayoutInflater.from(context).inflate(R.layout.webview);
		// The inflated webview layout must contain a WebView with id web, or this line throws a
		// NullPointerException.
		WebView web = ((WebView) v.findViewById(R.id.web));
		web.loadUrl(Assets.getHelp("terms.html"));

		builder.setView(v);
		builder.setPositiveButton(R.string.action_accept,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						((Callbacks) getSupportActivity())
								.onAccept(dialog);
					}
				});
		builder.setNegativeButton(R.string.action_reject,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						((Callbacks) getSupportActivity())
								.onReject(dialog);
					}
				});
		return builder.create();
	}
}
