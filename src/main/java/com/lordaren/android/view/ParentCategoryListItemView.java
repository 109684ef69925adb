/*
 * A category row variant for parent categories, which MainCategoryListItemView extends. It only
 * supplies the layout that CategoryListItemView inflates and binds.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;

public class ParentCategoryListItemView extends CategoryListItemView {

	public ParentCategoryListItemView(Context context) {
		super(context);
	}

	public ParentCategoryListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParentCategoryListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.view_listitem_category_parent;
	}

}
