/*
 * Exercises the product screen and the screens it opens, each built from an intent that carries
 * the product and its rows. The delivery and parameter helpers build rows by writing fields into a
 * Parcel in the order the objects' CREATORs read them, then rewinding it. text reads a view's text
 * as a string, and date formats a day the way the app shows dates, so expected strings match the
 * screen exactly. The attachments test serves its documents from a local HTTP server.
 */
package com.lordaren.android.module.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordaren.android.R;
import com.lordaren.android.WithApiServer;
import com.lordaren.android.module.order.LastOrder;
import com.lordaren.android.module.order.PickOrderController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Order;
import com.lordaren.util.Format;
import com.sun.net.httpserver.HttpServer;

import eu.lordaren.api.response.object.DeliveryTimeObject;
import eu.lordaren.api.response.object.FileObject;
import eu.lordaren.api.response.object.ParameterObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;
import eu.lordaren.api.response.object.ProductObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product screen and its parts: loading by symbol, the active-order button, delivery times, parameters and documents. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest extends WithApiServer {

	@Test
	public void productOpenedBySymbolLoadsWithoutBlockingAndHidesDetailsNotOffered() {
		// The extras carry only the symbol, so the product data arrives after setup; the test
		// waits for the symbol to appear on screen.
		ProductController c = Robolectric.buildActivity(ProductController.class, new Intent().putExtras(ProductController.from("BS170"))).setup().get();
		waitFor(() -> "BS170".equals(text(c.findViewById(R.id.product_symbol))));
		// A product that offers no extended details keeps that section hidden.
		assertEquals(View.GONE, c.findViewById(R.id.extended_info).getVisibility());
	}

	@Test
	public void activeOrderButtonChecksTheQuantityFirst() throws Exception {
		String order = newOrders(1);
		ApiConnector conn = ApiConnector.getInstance(null);
		ProductObject bc547 = bg(() -> conn.getProductData("BC547B"));
		assertTrue(bg(() -> conn.createParkingDirectory("Bench", "", ParkingDirectoryObject.DirectoryAccessLevel.PRIVATE, false)));
		// The new list is the only one, so it sits at index 0.
		ParkingDirectoryObject dir = bg(conn::getParkingDirectoryList).get(0);
		assertTrue(bg(() -> conn.addProductToParkingDirectory("BC547B", 10, dir.getDirectoryId())));
		// The same checks run for a screen opened from the catalogue and one opened from a parking
		// list entry.
		for (Intent intent : List.of(new Intent().putExtras(ProductController.fromCatalogue(bc547)),
				new Intent().putExtras(ProductController.fromParking(bg(() -> conn.getProductListFromParkingDirectory(dir)).get(0))))) {
			ProductController c = Robolectric.buildActivity(ProductController.class, intent).setup().get();
			// The two layouts give the quantity field different ids, so whichever one exists is
			// used.
			TextView quantity = (TextView) c.findViewById(c.findViewById(R.id.amount) != null ? R.id.amount : R.id.quantity);
			View activeOrder = c.findViewById(R.id.current_order_number);
			waitFor(() -> text(activeOrder).contains(order));
			for (String wrong : new String[] { "", "7" }) { // empty; not a multiple of 5
				quantity.setText(wrong);
				activeOrder.performClick();
				// A refused quantity starts no activity; the wrong value is the assertion's
				// message, so a failure names it.
				assertNull(wrong, shadowOf(c).getNextStartedActivity());
			}
			// 10 is a multiple of 5, so the button opens PickOrderController.
			quantity.setText("10");
			activeOrder.performClick();
			assertEquals(PickOrderController.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void deliveryRowsWithoutAKnownWeekShowTheTimeUnknown() throws Exception {
		ProductObject product = bg(() -> ApiConnector.getInstance(null).getProductData("BC547B"));
		// Three rows: a known week, a status of waiting for vendor confirmation, and the week
		// status with an empty week.
		ArrayList<DeliveryTimeObject> rows = new ArrayList<DeliveryTimeObject>(List.of(delivery(10, "DS_DATE_AS_WEEK", "2"),
				delivery(20, "DS_WAITING_FOR_CONFIRMATION_FROM_VENDOR", "3"), delivery(30, "DS_DATE_AS_WEEK", "")));
		ProductDeliveryTimeCheckController c = Robolectric.buildActivity(ProductDeliveryTimeCheckController.class, new Intent()
				.putExtra(ProductDeliveryTimeCheckController.PARAM_PRODUCT, (Parcelable) product)
				.putParcelableArrayListExtra(ProductDeliveryTimeCheckController.PARAM_DELIVERY_TIME_LIST, rows)).setup().get();
		BaseAdapter adapter = (BaseAdapter) c.getListAdapter();
		String unknown = c.getString(R.string.product_delivery_time_unknown);
		View row = adapter.getView(0, null, c.getListView());
		// Row 0's view is passed back in for row 1, so the adapter must overwrite the time text of
		// a reused view instead of keeping row 0's week.
		assertEquals(unknown, text(adapter.getView(1, row, c.getListView()).findViewById(R.id.delivery_time))); // the row's view reused
		// An empty week under the week status still shows as unknown.
		assertEquals(unknown, text(adapter.getView(2, null, c.getListView()).findViewById(R.id.delivery_time)));
	}

	/** The stand-in gives the week now + the product's lead time (4 weeks for BC547B): the week of its own year and days, also across the new year. */
	@Test
	public void orderedWeekShowsItsYearAndDays() throws Exception {
		ApiConnector conn = login();
		ProductObject product = bg(() -> conn.getProductData("BC547B"));
		assertTrue(bg(() -> conn.createNewOrder(product, 5000))); // 3500 in stock, the rest ordered
		// The week number comes from the day four weeks ahead and the year from that week's
		// Monday; for an early January day whose week began in late December, the December year is
		// the one expected.
		LocalDate day = LocalDate.now().plusWeeks(4), monday = day.with(DayOfWeek.MONDAY);
		String week = RuntimeEnvironment.getApplication().getString(R.string.product_delivery_as_week, day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), monday.getYear());
		// The days run from the Monday to the Sunday six days later, each formatted by date.
		String days = date(monday) + " - " + date(monday.plusDays(6));

		ArrayList<DeliveryTimeObject> rows = bg(() -> conn.getProductDeliveryTime("BC547B", 5000));
		ProductDeliveryTimeCheckController check = Robolectric.buildActivity(ProductDeliveryTimeCheckController.class, new Intent()
				.putExtra(ProductDeliveryTimeCheckController.PARAM_PRODUCT, (Parcelable) product)
				.putParcelableArrayListExtra(ProductDeliveryTimeCheckController.PARAM_DELIVERY_TIME_LIST, rows)).setup().get();
		// The second row carries the ordered week and its days.
		View row = ((BaseAdapter) check.getListAdapter()).getView(1, null, check.getListView());
		assertEquals(week, text(row.findViewById(R.id.delivery_time)));
		assertEquals(days, text(row.findViewById(R.id.delivery_annotation)));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The connector is bound to the host activity before Order.from reads the first line of
		// the last order.
		ApiConnector.getInstance(host);
		Intent intent = new Intent().putExtras(ProductController.fromOrder(Order.from(host, LastOrder.getOrderNumber()).getOrderObject().getOrderLineList().get(0)));
		ProductController c = Robolectric.buildActivity(ProductController.class, intent).setup().get();
		waitFor(() -> c.findViewById(R.id.delivery_plan) != null);
		// The product's delivery plan shows the same week and days, each followed by a line break.
		assertTrue(text(c.findViewById(R.id.delivery_plan)).contains(week + "\n" + days + "\n"));
	}

	@Test
	public void parametersKeepTheirLinesAndSuperscripts() throws Exception {
		ProductObject product = bg(() -> ApiConnector.getInstance(null).getProductData("BC547B"));
		// Two values under the same parameter id and name; the second holds HTML superscript
		// markup.
		ArrayList<ParameterObject> parameters = new ArrayList<ParameterObject>(List.of(parameter(3, "Current", "0.1A"), parameter(3, "Current", "10<sup>-3</sup> A")));
		ProductParametersController c = Robolectric.buildActivity(ProductParametersController.class, new Intent()
				.putExtra(ProductParametersController.PARAM_PRODUCT, (Parcelable) product)
				.putParcelableArrayListExtra(ProductParametersController.PARAM_PRODUCT_PARAMETERS, parameters)).setup().get();
		CharSequence value = ((TextView) ((BaseAdapter) c.getListAdapter()).getView(0, null, c.getListView()).findViewById(R.id.text_1line)).getText();
		// Both values join into one text, each on its own line behind a bullet, with the sup tags
		// gone from the text.
		assertEquals("\u2022 0.1A\n\u2022 10-3 A", value.toString());
		// The superscript survives as exactly one SuperscriptSpan.
		assertEquals(1, ((Spanned) value).getSpans(0, value.length(), SuperscriptSpan.class).length);
	}

	@Test
	public void documentOpensWhenDownloadedAndAFailedOneIsReported() throws Exception {
		byte[] pdf = "%PDF-1.1\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer docs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		docs.createContext("/", x -> {
			// Only the DTE path exists; any other path gets 404, and -1 sends no body.
			boolean found = x.getRequestURI().getPath().equals("/chunked-DTE.pdf");
			x.sendResponseHeaders(found ? 200 : 404, found ? 0 : -1); // 0: chunked, no length
			if (found) x.getResponseBody().write(pdf);
			x.close();
		});
		docs.start();
		try {
			String host = "http://127.0.0.1:" + docs.getAddress().getPort();
			// Parsed from JSON: no photos, one document that downloads and one that is missing.
			FileObject files = new Gson().fromJson("{\"PhotoList\":[],\"DocumentList\":[{\"DocumentType\":\"DTE\",\"DocumentUrl\":\"" + host + "/chunked-DTE.pdf\"},"
					+ "{\"DocumentType\":\"INS\",\"DocumentUrl\":\"" + host + "/missing-INS.pdf\"}]}", FileObject.class);
			ProductObject product = bg(() -> ApiConnector.getInstance(null).getProductData("BC547B"));
			ProductAttachmentsController c = Robolectric.buildActivity(ProductAttachmentsController.class, new Intent()
					.putExtra(ProductAttachmentsController.PARAM_PRODUCT, (Parcelable) product)
					.putExtra(ProductAttachmentsController.PARAM_PRODUCT_ATTACHMENTS, files)).setup().get();

			c.getListView().performItemClick(null, 0, 0);
			// The download finishes later; peek leaves the intent queued for
			// getNextStartedActivity to take.
			waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
			Intent view = shadowOf(c).getNextStartedActivity();
			assertEquals("application/pdf", view.getType());
			// The saved file must hold exactly the served bytes, so the chunked body, sent with no
			// length, was read to its end.
			assertEquals(new String(pdf, StandardCharsets.US_ASCII), new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.US_ASCII));

			c.getListView().performItemClick(null, 1, 0);
			// The missing document is reported by a toast and opens nothing.
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertNull(shadowOf(c).getNextStartedActivity());

			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no PDF reader, no store
			// With activity checks on, a view intent that no activity resolves is not started, so
			// the screen offers an install in a dialog instead.
			c.getListView().performItemClick(null, 0, 0);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog noReader = (AlertDialog) ShadowDialog.getLatestDialog();
			noReader.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Install
			shadowOf(Looper.getMainLooper()).idle();
			// Tapping Install must close the dialog even though no store can take the intent.
			assertFalse(noReader.isShowing());
		} finally {
			docs.stop(0);
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String date(LocalDate day) {
		// Turns the start of the day in the default zone into the Date that Format.formatDate
		// takes, and asks for the date only.
		return Format.formatDate(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()), Format.DateTime.ONLY_DATE);
	}

	private static DeliveryTimeObject delivery(int amount, String status, String week) {
		// Writes amount, status and week in the order DeliveryTimeObject's CREATOR reads them;
		// without rewinding to 0 the read would start after the data.
		Parcel p = Parcel.obtain();
		p.writeInt(amount);
		p.writeString(status);
		p.writeString(week);
		p.setDataPosition(0);
		return DeliveryTimeObject.CREATOR.createFromParcel(p);
	}

	private static ParameterObject parameter(int id, String name, String value) {
		// Writes id, name, value and the value's hashCode in the order ParameterObject's CREATOR
		// reads them, then rewinds before the read.
		Parcel p = Parcel.obtain();
		p.writeInt(id);
		p.writeString(name);
		p.writeString(value);
		p.writeInt(value.hashCode());
		p.setDataPosition(0);
		return ParameterObject.CREATOR.createFromParcel(p);
	}
}
