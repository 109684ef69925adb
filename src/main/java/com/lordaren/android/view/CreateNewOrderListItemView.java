/*
 * Inflates one fixed row layout into itself from every constructor, so the view works whether it
 * is built in code or from XML, with or without a style; setupView is the single shared step and
 * the inflated children sit directly under this FrameLayout.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;

/**
 * Footer row of the order picker that stands for a new order. It binds no data.
 */
public class CreateNewOrderListItemView extends FrameLayout {

	public CreateNewOrderListItemView(Context context) {
		super(context);

		setupView(context);
	}

	public CreateNewOrderListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView(context);
	}

	public CreateNewOrderListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView(context);
	}

	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_listitem_create_new_order, this, true);
	}
}
