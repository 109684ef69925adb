package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ParkingProductObject;

import java.util.ArrayList;

public class ParkingGetProducts extends ApiResponse {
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
		 * Holds ParkingProductObject, while the public listing uses a Product subclass of
		 * ProductObject.
		 */
		private ArrayList<ParkingProductObject> ProductList;

		/**
		 * Get the list of parking products
		 * 
		 * @return
		 */
		public ArrayList<ParkingProductObject> getProductList() {
			// Null when ProductList is missing.
			return ProductList;
		}
	}
}
