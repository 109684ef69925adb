/*
 * Models a product-search reply. Data holds one page of ProductObject results, the total match
 * count, the page number, and a map of per-category counts.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsSearch extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * ProductsSearch Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 1L;

		private ArrayList<ProductObject> ProductList;

		private int Amount;

		/**
		 * Together with Amount, this page number places the current product list within the full
		 * result set.
		 */
		private int PageNumber;

		/**
		 * The String-to-Integer map has the shape that CategoryObject.mapSearchResults reads. That
		 * method looks each category up by id and gives 0 to any category with no key.
		 */
		private HashMap<String, Integer> CategoryList;


		public ArrayList<ProductObject> getProductList() {
			return ProductList;
		}

		/**
		 * Returns a number of products found.
		 *
		 * @return int
		 */
		public int getAmount() {
			return Amount;
		}

		public int getPageNumber() {
			return PageNumber;
		}

		public HashMap<String, Integer> getCategoryList() {
			return CategoryList;
		}

	}
}
