/*
 * A category row for main categories, built on the parent-category variant. Its override replaces
 * the parent layout with its own, and everything else comes unchanged from CategoryListItemView.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;

public class MainCategoryListItemView extends ParentCategoryListItemView {

	public MainCategoryListItemView(Context context) {
		super(context);
	}

	public MainCategoryListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainCategoryListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.view_listitem_category_main;
	}
}
