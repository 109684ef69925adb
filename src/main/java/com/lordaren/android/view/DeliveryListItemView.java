/*
 * Shows a DeliveryObject's delivery name in a checkable text row. It uses the same full horizontal
 * and half vertical padding that every constructor applies.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;

import eu.lordaren.api.response.object.DeliveryObject;

import org.holoeverywhere.widget.CheckedTextView;

public class DeliveryListItemView extends CheckedTextView implements DataView<DeliveryObject> {

	public DeliveryListItemView(Context context) {
		super(context);

		setupView();
	}

	public DeliveryListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView();
	}

	public DeliveryListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView();
	}

	private void setupView() {
		int padding = getResources().getDimensionPixelSize(R.dimen.PaddingFull);
		int paddingHalf = getResources().getDimensionPixelSize(R.dimen.PaddingHalf);
		setPadding(padding, paddingHalf, padding, paddingHalf);
	}

	@Override
	public void attachDataToView(DeliveryObject data) {
		// A null delivery clears the text rather than throwing or keeping the name from the object
		// the row showed before.
		if (data == null) {
			setText(null);
		} else {
			setText(data.getDeliveryName());
		}
	}

}
