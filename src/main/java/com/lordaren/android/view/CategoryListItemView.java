/*
 * Binds a CategoryObject to a row whose layout each subclass chooses through getLayoutResource.
 * Each constructor inflates that layout into this frame and caches the thumbnail, name and
 * product-count views in a holder. attachDataToView then fills only the views the chosen layout
 * contains, and skips any that findViewById returned as null.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lordaren.android.App;
import com.lordaren.android.R;

import eu.lordaren.api.response.object.CategoryObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public abstract class CategoryListItemView extends FrameLayout implements
		DataView<CategoryObject> {

	private ViewHolder mViewHolder;

	private class ViewHolder {
		public ImageView mCategoryThumb;
		public TextView mCategoryName;
		public TextView mProductInCategory;
	}

	public CategoryListItemView(Context context) {
		super(context);

		setupView(context);
	}

	public CategoryListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView(context);
	}

	public CategoryListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setupView(context);
	}

	private void setupView(Context context) {
		// getLayoutResource runs while the superclass constructor is still executing, so a
		// subclass override must not rely on its own fields, which are not yet initialised at that
		// point.
		View view = LayoutInflater.from(context).inflate(
				getLayoutResource(), this, true);

		mViewHolder = new ViewHolder();
		mViewHolder.mCategoryThumb = (ImageView) view
				.findViewById(R.id.thumb);
		mViewHolder.mCategoryName = (TextView) view
				.findViewById(R.id.category_name);
		mViewHolder.mProductInCategory = (TextView) view
				.findViewById(R.id.products_in_category);
	}

	protected abstract int getLayoutResource();

	@Override
	public void attachDataToView(CategoryObject data) {
		if (mViewHolder.mCategoryThumb != null) {
			// The default image is set first so a recycled row never keeps the previous category's
			// picture while the remote fetch runs, or when the thumbnail string is empty.
			mViewHolder.mCategoryThumb
					.setImageResource(R.drawable.ic_default_image);
			if (data.getThumbnail().length() > 0) {
				App.fetchRemoteImage(mViewHolder.mCategoryThumb,
						data.getThumbnail());
			}
		}

		if (mViewHolder.mCategoryName != null) {
			mViewHolder.mCategoryName.setText(data.getName());
			mViewHolder.mCategoryName.setSelected(true);
		}

		if (mViewHolder.mProductInCategory != null) {
			int count = data.getProductCount();
			mViewHolder.mProductInCategory.setText(Integer.toString(count));
			// Zero products selects the empty-counter background. Any other count, for example 5,
			// selects the default background, so recycled rows always get one of the two.
			if (count == 0) {
				mViewHolder.mProductInCategory
						.setBackgroundResource(R.drawable.bg_counter_empty);
			} else {
				mViewHolder.mProductInCategory
						.setBackgroundResource(R.drawable.bg_counter_default);
			}
		}
	}

}
