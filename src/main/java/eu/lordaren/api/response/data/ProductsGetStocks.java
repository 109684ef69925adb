/*
 * Models a stock reply. Data holds a List of products, each extending ProductObject with an
 * integer amount, plus one unit string.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.List;

public class ProductsGetStocks extends ApiResponse {

	private static final long serialVersionUID = -8504140801682072699L;

	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * Product class.
	 */
	public static class Product extends ProductObject {

		private static final long serialVersionUID = 1185665762434592875L;

		/**
		 * As a primitive int, this reads 0 when unset, so no stock and no value cannot be told
		 * apart.
		 */
		private int Amount;

		public int getAmount() {
			return Amount;
		}

	}

	/**
	 * ProductsGetStocks Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 921907952177288418L;

		private List<Product> ProductList;

		/**
		 * One unit string covers every amount in the product list.
		 */
		private String Unit;

		public List<Product> getProductList() {
			return ProductList;
		}

		public String getUnit() {
			return Unit;
		}
	}

}
