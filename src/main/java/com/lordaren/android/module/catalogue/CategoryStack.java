/*
 * Keeps the path of categories from the root to the one being browsed, and saves it in a Parcel as
 * the root tree plus the chain of category ids. Restoring reads the root, falling back to
 * ApiConnector's tree when none was saved, and rebuilds it with buildTree. It then pushes, level
 * by level, each child whose id matches the next saved id.
 */
package com.lordaren.android.module.catalogue;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordaren.android.util.ApiConnector;
import com.lordaren.util.Stack;

import eu.lordaren.api.response.object.CategoryObject;

import java.util.ArrayList;
import java.util.List;

public class CategoryStack extends Stack<CategoryObject> implements Parcelable {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<CategoryStack> CREATOR = new CategoryStack.Creator();
	
	public CategoryStack(OnStackChangeListener<CategoryObject> listener) {
		super(listener);
	}
	
	@Override
	public OnStackChangeListener<CategoryObject> setOnStackChangeListener(OnStackChangeListener<CategoryObject> listener) {
		OnStackChangeListener<CategoryObject> previousListener = super.setOnStackChangeListener(listener);
		// Setting a listener when none was set before notifies it at once, so it sees the current
		// stack.
		if(previousListener == null){
			super.notifyOnStackChangeListener();
		}
		return previousListener;
	}
	
	private CategoryStack(Parcel in) {
		CategoryObject baseCategory = in.readParcelable(CategoryObject.class.getClassLoader());
		if(baseCategory == null) {
			baseCategory = ApiConnector.getInstance(null).getCategoryTree();
		}
		
		CategoryObject.buildTree(baseCategory);
		
		push(baseCategory);
		
		CategoryObject category = baseCategory;

		ArrayList<String> stack = new ArrayList<String>();
		in.readStringList(stack);
		
		// The first saved id is the root, which is already pushed, so it is skipped.
		if(stack.size() > 0) {
			stack.remove(0);
		}
		
		// Each id is searched only among children of the last match. An id with no match leaves
		// category unchanged, so the next id is searched under the same parent.
		for(String id : stack) {
			List<CategoryObject> categoryChilds = category.getSubTree();

			for(CategoryObject categoryItem : categoryChilds) {
				if(id.equals(categoryItem.getId())) {
					category = categoryItem;
					push(category);
				}
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		CategoryObject baseCategory = null;
		
		if(!isEmpty()) {
			baseCategory = get(0);
		}
		
		out.writeParcelable(baseCategory, flags);
		
		final int size = size();
		final ArrayList<String> stack = new ArrayList<String>(size);
		for(int i = 0; i < size; i++) {
			// Null entries are skipped, so the id list can be shorter than the stack.
			if(get(i) != null) {
				stack.add(get(i).getId());
			}
		}
		out.writeStringList(stack);
	}

	private static final class Creator implements Parcelable.Creator<CategoryStack> {
		@Override
		public CategoryStack createFromParcel(Parcel in) {
			return new CategoryStack(in);
		}

		@Override
		public CategoryStack[] newArray(int size) {
			return new CategoryStack[size];
		}
	}
}
