/*
 * Holds the parsed reply to a delivery-time request. The response wraps one nested Data object,
 * whose only content is a list of ProductObject entries.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;

public class ProductsGetDeliveryTime extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * ProductsGetDeliveryTime Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 1L;

		/**
		 * No code here assigns this field, so it stays null until something outside the class
		 * fills it.
		 */
		private ArrayList<ProductObject> ProductList;

		public ArrayList<ProductObject> getProductList() {
			return ProductList;
		}
	}

}
