package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.OrderObject;

/**
 * Class containing data and its parsed form from query by "order.changeinorder".
 * Holds data about orders and their line items
 *
 */
public class OrderChangeInOrder extends ApiResponse {
	/**
	 * Changing a serialVersionUID stops older serialized instances from being read back.
	 */
	private static final long serialVersionUID = -7289071560204699765L;
	
	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------
	
	private Data Data;

	// ----------------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------------
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = -4929024123416085130L;

		/**
		 * The full OrderObject from the Order key, the same shape as the create and finish
		 * responses.
		 */
		private OrderObject Order;
		
		/**
		 * Get the order object
		 * 
		 * @return
		 */
		public OrderObject getOrder(){
			return this.Order;
		}
	}
	
	// ----------------------------------------------------------------------------------
	// Getters
	// ----------------------------------------------------------------------------------

	public Data getData(){
		// Null when the Data key is absent, so test isSuccessful before use.
		return this.Data;
	}
}
