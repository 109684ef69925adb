/*
 * Models a combined price-and-stock reply. Each nested Product extends ProductObject with a price
 * list and an integer stock amount. Data groups those products with a price type, a currency and a
 * language, which are shared across the whole list.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.PriceObject;
import eu.lordaren.api.response.object.PriceTypeObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;

public class ProductsGetPricesAndStocks extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Data Data;

	public ProductsGetPricesAndStocks.Data getData() {
		return Data;
	}

	/**
	 * Product class.
	 */
	public static class Product extends ProductObject {

		private static final long serialVersionUID = 1L;

		private ArrayList<PriceObject> PriceList;

		/**
		 * As a primitive int, this reads 0 when no value has been assigned, so a missing amount
		 * looks the same as a stock of zero.
		 */
		private int Amount;

		public ArrayList<PriceObject> getPriceList() {
			return PriceList;
		}

		public int getAmount() {
			return Amount;
		}
	}

	/**
	 * ProductsGetPricesAndStocks Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 2L;

		private ArrayList<Product> ProductList;

		private PriceTypeObject PriceType;

		private String Currency;

		/**
		 * The language is kept next to the currency and applies to all listed products.
		 */
		private String Language;

		public ArrayList<Product> getProductList() {
			return ProductList;
		}

		public PriceTypeObject getPriceType() {
			return PriceType;
		}

		public String getCurrency() {
			return Currency;
		}

		public String getLanguage() {
			return Language;
		}
	}

}
