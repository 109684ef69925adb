/*
 * Stacks a delivery-time icon, a two-line text item and a summary icon vertically, and lets
 * callers set the value on the first line and the description on the second. setupView builds all
 * three children once from the constructor and keeps the two TextViews for the accessors.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.android.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;

public class ButtonWithValue extends LinearLayout {

	private TextView mValue;
	private TextView mDesc;

	public ButtonWithValue(Context context) {
		super(context);
		setupView(context);
	}

	public ButtonWithValue(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public ButtonWithValue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context);
	}

	private void setupView(Context context) {
		setOrientation(VERTICAL);

		ImageView deliveryTimeIcon = new ImageView(context);
		deliveryTimeIcon.setImageResource(R.drawable.ic_delivery_time);
		addView(deliveryTimeIcon);

		// Inflated with this as parent but not attached, so the layout parameters from the layout
		// file are kept when addView adds it below.
		LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listitem_2lines, this, false);

		mValue = (TextView) container.findViewById(R.id.text1);
		mDesc = (TextView) container.findViewById(R.id.text2);
		addView(container);

		ImageView summaryIcon = new ImageView(context);
		summaryIcon.setImageResource(R.drawable.ic_summary);
		addView(summaryIcon);
	}

	public String getValue() {
		return mValue.getText().toString();
	}

	public void setValue(String value) {
		mValue.setText(value);
	}

	/**
	 * desc is a string resource ID; the String overload takes the text itself.
	 */
	public void setDescription(int desc) {
		mDesc.setText(desc);
	}

	public void setDescription(String desc) {
		mDesc.setText(desc);
	}

}
