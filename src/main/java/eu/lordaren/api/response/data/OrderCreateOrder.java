package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.OrderObject;

public class OrderCreateOrder extends ApiResponse {
	private static final long serialVersionUID = 8983060721495356982L;
	private Data Data;

	/**
	 * Purpose of this method is to return proper data object.
	 * 
	 * @return
	 */
	public Data getData() {
		return Data;
	}

	public static class Data extends DataObject {
		private static final long serialVersionUID = 3903873224281272360L;
		/**
		 * The created order arrives under Data, then Order, and is null if either key is missing.
		 */
		private OrderObject Order;

		/**
		 * Get the order object
		 * 
		 * @return
		 */
		public OrderObject getOrder() {
			return Order;
		}
	}
}
