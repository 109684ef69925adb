/*
 * Checks two screens' rendering. In an order's line list, a recycled row must lose the yellow
 * warning background. On a news page, the item's description must reach its WebView unchanged.
 * lines finds the order's line fragment once the activity has attached it. colour reads a row's
 * background colour, giving 0 when the background is not a plain colour.
 */
package com.lordaren.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.lordaren.android.R;
import com.lordaren.android.WithApiServer;
import com.lordaren.android.module.order.OrderController;
import com.lordaren.android.module.order.OrderItemListFragment;
import com.lordaren.android.module.rss.RssItem;
import com.lordaren.android.module.rss.RssItemController;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.ProductObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Rows and pages as the app's screens fill them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest extends WithApiServer {

	@Test
	public void orderRowRecycledFromAShortLineLosesTheWarningColour() throws Exception {
		String number = newOrders(1); // 1N4148, in stock
		ApiConnector conn = ApiConnector.getInstance(null);
		ProductObject none = bg(() -> conn.getProductData("BZX55C5V1")); // none in stock
		// A second line for the other product gives the list one short line alongside the normal
		// one.
		assertTrue(bg(() -> conn.addToOrder(number, none, 10)));
		OrderController order = Robolectric.buildActivity(OrderController.class, new Intent().putExtra(OrderController.PARAM_ORDER_NUMBER, number)).setup().get();
		// The lines load asynchronously, so the test waits until the fragment exists, has an
		// adapter and holds both lines.
		waitFor(() -> lines(order) != null && lines(order).getListAdapter() != null && lines(order).getListAdapter().getCount() == 2);
		OrderItemListFragment lines = lines(order);
		ListAdapter adapter = lines.getListAdapter();
		// The order of the lines is not fixed, so the short line's position is found by its
		// symbol; 1 - shortLine is then the other row.
		int shortLine = "BZX55C5V1".equals(((OrderLineObject) adapter.getItem(0)).getSymbol()) ? 0 : 1;
		int yellow = order.getResources().getColor(R.color.alert_yellow);

		// The short row is built with no view to reuse and gets the yellow background. Passing
		// that same row back as convertView for the other line checks that the adapter resets the
		// colour instead of keeping it.
		View row = adapter.getView(shortLine, null, lines.getListView());
		assertEquals(yellow, colour(row));
		row = adapter.getView(1 - shortLine, row, lines.getListView());
		assertNotEquals(yellow, colour(row));
	}

	@Test
	public void newsItemWithPercentAndHashReachesItsPageWhole() {
		RssItem item = new RssItem();
		item.setDescription("<p>20% off the #1 seller</p>");
		// The item reaches the activity as its intent extras, through toBundle.
		RssItemController page = Robolectric.buildActivity(RssItemController.class, new Intent().putExtras(item.toBundle())).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.content));
		// as the web view reads it: given with a base as it is, else URL-encoded
		String shown = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : Uri.decode(web.getLastLoadData().data);
		assertEquals(item.getDescription(), shown);
	}

	private static OrderItemListFragment lines(OrderController order) {
		// getFragments can return null before any fragment is attached, so an empty list is
		// iterated in that case.
		for (Fragment f : order.getSupportFragmentManager().getFragments() == null ? java.util.List.<Fragment>of() : order.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderItemListFragment) return (OrderItemListFragment) f;
		}
		return null;
	}

	private static int colour(View row) {
		// Any background other than a ColorDrawable, including none at all, counts as 0.
		return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
	}
}
