package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.OrderObject;

public class OrderChangeOrderHeader extends ApiResponse {
	private static final long serialVersionUID = -190923858983946097L;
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
		private static final long serialVersionUID = 5530010015675267277L;
		/**
		 * Read from the Order key into the same OrderObject that the other order responses use.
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
