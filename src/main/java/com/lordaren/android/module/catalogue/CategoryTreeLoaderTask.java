/*
 * Fetches the category tree in the background and resets the given stack to hold only the root. A
 * loading dialog can be shown on the UI thread from before the fetch until it ends.
 */
package com.lordaren.android.module.catalogue;

import android.os.AsyncTask;

import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.CategoryObject;

import org.holoeverywhere.app.Activity;

public class CategoryTreeLoaderTask extends AsyncTask<Void,Void,CategoryObject> {
	private Activity mContext = null;
	private LoadingIndicator mLoadingDialog = null;
	private CategoryStack mCategoryStack;
	private boolean mShowLoadingDialog;
	
	public CategoryTreeLoaderTask(Activity context, CategoryStack categoryStack) {
		this(context, categoryStack, true);
	}
	
	public CategoryTreeLoaderTask(Activity context, CategoryStack categoryStack, boolean showLoadingDialog) {
		mContext = context;
		mCategoryStack = categoryStack;
		mShowLoadingDialog = showLoadingDialog;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if(mShowLoadingDialog) {
			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
		}
	}
	
	@Override
	protected CategoryObject doInBackground(Void... params) {
		CategoryObject rootCategory = ApiConnector.getInstance(mContext).getCategoryTree();

		// The stack is cleared on the worker thread even when no tree comes back, which leaves it
		// empty.
		mCategoryStack.clear();

		if(rootCategory != null) {
			mCategoryStack.push(rootCategory);
		}
		
		return rootCategory;
	}
	
	@Override
	protected void onPostExecute(CategoryObject result) {
		super.onPostExecute(result);
		
		if(mShowLoadingDialog) {
			// Any exception from dismiss is ignored, and mLoadingDialog then stays set.
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch(Exception e) {
				// cant close
			}
		}
	}
}
