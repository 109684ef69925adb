/*
 * Parses an order whose TransportManualPrice is true, writes it to a Parcel, rewinds the parcel
 * and reads it back through CREATOR, and checks that the flag survives the round trip. The
 * transport and value prices are filled in as well, so the round trip covers a populated order and
 * not just the flag.
 */
package eu.lordaren.api;

import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import eu.lordaren.api.response.data.OrderGetOrder;
import eu.lordaren.api.response.object.OrderObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderObjectParcelTest {

	@Test
	public void manualTransportPriceSurvivesTheParcel() throws Exception {
		Api.getInstance();
		OrderObject order = Api.getData(OrderGetOrder.class, "{\"Status\":\"OK\",\"Data\":{\"Order\":{\"OrderNumber\":\"50001\",\"TransportNetPrice\":20,"
				+ "\"TransportGrossPrice\":24.6,\"NetValue\":20.71,\"GrossValue\":25.47,\"TransportManualPrice\":true}}}").getData().getOrder();
		Parcel parcel = Parcel.obtain();
		order.writeToParcel(parcel, 0);
		// Rewinding is needed because createFromParcel reads from the current position, which sits
		// at the end after writing.
		parcel.setDataPosition(0);

		assertTrue(OrderObject.CREATOR.createFromParcel(parcel).getTransportManualPrice());
	}
}
