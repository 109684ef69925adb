/*
 * Opens TermsOfUseActivity and finds the TermsOfUseDialog it adds under its class name as tag. It
 * checks the dialog's web page and button labels, then taps accept. After the tap the activity
 * must be finishing with RESULT_OK, and the settings must record that the terms were accepted.
 */
package com.lordaren.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.TermsOfUseDialog;
import com.lordaren.android.util.Assets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms screen shows its dialog with the terms page; accepting stores it and ends with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseActivityTest {

	@Test
	public void showsTermsAndAcceptFinishesWithOk() {
		TermsOfUseActivity activity = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
		// Drains the main looper so the dialog is showing before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((TermsOfUseDialog) activity.getSupportFragmentManager()
				.findFragmentByTag(TermsOfUseDialog.class.getName())).getDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.web);
		// Robolectric loads no page, so the WebView is checked by the URL last handed to it, which
		// must be the one Assets builds for terms.html.
		assertEquals(Assets.getHelp("terms.html"), shadowOf(web).getLastLoadedUrl());
		Button accept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.action_accept), accept.getText().toString());
		assertEquals(activity.getString(R.string.action_reject), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		accept.performClick();
		// Runs whatever the click posted to the main looper before the finishing state and result
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Acceptance is stored in the app settings as well as reported through the result code.
		assertTrue(App.getSettings().hasAcceptedTermsOfUse());
	}
}
