/*
 * Models a product-parameters reply. The top-level response exposes one Data object holding a
 * language string and a list of the nested Product type. Each Product extends ProductObject with
 * its own list of ParameterObject entries, so parameters are reached through Data, then the
 * product list, then each product.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ParameterObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;

public class ProductsGetParameters extends ApiResponse {

	private static final long serialVersionUID = -4067462108567916614L;

	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * Product class.
	 */
	public static class Product extends ProductObject {

		private static final long serialVersionUID = 7927918168552717375L;

		/**
		 * Parameters are kept per product, not on Data, so each product carries its own list.
		 */
		private ArrayList<ParameterObject> ParameterList;

		public ArrayList<ParameterObject> getParameterList() {
			return ParameterList;
		}

	}

	/**
	 * ProductsGetParameters Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = -4706559173612825259L;

		/**
		 * The language is stored once on Data and covers the whole product list.
		 */
		private String Language;

		private ArrayList<Product> ProductList;

		public ArrayList<Product> getProductList() {
			return ProductList;
		}

		public String getLanguage() {
			return Language;
		}
	}

}
