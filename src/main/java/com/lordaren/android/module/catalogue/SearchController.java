/*
 * Runs a product search inside an action mode and shows the results as a category tree that the
 * user walks through with a stack of categories. onCreate restores the root category and the stack
 * from saved state or from the launch extras, then starts the action mode, whose search view
 * validates the query and starts SearchResultLoaderTask. The task fetches a result tree off the
 * main thread, resets the stack and descends through single-branch categories. Stack changes
 * reported to onStackChange swap in a new adapter for the top category and scroll the current
 * category to the top. Back walks up the stack, and closing the action mode returns the chosen
 * path and finishes.
 */
package com.lordaren.android.module.catalogue;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.module.BaseListController;
import com.lordaren.android.module.product.ProductController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.widget.SearchView;
import com.lordaren.util.Stack;

import eu.lordaren.api.response.object.CategoryObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

/**
 * Acts as the listener of its own category stack and as the callback of the action mode that holds
 * the search field.
 */
public class SearchController extends BaseListController implements Stack.OnStackChangeListener<CategoryObject>, ActionMode.Callback {
	private static final String PARAM_ROOT_CATEGORY = "root-category";
	private static final String PARAM_CATEGORY_STACK = "saved-category-stack";
	/**
	 * A trimmed query is accepted only when its length is from 2 to 40 characters inclusive.
	 */
	private static final int MIN_SEARCH_PHRASE_LENGTH = 2;
	private static final int MAX_SEARCH_PHRASE_LENGTH = 40;

	private static final String TAG = "Controller/Catalogue/Search";

	/**
	 * Root of the catalogue being searched; after unparcelling it is relinked by
	 * CategoryObject.buildTree before use.
	 */
	private CategoryObject mRootCategory;
	/**
	 * Path from the search result root at index 0 to the category now shown at the top; after a
	 * search with no products it holds a single null entry.
	 */
	private CategoryStack mCategoryStack;
	/**
	 * Invisible footer whose height scrollToPosition sets, so that the current category can reach
	 * the top of the list.
	 */
	private View mSpace;

	private SearchView mSearch;

	/**
	 * Last accepted query, handed to every adapter built in onStackChange.
	 */
	private String mSearchQuery;

	public static Bundle extras(CategoryObject root) {
		Bundle extras = new Bundle();
		extras.putParcelable(PARAM_ROOT_CATEGORY, root);
		return extras;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();

		// On a fresh start the intent extras are read with the same keys; they carry only the
		// root, so a stack is restored only after recreation.
		if (null == savedInstanceState) {
			savedInstanceState = getIntent().getExtras();
		}

		if (null != savedInstanceState) {
			mRootCategory = savedInstanceState.getParcelable(PARAM_ROOT_CATEGORY);
			CategoryObject.buildTree(mRootCategory);
			if (savedInstanceState.containsKey(PARAM_CATEGORY_STACK)) {
				mCategoryStack = savedInstanceState.getParcelable(PARAM_CATEGORY_STACK);
				mCategoryStack.setOnStackChangeListener(null);
				// Binds the restored stack to this activity instance so its changes reach
				// onStackChange.
				mCategoryStack.setOnStackChangeListener(this);
			}
		}

		if (null == mCategoryStack) {
			mCategoryStack = new CategoryStack(this);
		}

		// The search view lives in this action mode, and ending the mode finishes the activity in
		// onDestroyActionMode.
		startActionMode(this);

		// Replace the action mode close button icon and label
		int resId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		ViewGroup button = (ViewGroup) findViewById(resId);
		if (null == button) {
			resId = R.id.abs__action_mode_close_button;
			button = (ViewGroup) findViewById(resId);
		}
		if (null != button) {
			// Expects the icon as child 0 and the label as child 1; a missing child leaves the
			// default look.
			try {
				((ImageView) button.getChildAt(0)).setImageResource(R.drawable.ic_action_cancel);
				((TextView) button.getChildAt(1)).setText(R.string.label_cancel);
			} catch (NullPointerException e) {}
		}


		// Dummy list adapter
		setListAdapter(new BaseAdapter() {
			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		});
	}

