/*
 * A category row variant for child categories. It only supplies the layout that
 * CategoryListItemView inflates and binds, and it inherits all the data handling unchanged.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;

public class ChildCategoryListItemView extends CategoryListItemView {

	public ChildCategoryListItemView(Context context) {
		super(context);
	}

	public ChildCategoryListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildCategoryListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.view_listitem_category_child;
	}
}
