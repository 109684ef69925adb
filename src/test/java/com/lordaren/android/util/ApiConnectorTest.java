/*
 * Exercises ApiConnector's login, catalogue cache, product, order and parking-list calls against
 * the test API server, with each call wrapped in bg and its result asserted on the test thread.
 * Every request fetches the connector through getInstance(null). The credit-control test first
 * hands an activity to getInstance so the dialog has a screen to appear on. Steps within a test
 * depend on each other: login precedes the order and parking calls, and each created order or
 * directory is deleted at the end, leaving its list empty.
 */
package com.lordaren.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.lordaren.android.WithApiServer;
import com.lordaren.android.App;
import com.lordaren.android.AppConfiguration;
import com.lordaren.android.R;
import com.lordaren.android.dialog.CreditControlDialog;
import com.lordaren.android.module.order.LastOrder;

import eu.lordaren.api.response.object.CategoryObject;
import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.OrderObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;
import eu.lordaren.api.response.object.ParkingProductObject;
import eu.lordaren.api.response.object.ProductObject;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each job runs on a thread without a Looper, as the app's AsyncTasks do, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiConnectorTest extends WithApiServer {

	private static ApiConnector conn() {
		return ApiConnector.getInstance(null);
	}

	@Test
	public void logInStoresTheCustomerTokenAndLogOutPutsTheAppTokenBack() throws Exception {
		// A wrong password yields the string resource id of the invalid-credentials message
		// instead of 0, and the connector stays anonymous.
		assertEquals(R.string.error_api_auth_invalid_credentials, (int) bg(() -> conn().login("anna", "wrong", true)));
		assertTrue(conn().isAnonymousCustomer());

		// Success is reported as 0. The settings then hold a 50-character customer token and the
		// login name, and customer-only data can be fetched.
		assertEquals(0, (int) bg(() -> conn().login("anna", "anna123", true)));
		assertFalse(conn().isAnonymousCustomer());
		assertEquals(50, App.getSettings().getToken(null).length());
		assertEquals("anna", App.getSettings().getCustomerLogin());
		assertEquals("100200", bg(() -> conn().getCustomerData()).getCustomerNumber());

		// logout is called directly rather than through bg. Afterwards the stored token equals the
		// app's configured API token again.
		conn().logout();
		assertTrue(conn().isAnonymousCustomer());
		assertEquals(AppConfiguration.getApiToken(), App.getSettings().getToken(null));
	}

	@Test
	public void catalogueTreeIsCachedUntilARefreshIsAsked() throws Exception {
		// The root has 3 subcategories. A second call returns the very same instance, and the tree
		// has also been written under the cache directory's api folder.
		CategoryObject root = bg(() -> conn().getCategoryTree());
		assertEquals(3, root.getSubTree().size());
		assertSame(root, bg(() -> conn().getCategoryTree()));
		assertTrue(new File(App.getCacheDirectory(), "api").list().length > 0);

		// Setting the flag forces a fresh load, which yields a new instance, and the connector
		// clears the flag again once it has reloaded.
		App.catalogTreeRefresh = true;
		CategoryObject reloaded = bg(() -> conn().getCategoryTree());
		assertNotSame(root, reloaded);
		assertFalse(App.catalogTreeRefresh);

		// A search for the term diode with a null first argument reports 3 found products.
		assertEquals(3, bg(() -> conn().getSearchResultTree(null, "diode")).getFoundProducts());
	}

	@Test
	public void productDataComesFromTheApiAndPricesSurviveAParcel() throws Exception {
		// Fetching product data also writes it to the api/product folder of the cache directory.
		assertEquals("VISHAY", bg(() -> conn().getProductData("1N4148")).getProducer());
		assertTrue(new File(App.getCacheDirectory(), "api/product").list().length > 0);
		assertNotNull(bg(() -> conn().getProductAttachments("1N4148")));
		assertFalse(bg(() -> conn().getProductParameters("1N4148")).isEmpty());
		// The test server's data holds a stock of 12000 for this symbol.
		assertEquals(12000, (int) bg(() -> conn().getProductStock("1N4148")));
		assertFalse(bg(() -> conn().getProductDeliveryTime("1N4148", 10)).isEmpty());

		// The price list is written into a Parcel and read back through CREATOR.
		// setDataPosition(0) rewinds the parcel; without it, createFromParcel would start reading
		// at the end of the written data.
		ApiConnector.ProductPriceList prices = bg(() -> conn().getProductPrices("1N4148"));
		Parcel parcel = Parcel.obtain();
		prices.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ApiConnector.ProductPriceList copy = ApiConnector.ProductPriceList.CREATOR.createFromParcel(parcel);
		assertEquals(prices.size(), copy.size());
		assertEquals(prices.getCurrency(), copy.getCurrency());
		assertEquals(prices.getPriceType(), copy.getPriceType());
	}

	@Test
	public void orderLinesAreAddedChangedAndDeleted() throws Exception {
		// Logs in first, since the order calls act for a customer.
		bg(() -> conn().login("anna", "anna123", true));
		final ProductObject diode = bg(() -> conn().getProductData("1N4148"));
		assertTrue(bg(() -> conn().createNewOrder(diode, 10)));
		// createNewOrder records the new order's number in LastOrder, and the following steps read
		// it from there.
		final String number = LastOrder.getOrderNumber();
		final ProductObject timer = bg(() -> conn().getProductData("NE555P"));
		assertTrue(bg(() -> conn().addToOrder(number, timer, 1)));

		// The only open order is the one just created. Its first line is set to 30 and then
		// deleted, which leaves one of its two lines.
		OrderObject order = bg(() -> conn().getOpenOrderList()).get(0);
		assertEquals(number, order.getOrderNumber());
		final OrderLineObject line = order.getOrderLineList().get(0);
		assertTrue(bg(() -> conn().updateOrderLine(number, line.getOrderItemId(), 30)));
		assertEquals(30, bg(() -> conn().getOpenOrderList()).get(0).getOrderLineList().get(0).getAmount());
		assertTrue(bg(() -> conn().delete(line)));
		assertEquals(1, bg(() -> conn().getOpenOrderList()).get(0).getOrderLineList().size());

		// Deleting the order also resets LastOrder's number to the empty string.
		assertTrue(bg(() -> conn().deleteOrder(number)));
		assertEquals("", LastOrder.getOrderNumber());
		assertTrue(bg(() -> conn().getOpenOrderList()).isEmpty());
	}

	@Test
	public void creditControlStatusOfAnAddedLineIsShownOnTheActivity() throws Exception {
		// A real activity is built and passed to getInstance so the connector has a screen on
		// which to show the credit-control dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApiConnector.getInstance(activity);
		bg(() -> conn().login("john", "john123", true));
		final ProductObject timer = bg(() -> conn().getProductData("NE555P"));
		assertTrue(bg(() -> conn().createNewOrder(timer, 1)));
		// Idling the main looper runs the pending work, such as showing the dialog, before the
		// fragment list is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CreditControlDialog));
	}

	@Test
	public void parkingListsHoldProducts() throws Exception {
		bg(() -> conn().login("anna", "anna123", true));
		// Creates a private directory. Its id is then read back from getCreatedParkingDirectoryId
		// and wrapped with newInstance.
		assertTrue(bg(() -> conn().createParkingDirectory("Bench", "", ParkingDirectoryObject.DirectoryAccessLevel.PRIVATE, false)));
		final ParkingDirectoryObject dir = ParkingDirectoryObject.newInstance(conn().getCreatedParkingDirectoryId());
		// The new name is read from the first entry of the directory list, which is the only
		// directory.
		assertTrue(bg(() -> conn().updateParkingDirectory(dir.getDirectoryId(), "Bench 2", "spare parts", ParkingDirectoryObject.DirectoryAccessLevel.SHARED, true)));
		assertEquals("Bench 2", bg(() -> conn().getParkingDirectoryList()).get(0).getDirectoryName());

		// Two products are added: one singly, and one through parallel lists of symbols and
		// amounts given as strings.
		assertTrue(bg(() -> conn().addProductToParkingDirectory("1N4148", 10, dir.getDirectoryId())));
		final ArrayList<String> symbols = new ArrayList<String>(), amounts = new ArrayList<String>();
		symbols.add("BC547B");
		amounts.add("5");
		assertTrue(bg(() -> conn().addProductsToParkingDirectory(symbols, amounts, dir.getDirectoryId())));
		// The first item is set to 40 and then deleted, which leaves one of the two.
		final ParkingProductObject item = bg(() -> conn().getProductListFromParkingDirectory(dir)).get(0);
		assertTrue(bg(() -> conn().updateProductInParkingDirectory(item.getItemId(), 40)));
		assertEquals(40, bg(() -> conn().getProductListFromParkingDirectory(dir)).get(0).getAmount());
		assertTrue(bg(() -> conn().delete(item)));
		assertEquals(1, bg(() -> conn().getProductListFromParkingDirectory(dir)).size());

		// Deleting the directory empties the directory list again.
		assertTrue(bg(() -> conn().delete(dir)));
		assertTrue(bg(() -> conn().getParkingDirectoryList()).isEmpty());
	}
}
