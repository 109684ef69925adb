/*
 * Typed result of a customer-details call: the parser fills the Data field, whose Customer field
 * holds the customer record, and callers reach it through getData().getDetails() after checking
 * isSuccessful.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.CustomerObject;
import eu.lordaren.api.response.object.DataObject;

/**
 * Class containing data and its parsed form from query by "customer.getdetails".
 * Holds data about customer
 *
 */
public class CustomerGetDetails extends ApiResponse {
	private static final long serialVersionUID = 5875881215256522594L;
	
	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------
	
	private Data Data;
	
	// ----------------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------------
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 4486577133220211180L;
		
		/**
		 * Exposed under the name getDetails, not getCustomer; it stays null when the response
		 * carried no Customer value.
		 */
		private CustomerObject Customer;
		
		/**
		 * Get the details
		 * 
		 * @return
		 */
		public CustomerObject getDetails(){
			return this.Customer;
		}
	}
	
	// ----------------------------------------------------------------------------------
	// Getters
	// ----------------------------------------------------------------------------------
	
	public Data getData(){
		// Returns null if the response had no Data, so check it before calling getDetails.
		return this.Data;
	}
}
