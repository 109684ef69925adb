/*
 * Requests the category tree from the Products/GetCategories action. The response's CategoryTree
 * field is read as a root Category and wrapped in a CategoryTree. Cancelling does nothing, and
 * errors are only printed to standard error.
 */
package com.lordaren.api.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lordaren.api.AbstractJsonRequest;
import com.lordaren.api.data.Category;
import com.lordaren.api.data.CategoryTree;

public abstract class ProductsGetCategories extends AbstractJsonRequest<ProductsGetCategories.Data> {
	
	@Override
	protected String getActionName() {
		return "Products/GetCategories";
	}

	@Override
	protected Class<Data> getResponseClass() {
		return ProductsGetCategories.Data.class;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(Throwable error) {
		error.printStackTrace();
	}

	public static class Data {
		
		private CategoryTree mCategoryTree;

		@JsonCreator 
		public Data(@JsonProperty("CategoryTree") Category root) {
			mCategoryTree = new CategoryTree(root);
		}
		
		public CategoryTree getCategoryTree() {
			return mCategoryTree;
		}
	}
}
