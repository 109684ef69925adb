package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.OrderObject;

public class OrderGetOrder extends ApiResponse {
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
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 1L;
		/**
		 * A single order under the Order key, unlike the list in OrderGetOpenOrders.
		 */
		private OrderObject Order;

		/**
		 * Get the order
		 * @return
		 */
		public OrderObject getOrder() {
			return Order;
		}
	}
}
