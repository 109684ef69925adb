/*
 * A delivery method with an id, a name and the payments allowed for it. It can be compared against
 * a bare delivery-id string.
 */
package eu.lordaren.api.response.object;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A fixed delivery id value that can be tested through equals(String).
	 */
	public static final String RECEIVE_THEIR_OWN = "02";

	private String DeliveryId;

	private String DeliveryName;

	private ArrayList<PaymentObject> PaymentList;


	public String getDeliveryId() {
		return DeliveryId;
	}

	public String getDeliveryName() {
		return DeliveryName;
	}

	public ArrayList<PaymentObject> getPaymentList() {
		return PaymentList;
	}

	@Override
	public boolean equals(Object o) {
		// A String is equal when it matches the delivery id. Any other argument falls back to
		// Object identity.
		return o instanceof String ? ((String) o).equals(getDeliveryId()) : super.equals(o);
	}

	@Override
	public String toString() {
		// Returns the delivery name, so a null name prints as null.
		return getDeliveryName();
	}
}
