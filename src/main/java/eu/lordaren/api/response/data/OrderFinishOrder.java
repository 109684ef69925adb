/*
 * Typed result of finishing an order: the parsed Data field wraps a single OrderObject, read
 * through getData().getOrder() once isSuccessful confirms an OK status.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.OrderObject;

/**
 * Class containing data and its parsed form from query by "order.finishorder".
 * Holds data about orders
 *
 */
public class OrderFinishOrder extends ApiResponse {
	private static final long serialVersionUID = -3393770446851140716L;
	
	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------
	
	private Data Data;

	// ----------------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------------
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 7780743485507193996L;
		
		/**
		 * Left null when the response has no Order value, so callers should check before use.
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
		// Null when the response held no Data, so check it before calling getOrder.
		return this.Data;
	}
}
