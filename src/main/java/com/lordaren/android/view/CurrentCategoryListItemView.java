/*
 * A category row variant for the current category. It only supplies the layout that
 * CategoryListItemView inflates and binds, and it inherits all the data handling unchanged.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;

public class CurrentCategoryListItemView extends CategoryListItemView {

	public CurrentCategoryListItemView(Context context) {
		super(context);
	}

	public CurrentCategoryListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurrentCategoryListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.view_listitem_category_current;
	}

}
