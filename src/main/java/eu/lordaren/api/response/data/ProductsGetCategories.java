package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.CategoryObject;
import eu.lordaren.api.response.object.DataObject;

public class ProductsGetCategories extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * ProductsGetCategories Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 1L;

		private CategoryObject CategoryTree;

		private boolean mTreeReady = false;

		/**
		 * Links every category to its parent on first access.
		 *
		 * @return the root of the category tree
		 */
		public CategoryObject getTree() {
			// Parent links are set on the first call only; later calls return the same root
			// without walking the tree again.
			if (!mTreeReady) {
				CategoryObject.buildTree(CategoryTree);
				mTreeReady = true;
			}

			return CategoryTree;
		}

	}
}
