/*
 * Opens OrderController for a fresh order through open, which puts the order number and starting
 * tab into the intent, and waits until the pager holds three pages. Each test then has the server
 * refuse a step, either by revoking its tokens or by withdrawing a product. It checks how the
 * screen reacts: it stays open and reports the error, it closes without deleting the order, or it
 * closes at once.
 */
package com.lordaren.android.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import com.lordaren.android.R;
import com.lordaren.android.WithApiServer;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.util.ApiConnector;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The order screen's pages, its line delete, its move to parking and its checkout, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends WithApiServer {
	@Test
	public void failedDeleteOfTheOnlyLineKeepsTheOrderScreen() throws Exception {
		String number = newOrders(1);
		OrderController order = open(number, 0).get();
		// Three pages in the pager mark the order as loaded before its rows are used.
		waitFor(() -> pager(order).getAdapter().getCount() == 3);
		sServer.revokeTokens(); // the shop refuses the delete
		ListView lines = (ListView) order.findViewById(android.R.id.list);
		// Child 0 of the list is the summary row, so child 1 is the order's only line.
		lines.showContextMenuForChild(lines.getChildAt(1)); // the row below the summary
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The context menu comes up as a dialog listing MenuItems, and the entry titled Delete is
		// found by its title.
		for (int i = 0; i < items.getCount(); i++) {
			if ("Delete".equals(String.valueOf(((MenuItem) items.getItemAtPosition(i)).getTitle()))) items.performItemClick(null, i, 0);
		}
		// The refused delete is reported later, so the test waits for the OrderErrorDialog before
		// reading its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof OrderErrorDialog);
		assertEquals(order.getString(R.string.error_api_generic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(order.isFinishing());
	}

	@Test
	public void orderWhoseLinesCannotBeParkedIsNotDeleted() throws Exception {
		String number = newOrders(1);
		OrderController order = open(number, 0).get();
		waitFor(() -> pager(order).getAdapter().getCount() == 3);
		// The server's product map is read by reflection from its products field.
		Map<String, Object> products = ReflectionHelpers.getField(sServer, "products");
		Object diode = products.remove("1N4148"); // withdrawn from the catalogue: the parking list refuses it
		// The finally block puts the product back even when an assertion fails, so the catalogue
		// is whole again afterwards.
		try {
			assertTrue(actionMenu(order.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.action_order_to_parking_move, 0));
			// Confirms the move in the dialog that the action raised.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(order::isFinishing);
		} finally {
			products.put("1N4148", diode);
		}
		// The screen has closed, yet the order must still be among the open orders, since its line
		// could not be parked.
		assertTrue(bg(ApiConnector.getInstance(null)::getOpenOrderList).stream().anyMatch(o -> o.getOrderNumber().equals(number)));
	}

	@Test
	public void checkoutRefusedWithoutAnOrderToReloadClosesTheScreen() throws Exception {
		String number = newOrders(1);
		// Tab 2 opens on the page that holds the checkout button, which is waited for alongside
		// the pager.
		ActivityController<OrderController> c = open(number, 2);
		waitFor(() -> pager(c.get()).getAdapter().getCount() == 3 && c.get().findViewById(R.id.checkout) != null);
		sServer.revokeTokens(); // the shop ends the session: checkout and reload are refused
		c.get().findViewById(R.id.checkout).performClick();
		// The screen must already be finishing right after the click, with no wait.
		assertTrue(c.get().isFinishing());
		// Runs the rest of the lifecycle so the closed activity is torn down within the test.
		c.pause().stop().destroy();
	}

	/**
	 * setup runs create, start and resume, so the returned controller holds a resumed activity.
	 */
	private static ActivityController<OrderController> open(String number, int tab) {
		Intent intent = new Intent().putExtra(OrderController.PARAM_ORDER_NUMBER, number).putExtra(OrderController.PARAM_TAB, tab);
		return Robolectric.buildActivity(OrderController.class, intent).setup();
	}
}
