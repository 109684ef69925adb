/*
 * Models a reply that attaches file data to products. Data lists the nested Product type, and each
 * product points to the nested File type, which extends FileObject without adding anything.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.FileObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.List;

public class ProductsGetProductsFiles extends ApiResponse {
	private static final long serialVersionUID = -2285999884534601019L;
	private Data Data;

	public Data getData() {
		return Data;
	}

	public static class Product extends ProductObject {
		private static final long serialVersionUID = -7594756630112258472L;
		/**
		 * The field holds a single File object, not a collection, despite its plural name.
		 */
		private File Files;

		public File getFiles() {
			return Files;
		}
	}

	/**
	 * An empty subclass that gives this reply its own file type.
	 */
	public static class File extends FileObject {
		private static final long serialVersionUID = 5729760398350628322L;

	}

	public static class Data extends DataObject {

		private static final long serialVersionUID = 3074881605993313982L;

		private List<Product> ProductList;

		public List<Product> getProductList() {
			return ProductList;
		}
	}

}
