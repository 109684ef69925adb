/*
 * Hosts TermsOfUseDialog and records the user's answer. onAccept or onReject saves the flag in the
 * app settings, sets a matching result for the caller and finishes.
 */
package com.lordaren.android.internal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.lordaren.android.App;
import com.lordaren.android.dialog.TermsOfUseDialog;

import org.holoeverywhere.app.Activity;

public class TermsOfUseActivity extends Activity implements
		TermsOfUseDialog.Callbacks {

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.lockScreenOrientation(this);

		mFragmentManager = getSupportFragmentManager();

		// After a recreation the FragmentManager restores the dialog fragment, so showing it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			showCooperationConditionsDialog();
		}
	}

	private void showCooperationConditionsDialog() {
		TermsOfUseDialog dialog = TermsOfUseDialog.newInstance();
		dialog.show(mFragmentManager);
	}

	@Override
	public void onAccept(DialogInterface dialog) {
		App.getSettings().setTermsOfUseAccepted(true);
		
		// RESULT_OK means accepted and RESULT_CANCELED means rejected, and the saved flag always
		// matches the result.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onReject(DialogInterface dialog) {
		App.getSettings().setTermsOfUseAccepted(false);
		
		setResult(RESULT_CANCELED);
		finish();
	}

}
