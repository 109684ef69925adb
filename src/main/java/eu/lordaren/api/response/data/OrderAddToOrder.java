package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;

import java.io.Serializable;

public class OrderAddToOrder extends ApiResponse {
	private static final long serialVersionUID = 1L;
	private Data Data;

	/**
	 * Purpose of this method is to return proper data object.
	 * 
	 * @return
	 */
	public Data getData() {
		return Data;
	}

	public static class Order implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * An int, so a missing OrderItemId reads as 0, not null.
		 */
		private int OrderItemId;
		private String CreditControlStatus;

		/**
		 * Get the orderitem id
		 * 
		 * @return
		 */
		public int getOrderItemId() {
			return OrderItemId;
		}

		/**
		 * Get the credit control status
		 * 
		 * @return
		 */
		public String getCreditControlStatus() {
			return CreditControlStatus;
		}
	}

	public static class Data extends DataObject {
		private static final long serialVersionUID = 1L;
		/**
		 * Uses this file's small Order, not the OrderObject that the other order responses use.
		 */
		private Order Order;

		public Order getOrder() {
			return Order;
		}
	}
}
