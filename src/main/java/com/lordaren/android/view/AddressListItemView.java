/*
 * Shows one Order.Address as a checkable text row, either as the full address text or only its VAT
 * value. Each constructor applies the same padding, and the VAT-only choice is read each time data
 * is bound.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;
import com.lordaren.android.util.Order;

import org.holoeverywhere.widget.CheckedTextView;

public class AddressListItemView extends CheckedTextView implements DataView<Order.Address> {

	/**
	 * Defaults to false, so rows show the full address until setShowOnlyVat(true) is called.
	 * Changing it does not redraw text that was already set; only the next attachDataToView call
	 * uses the new value.
	 */
	private boolean mShowOnlyVat = false;

	public AddressListItemView(Context context) {
		super(context);

		setupView();
	}

	public AddressListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView();
	}

	public AddressListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView();
	}

	public void setShowOnlyVat(boolean showOnlyVat) {
		mShowOnlyVat = showOnlyVat;
	}

	private void setupView() {
		int padding = getResources().getDimensionPixelSize(R.dimen.PaddingFull);
		int paddingHalf = getResources().getDimensionPixelSize(R.dimen.PaddingHalf);
		setPadding(padding, paddingHalf, padding, paddingHalf);
	}

	@Override
	public void attachDataToView(Order.Address data) {
		if (mShowOnlyVat) {
			setText(data.getVat());
		} else {
			setText(data.toString());
		}
	}

}
