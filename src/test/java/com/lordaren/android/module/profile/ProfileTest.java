/*
 * Opens the profile screen twice, first anonymous and then after login(), with the API server made
 * unreachable, and expects the connection-lost dialog while the loading indicator stays up.
 * Reachability returns before Retry is clicked, so the retried load completes and the indicator
 * closes. The anonymous pass then checks the country in the preferences fragment, and the
 * logged-in pass checks the login shown on the profile.
 */
package com.lordaren.android.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lordaren.android.R;
import com.lordaren.android.WithApiServer;
import com.lordaren.android.dialog.ConnectionLostDialog;
import com.lordaren.android.dialog.LoadingIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen loads off the main thread, under its loading indicator. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends WithApiServer {

	@Test
	public void profileShowsItsLoadingWhileTheConnectionIsLostAndFillsAfterRetry() throws Exception {
		// false comes first so the anonymous screen is checked before login() is called; nothing
		// in the loop logs out again.
		for (boolean customer : new boolean[] {false, true}) {
			if (customer) login();
			// This is set before the activity is built so the screen's very first load fails and
			// raises the connection-lost dialog.
			sServer.setReachable(false);
			CustomerController profile = Robolectric.buildActivity(CustomerController.class).setup().get();
			waitFor(() -> dialog(profile, ConnectionLostDialog.class) != null);
			LoadingIndicator loading = loading();
			assertTrue(loading.isShowing()); // the screen is up and the load waits for the user's Retry
			// Reachability must come back before Retry is clicked, or the retried load would hit
			// the unreachable server again and the indicator would not close.
			sServer.setReachable(true);
			click(dialog(profile, ConnectionLostDialog.class), DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> !loading.isShowing());
			if (customer) {
				assertEquals("anna", ((TextView) profile.findViewById(R.id.profile_user)).getText().toString());
			} else {
				AppPreferencesFragment prefs = (AppPreferencesFragment) profile.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				assertEquals("United States", prefs.findPreference(R.id.pref_country).getTitle().toString());
			}
		}
	}

	/**
	 * Returns the most recently shown LoadingIndicator, or null if none was shown. The first
	 * pass's indicator stays in the shown list, so taking the last one picks this pass's
	 * indicator.
	 */
	private static LoadingIndicator loading() {
		LoadingIndicator last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingIndicator) last = (LoadingIndicator) d;
		}
		return last;
	}
}