	@Override
	public void onCustomerDataChange() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detached so that stack changes after destruction no longer call back into this activity.
		mCategoryStack.setOnStackChangeListener(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final ListView list = getListView();
		// Captured before relayout; after the next layout the spacer is resized without scrolling
		// and this row is selected again. The listener removes itself, so it runs once, using the
		// method name that matches the API level.
		final int firstVisiblePosition = list.getFirstVisiblePosition();
		list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				scrollToPosition(true);
				getListView().setSelection(firstVisiblePosition);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setupView() {
		setContentView(R.layout.list);
		ListView list = getListView();
		setEmptyText(R.string.label_empty_search_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ancestor rows pop back to that category, children push onto the stack, and the
				// current category toggles the view between itself and the top of the list.
				Adapter adapter = (Adapter) getListAdapter();
				Adapter.ItemType type = adapter.getItemViewTypeAsEnum(position);
				if (null != type) {
					switch (type) {
						case MAIN_CATEGORY:
						case PARENT_CATEGORY:
							onParentCategoryClick((CategoryObject) adapter.getItem(position));
						break;
						case CHILD_CATEGORY:
							onChildCategoryClick((CategoryObject) adapter.getItem(position));
						break;
						case CURRENT_CATEGORY:
							ListView list = getListView();
							// The current category sits at row size-1 below its ancestors. With
							// stack [root, A, B], offset is 2: if row 0 or 1 is showing the list
							// goes to row 2, otherwise it goes back to row 0.
							int offset = mCategoryStack.size() - 1;
							int pos = 0;
							if (list.getFirstVisiblePosition() < offset) {
								pos = offset;
							}
							list.smoothScrollToPosition(pos);
							list.setSelection(pos);
						break;
						case PRODUCT:
							onProductClick((ProductObject) adapter.getItem(position));
						break;
						default:
						break;
					}
				}
			}
		});
		// Stops an upward fling at the current category, so ancestor rows show only on a slow drag
		// or a tap. With offset 2, a fling moving the first visible row 3→2→1 is halted on
		// reaching 1 and row 2 is selected.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mLastFirstVisibleItem = 0;
			private boolean mCanBeStopped = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
					mCanBeStopped = true;
				} else {
					mCanBeStopped = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (null != mCategoryStack && 0 != mCategoryStack.size()) {
					int offset = mCategoryStack.size() - 1;
					if (mCanBeStopped && firstVisibleItem == offset - 1) {
						if (mLastFirstVisibleItem > firstVisibleItem) {
							long now = SystemClock.uptimeMillis();
							// Cancel scrolling by dispatching down and up events
							MotionEvent down = MotionEvent.obtain(10, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
							MotionEvent up = MotionEvent.obtain(10, now, MotionEvent.ACTION_UP, 0, 0, 0);
							view.dispatchTouchEvent(down);
							view.dispatchTouchEvent(up);
							down.recycle();
							up.recycle();
							// Set normal position
							view.setSelection(offset);
							mCanBeStopped = false;
						}
					}
					mLastFirstVisibleItem = firstVisibleItem;
				}
			}
		});

		// A zero-height, hidden footer that cannot be selected until scrollToPosition sizes it.
		mSpace = new View(mContext);
		mSpace.setVisibility(View.GONE);
		mSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		list.addFooterView(mSpace, null, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PARAM_ROOT_CATEGORY, mRootCategory);
		outState.putParcelable(PARAM_CATEGORY_STACK, mCategoryStack);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Back is taken on key-up and consumed here so it walks the category stack; every other
		// key event, back key-down included, goes to the default dispatch.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
			onBackPressed();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// With a parent present, returns to the entry at size-2, e.g. A for [root, A, B]; at the
		// root it falls through to the default back handling.
		int size = mCategoryStack.size();
		if (size > 1) {
			CategoryObject category = mCategoryStack.get(size - 2);
			onParentCategoryClick(category);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mSearch = new SearchView(mActionBar.getThemedContext());
		mSearch.setOnSubmitListener(new SearchView.OnSubmitListener() {
			@Override
			public void onSubmitSearch(String query) {
				// Input is trimmed before the length check, so "a " counts as one character and
				// shows the error dialog.
				query = query.trim();
				Utils.hideSoftKeyboard(mContext);

				if (null == query || query.length() < MIN_SEARCH_PHRASE_LENGTH || query.length() > MAX_SEARCH_PHRASE_LENGTH) {
					OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
					errorMsg.setTitle(R.string.error_search_header);
					errorMsg.setMessage(R.string.error_search_min_chars);
					errorMsg.show();
				} else {
					mSearchQuery = query;
					SearchResultLoaderTask task = new SearchResultLoaderTask();
					task.execute(query);
				}
			}
		});
		// An untitled item whose action view is the search field.
		MenuItem item = menu.add(null);
		item.setActionView(mSearch);
		Utils.showSoftKeyboard(mContext, mSearch);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Reports the ids of the stack entries from index 1 upward, skipping the result root.
		// [root, A, B] gives [A, B], and a stack holding only its root gives RESULT_OK with an
		// empty list. The listener is removed first so that no adapter rebuild happens while
		// finishing.
		Intent data = new Intent();
		ArrayList<String> navigateTo = new ArrayList<String>(mCategoryStack.size());
		mCategoryStack.setOnStackChangeListener(null);
		if (null != mCategoryStack && mCategoryStack.size() > 0) {
			for (int i = 1; i < mCategoryStack.size(); ++i) {
				CategoryObject category = mCategoryStack.get(i);
				navigateTo.add(category.getId());
			}
			data.putExtra("navigate-to", navigateTo);
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	protected void onParentCategoryClick(CategoryObject category) {
		// Pops with the listener detached so the intermediate pops do not rebuild the list. The
		// clicked category is popped and pushed back, e.g. clicking A in [root, A, B] leaves
		// [root, A]. If it is not on the stack, everything is popped and the bottom entry is
		// pushed back.
		Stack.OnStackChangeListener<CategoryObject> listener = mCategoryStack.setOnStackChangeListener(null);
		CategoryObject popedCategory = mCategoryStack.pop();
		while (mCategoryStack.size() > 0 && !category.equals(popedCategory)) {
			popedCategory = mCategoryStack.pop();
		}
		mCategoryStack.push(popedCategory);
		mCategoryStack.setOnStackChangeListener(listener);
	}

	protected void onChildCategoryClick(CategoryObject category) {
		mCategoryStack.push(category);
	}

	protected void onProductClick(ProductObject product) {
		Intent intent = new Intent(mContext, ProductController.class);
		intent.putExtras(ProductController.fromCatalogue(product));
		startActivity(intent);
	}

	@Override
	public void onStackChange(Stack<CategoryObject> stack) {
		if (stack.size() > 0) {
			// The observer resizes the spacer on data changes without moving the scroll, while the
			// call below also selects the current category.
			Adapter adapter = Adapter.createFrom(mContext, stack.peek(), mSearchQuery);
			adapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					super.onChanged();
					scrollToPosition(true);
				}
			});
			setListAdapter(adapter);
		}
		scrollToPosition();
	}

	private boolean scrollToPosition() {
		return scrollToPosition(false);
	}

	/**
	 * Acts only when the current category has ancestor rows. It measures rows from the current one
	 * down until they exceed the list height and pads the footer with the shortfall. With height
	 * 800, divider 2 and three 100-pixel rows: -2 + 3×102 = 304, giving a 496-pixel spacer. It
	 * returns true when it adjusted the list.
	 */
	private boolean scrollToPosition(boolean keepScrollPosition) {
		boolean scrolledToPosition = false;
		int offset = mCategoryStack.size() - 1;
		if (offset > 0) {
			ListView list = getListView();
			ViewGroup.LayoutParams params = mSpace.getLayoutParams();
			params.height = 0;
			mSpace.setLayoutParams(params);
			mSpace.setVisibility(View.VISIBLE);
			ListAdapter adapter = getListAdapter();
			int maxHeight = list.getHeight();
			int dividerHeight = list.getDividerHeight();
			int listHeight = 0;
			// N rows have N-1 dividers, so one divider is taken off in advance when more than the
			// current row follows.
			if (adapter.getCount() > offset + 1) {
				listHeight -= dividerHeight;
			}
			View view = null;
			for (int i = offset; i < adapter.getCount(); ++i) {
				view = adapter.getView(i, view, list);
				view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				listHeight += view.getMeasuredHeight() + dividerHeight;
				if (listHeight > maxHeight) {
					break;
				}
			}
			// Pad the footer so the current category can be scrolled to the top
			if (listHeight < maxHeight) {
				params = mSpace.getLayoutParams();
				params.height = maxHeight - listHeight;
				mSpace.setLayoutParams(params);
				mSpace.setVisibility(View.VISIBLE);
			} else {
				params = mSpace.getLayoutParams();
				params.height = 0;
				mSpace.setLayoutParams(params);
				mSpace.setVisibility(View.GONE);
			}
			if (!keepScrollPosition) {
				list.setSelection(offset);
			}
			scrolledToPosition = true;
		}
		return scrolledToPosition;
	}

	/**
	 * Shows a loading indicator while the result tree for the query under the root category is
	 * fetched off the main thread.
	 */
	private class SearchResultLoaderTask extends AsyncTask<String, Void, CategoryObject> {
		private static final String TAG = "SearchResultLoaderTask";

		private LoadingIndicator mLoadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
		}

		@Override
		protected CategoryObject doInBackground(String ... input) {
			return ApiConnector.getInstance(mContext).getSearchResultTree(mRootCategory, input[0]);
		}

		// Descends while exactly one subcategory contains products
		private void goDeeper() {
			// Counts the subcategories holding products and pushes the one found only when it is
			// the sole one, then repeats from there. Subcategories X(5) and Y(0) push X; if X has
			// P(2) and Q(3), it stops.
			CategoryObject category = mCategoryStack.peek();
			ArrayList<CategoryObject> subCategoryList = category.getSubTree();
			if (subCategoryList.size() > 0) {
				CategoryObject openSubCategory = null;
				int dispersion = 0;
				for (CategoryObject subCategory : subCategoryList) {
					if (subCategory.getProductCount() > 0) {
						openSubCategory = subCategory;
						dispersion += 1;
					}
				}
				if (1 == dispersion) {
					mCategoryStack.push(openSubCategory);
					goDeeper();
				}
			}
		}

		@Override
		protected void onPostExecute(CategoryObject result) {
			super.onPostExecute(result);
			// A null result leaves the stack as it was. Otherwise the stack is rebuilt, or set to
			// a single null entry when nothing was found.
			if (null != result) {
				mCategoryStack.clear();
				int amount = result.getFoundProducts();
				if (amount > 0) {
					mCategoryStack.push(result);
					goDeeper();
				} else {
					mCategoryStack.push(null);
				}
			}
			// Any failure while dismissing the indicator is swallowed so it does not break the
			// result delivery.
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {}
		}
	}
}
