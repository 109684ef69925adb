package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.OrderObject;

import java.util.ArrayList;

public class OrderGetOpenOrders extends ApiResponse {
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
		 * Null when the OrderList key is missing, and empty when the response sends an empty
		 * array.
		 */
		private ArrayList<OrderObject> OrderList;
		
		/**
		 * Get the list of orders
		 * @return
		 */
		public ArrayList<OrderObject> getOrderList() {
			return OrderList;
		}
	}
}
