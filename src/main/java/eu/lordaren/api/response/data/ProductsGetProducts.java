/*
 * Models a plain product-list reply. Data pairs a List of the nested Product type with a language
 * string.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.List;

public class ProductsGetProducts extends ApiResponse {

	private static final long serialVersionUID = 1451495881234398953L;
	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * Adds no members to ProductObject but gives this reply its own element type.
	 */
	public static class Product extends ProductObject {
		private static final long serialVersionUID = -3956121792549777105L;

	}

	public static class Data extends DataObject {
		private static final long serialVersionUID = 9041257771308728967L;

		private List<Product> ProductList;

		/**
		 * The language is held once for the whole product list.
		 */
		private String Language;

		public List<Product> getProductList() {
			return ProductList;
		}

		public String getLanguage() {
			return Language;
		}
	}

}
