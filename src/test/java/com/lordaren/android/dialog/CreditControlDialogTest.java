/*
 * Logs in, places an order line that brings up the credit warning, then recreates the activity as
 * a rotation does and checks that the CreditControlDialog found afterwards still shows the warning
 * text. No new order is placed after the recreate, so the dialog read back must be the one carried
 * over from before.
 */
package com.lordaren.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordaren.android.WithApiServer;
import com.lordaren.android.module.etc.IndexController;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.ProductObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The credit warning a customer near the credit limit gets when adding to an order. */
@RunWith(RobolectricTestRunner.class)
public class CreditControlDialogTest extends WithApiServer {

	@Test
	public void creditWarningStaysWhenTheScreenIsMadeAnew() throws Exception {
		ActivityController<IndexController> screen = Robolectric.buildActivity(IndexController.class).setup();
		ApiConnector conn = ApiConnector.getInstance(screen.get());
		bg(() -> conn.login("john", "john123", true));
		ProductObject diode = bg(() -> conn.getProductData("1N4148"));
		assertTrue(bg(() -> conn.createNewOrder(diode, 10)));
		// The order call returns before the dialog shows, so the test waits for it to be present
		// before rotating.
		waitFor(() -> dialog(screen.get(), CreditControlDialog.class) != null);

		// a rotation
		screen.recreate();
		CreditControlDialog shown = dialog(screen.get(), CreditControlDialog.class);
		// getString takes a resource id, so genericError maps the lock code to the string resource
		// the dialog must show; android.R.id.message is the AlertDialog's message view.
		assertEquals(screen.get().getString(ApiConnector.genericError("E_LOCK_CREDIT_WARNING")),
				((TextView) shown.getDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
