/*
 * Models a price reply. The nested Product type adds a list of PriceObject entries to
 * ProductObject. Data holds those products together with a single PriceTypeObject and a currency
 * string, which apply to every product in the list. Callers go from getData() to getProductList()
 * and then to each product's price list.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.PriceObject;
import eu.lordaren.api.response.object.PriceTypeObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;

public class ProductsGetPrices extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Data Data;

	/**
	 * The qualified return type names the same nested Data class that the field holds.
	 */
	public ProductsGetPrices.Data getData() {
		return Data;
	}

	/**
	 * Product class.
	 */
	public static class Product extends ProductObject {

		private static final long serialVersionUID = 1L;

		private ArrayList<PriceObject> PriceList;

		public ArrayList<PriceObject> getPriceList() {
			return PriceList;
		}
	}

	/**
	 * ProductsGetPrices Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 2L;

		private ArrayList<Product> ProductList;

		/**
		 * The price type and currency are stored once here, not per product or per price.
		 */
		private PriceTypeObject PriceType;

		private String Currency;

		public ArrayList<Product> getProductList() {
			return ProductList;
		}

		public PriceTypeObject getPriceType() {
			return PriceType;
		}

		public String getCurrency() {
			return Currency;
		}
	}

}
