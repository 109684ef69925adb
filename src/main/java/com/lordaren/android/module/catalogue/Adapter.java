/*
 * Builds the catalogue list for one category by stacking sub-adapters into one merged list: the
 * top-level ancestor, the ancestors below it, the current category, then either its child
 * categories or a paged product list. The merged adapter maps a global position to the sub-adapter
 * that owns it to report view types. The product adapter keeps a null placeholder as its last
 * item. Drawing that row starts a background search for the next page; the finished task inserts
 * results before the placeholder, or removes it once a page comes back empty.
 */
package com.lordaren.android.module.catalogue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordaren.android.R;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.AsyncTask;
import com.lordaren.android.view.CategoryListItemView;
import com.lordaren.android.view.ChildCategoryListItemView;
import com.lordaren.android.view.CurrentCategoryListItemView;
import com.lordaren.android.view.MainCategoryListItemView;
import com.lordaren.android.view.ParentCategoryListItemView;
import com.lordaren.android.view.ProductListItemView;
import com.lordaren.android.widget.MergeListAdapter;

import eu.lordaren.api.request.ApiRequestParams;
import eu.lordaren.api.response.data.ProductsSearch;
import eu.lordaren.api.response.object.CategoryObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class Adapter extends MergeListAdapter<Adapter.CatalogueBaseAdapter<?>>{
	
	/**
	 * Each number is the Android view type, so numbers must stay distinct and below
	 * getViewTypeCount, which returns the count of values, six.
	 */
	public enum ItemType {
		MAIN_CATEGORY(0),
		PARENT_CATEGORY(1),
		CURRENT_CATEGORY(2),
		CHILD_CATEGORY(3),
		PRODUCT(4),
		PRODUCT_LOADER(5);

		private final int mItemViewType;

		ItemType(int itemViewType) {
			mItemViewType = itemViewType;
		}

		public int asInt() {
			return mItemViewType;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItemViewTypeAsEnum(position).asInt();
	}
	
	/**
	 * Walks sub-adapters in order, subtracting each count until the position falls inside one.
	 * With counts 1, 2, 5, position 4 becomes 3, then 1 in the third adapter. Returns null past
	 * the end.
	 */
	public ItemType getItemViewTypeAsEnum(int position) {
		ItemType itemViewTypeAsEnum = null;
		for(CatalogueBaseAdapter<?> adapter : this.mAdapters) {
			int count = adapter.getCount();
			if(count > position) {
				itemViewTypeAsEnum = adapter.getItemViewTypeAsEnum(position);
				break;
			}
			position -= count;
		}
		
		return itemViewTypeAsEnum;
	}
	
	public static Adapter createFrom(Activity context, CategoryObject category) {
		return createFrom(context, category, null);
	}

	/**
	 * A null category yields an empty adapter; a non-null filter reorders child categories and is
	 * passed to the product search.
	 */
	public static Adapter createFrom(Activity context, CategoryObject category, String filter) {
		Adapter adapter = new Adapter();

		if (category != null) {
			if (category.getParentCategory() != null) {
				CategoryAdapter mainCategoryAdapter = new CategoryAdapter(context, ItemType.MAIN_CATEGORY);
				CategoryObject mainCategory = category.getParentCategory();
				// Climbs to the first ancestor of depth zero or less. If the chain ends in null
				// first, null is added as the main item.
				while(mainCategory != null && mainCategory.getDepth() > 0) {
					mainCategory = mainCategory.getParentCategory();
				}
				mainCategoryAdapter.add(mainCategory);
				adapter.addAdapter(mainCategoryAdapter);
			}
			
			// Collects ancestors above depth zero, nearest first, then reverses them to read top
			// down. For a depth-3 category the list is depth 1 then depth 2; depth 0 is already
			// the main row.
			if (category.getParentCategory() != null) {
				ArrayList<CategoryObject> categories = new ArrayList<CategoryObject>();
				CategoryObject parentCategory = category.getParentCategory();
				while(parentCategory != null && parentCategory.getDepth() > 0) {
					categories.add(parentCategory);
					parentCategory = parentCategory.getParentCategory();
				}
				Collections.reverse(categories);

				CategoryAdapter parentCategoryAdapter = new CategoryAdapter(context, ItemType.PARENT_CATEGORY);
				parentCategoryAdapter.addAll(categories);
				adapter.addAdapter(parentCategoryAdapter);
			}

			// A depth-zero category gets no current row.
			if (category.getDepth() > 0) {
				CategoryAdapter currentCategoryAdapter = new CategoryAdapter(context, ItemType.CURRENT_CATEGORY);
				currentCategoryAdapter.add(category);
				adapter.addAdapter(currentCategoryAdapter);
			}

			// A category with children lists them; a leaf gets a product list instead.
			if (category.getSubTree().size() > 0) {
				CategoryAdapter categoryAdapter = new CategoryAdapter(context, ItemType.CHILD_CATEGORY);
				
				ArrayList<CategoryObject> subCategoryList = category.getSubTree();
				
				if(filter != null) {
					
					// Sorts the list getSubTree returned by found product count, highest first.
					// For counts 3 and 7, signum(7 - 3) = 1, so the 7 comes first.
					Collections.sort(subCategoryList, new Comparator<CategoryObject>() {
						@Override
						public int compare(CategoryObject categoryA,
								CategoryObject categoryB) {
							return Integer.signum(foundProducts(categoryB) - foundProducts(categoryA));
						}
						
						private int foundProducts(CategoryObject category) {
							return category.getFoundProducts();
						}
					});
				}
				
				categoryAdapter.addAll(subCategoryList);
				adapter.addAdapter(categoryAdapter);
			} else {
				ProductAdapter productAdapter = new ProductAdapter(context, category, filter);
				adapter.addAdapter(productAdapter);
			}
		}

		return adapter;
	}
	
	
	public static class CategoryAdapter extends CatalogueBaseAdapter<CategoryObject> {
		
		private Context mContext = null;
		
		public CategoryAdapter(Context context, ItemType type) {
			super(type);
			this.mContext = context;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Categories without products are shown but cannot be selected.
			return getItem(position).getProductCount()>0;
		}
		
		@Override
		public String toString() {
			return "CategoryAdapter( " + mType + ", size=" + getCount() + " )";
		}

		@Override
		public long getItemId(int position) {
			// getId is a string parsed as a decimal long; a non-numeric id throws
			// NumberFormatException.
			return Long.valueOf(getItem(position).getId());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			if(convertView == null) {
				// A type is chosen only when a new view is built; CHILD_CATEGORY takes the default
				// branch.
				switch(getItemViewTypeAsEnum(position)) {
				case MAIN_CATEGORY:
					convertView = new MainCategoryListItemView(mContext);
					break;
				case PARENT_CATEGORY:
					convertView = new ParentCategoryListItemView(mContext);
					break;
				case CURRENT_CATEGORY:
					convertView = new CurrentCategoryListItemView(mContext);
					break;
				default:
					convertView = new ChildCategoryListItemView(mContext);
					break;
				}
			}
			
			CategoryListItemView categoryListItem = (CategoryListItemView) convertView;
			categoryListItem.attachDataToView(getItem(position));

			return convertView;
		}

	}
	
	public static class ProductAdapter extends CatalogueBaseAdapter<ProductObject> {

		/**
		 * Sent as SearchLimit and also used to estimate the loaded count in the loader text.
		 */
		private final static int FETCH_LIMIT = 25;
		
		private Activity mContext = null;
		private CategoryObject mCategory = null;
		private String mSearch = null;

		/**
		 * mHasLoader is true while the trailing null placeholder is in mItems. mCurrentPage and
		 * mAmount come from the last response; mPage counts pages requested.
		 */
		private boolean mHasLoader = false;
		private View mLoader = null;
		private int mCurrentPage = 0, mAmount = 0, mPage = 0;
		private FetchProductsTask mLoading;
		
		public ProductAdapter(Activity context, CategoryObject category, String search) {
			super(ItemType.PRODUCT);
			this.mContext = context;
			this.mCategory = category;
			this.mSearch = search;

			this.mHasLoader = true;
			// The null item is the loader row. While mHasLoader is true it stays last, and each
			// page is inserted before it.
			add(null);
		}

		@Override
		public String toString() {
			return "ProductAdapter( size=" + getCount() + ", hasLoader=" + mHasLoader + " )";
		}

		@Override
		public long getItemId(int position) {
			// Products have no id here, so the position is used.
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Product rows and the loader row.
			return 2;
		}
		
		/*
		 * 4=Product
		 * 5=Loader
		 */
		@Override
		public int getItemViewType(int position) {
			return getItemViewTypeAsEnum(position).asInt();
		}
		
		@Override
		public ItemType getItemViewTypeAsEnum(int position) {
			// A null item counts as the loader only while mHasLoader is true.
			ItemType type = ItemType.PRODUCT;
			if (this.mHasLoader && getItem(position) == null) {
				type = ItemType.PRODUCT_LOADER;
			}
			return type;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return ItemType.PRODUCT == getItemViewTypeAsEnum(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemType type = getItemViewTypeAsEnum(position);
			
			// A recycled loader view cannot show a product, so it is dropped and a product view is
			// built.
			if (convertView != null) {
				if (type.equals(ItemType.PRODUCT) && !(convertView instanceof ProductListItemView)) {
					convertView = null;
				}
			}
			
			if(convertView == null) {
				switch(type) {
				case PRODUCT_LOADER:
					// Kept in mLoader so the progress text can be set below.
					this.mLoader = LayoutInflater.from(this.mContext).inflate(R.layout.listitem_loading_products, parent, false);
					convertView = this.mLoader;
					break;
				default:
					convertView = new ProductListItemView(this.mContext);
					break;
				}
			}
			
			if(ItemType.PRODUCT == getItemViewTypeAsEnum(position)) {
				ProductListItemView productListItem = (ProductListItemView) convertView;
				productListItem.attachDataToView(getItem(position));				
			} else {
				if (this.mLoader != null
						&& this.mAmount > 0) {
					TextView info = (TextView) this.mLoader.findViewById(R.id.listitem_loading_text);
					// The loaded count is page times FETCH_LIMIT, capped at the total. Page 3 of
					// 60 gives 75, which is capped to 60.
					info.setText(this.mContext.getString(R.string.label_loading_products, (this.mCurrentPage * FETCH_LIMIT > this.mAmount) ? this.mAmount : (this.mCurrentPage * FETCH_LIMIT), this.mAmount));
				}
				
				// Drawing the loader row is what requests the next page; fetchNextPage sends
				// nothing while a task is running.
				fetchNextPage();
			}
			
			return convertView;
		}
		
		private class FetchProductsTask extends AsyncTask<ApiRequestParams, ArrayList<ProductObject>> {
			@Override
			protected ArrayList<ProductObject> doInBackground(final ApiRequestParams... params) {
				ArrayList<ProductObject> items = new ArrayList<ProductObject>();
				try {
					// Runs off the UI thread and writes mCurrentPage and mAmount there. A
					// NullPointerException, such as from a null response, yields an empty list,
					// which the listener treats as the end of results.
					ProductsSearch.Data search = ApiConnector.getInstance(mContext).search(params[0]);
					mCurrentPage = search.getPageNumber();
					mAmount = search.getAmount();
					items = search.getProductList();
				} catch(NullPointerException e) {
					// not found
				}
					
				return items;
			}
		}
		
		private void fetchNextPage() {
			// A new task is created only when none exists or the previous one has finished.
			if (this.mLoading == null || this.mLoading.isFinished()) {
				this.mLoading = new FetchProductsTask();
				this.mLoading.setOnTaskFinishListener(new AsyncTask.OnTaskFinishListener<ArrayList<ProductObject>>() {
					@Override
					public void onTaskFinish(ArrayList<ProductObject> result) {
						// Results go just before the placeholder. An empty page removes the
						// placeholder and clears mHasLoader, so no further fetches start.
						if (result.size() > 0) {
							mItems.addAll(mItems.size() - 1, result);
						} else {
							mItems.remove(mItems.size() -1);
							mHasLoader = false;
						}

						notifyDataSetChanged();
					}
				});
			} else if (this.mLoading.isRunning()) {
				// wait for task!
				return;
			}
			
			ApiRequestParams params = new ApiRequestParams();
			params.put("SearchCategory", this.mCategory.getId());
			if(this.mSearch != null
			&& this.mSearch.length() > 0) {
				params.put("SearchPlain", this.mSearch);
			}
			params.put("SearchMode", 1);
			params.put("SearchLimit", FETCH_LIMIT);
			// Incremented before use, so the first request asks for page 1.
			params.put("SearchPage", ++this.mPage);

			this.mLoading.execute(params);
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Base for the sub-adapters: one fixed view type per adapter, items in mItems, and observers
	 * notified after each add or addAll.
	 */
	public abstract static class CatalogueBaseAdapter<T> extends BaseAdapter {
		protected ArrayList<T> mItems = new ArrayList<T>();
		protected ItemType mType = ItemType.MAIN_CATEGORY;

		public CatalogueBaseAdapter(ItemType type) {
			this.mType = type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return this.mType.asInt();
		}
		
		public ItemType getItemViewTypeAsEnum(int position) {
			return this.mType;
		}

		public void add(T object) {
			this.mItems.add(object);
			this.notifyDataSetChanged();
		}

		public void addAll(List<T> objects) {
			this.mItems.addAll(objects);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.mItems.size();
		}

		@Override
		public T getItem(int position) {
			return this.mItems.get(position);
		}
	}
	
	/**
	 * Instances are built through createFrom.
	 */
	protected Adapter() {
		super();
	}
}
