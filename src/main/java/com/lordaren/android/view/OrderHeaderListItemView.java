/*
 * A header row with an icon, a value, a description and an edit indicator. It is filled through
 * setter calls rather than DataView binding. setupView inflates the fixed layout, caches the four
 * child views and starts the row as non-editable.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.android.R;

public class OrderHeaderListItemView extends FrameLayout {

	private ViewHolder mViewHolder;

	private class ViewHolder {
		ImageView mIcon;
		TextView mValue;
		TextView mDescription;
		ImageView mEditable;
	}

	public OrderHeaderListItemView(Context context) {
		super(context);

		setupView(context);
	}

	public OrderHeaderListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView(context);
	}

	public OrderHeaderListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView(context);
	}

	private void setupView(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.view_listitem_order_header, this, true);

		mViewHolder = new ViewHolder();
		mViewHolder.mIcon = (ImageView) v.findViewById(R.id.icon);
		mViewHolder.mValue = (TextView) v.findViewById(R.id.value);
		mViewHolder.mDescription = (TextView) v.findViewById(R.id.description);
		mViewHolder.mEditable = (ImageView) v.findViewById(R.id.editable);

		// The row starts with the indicator gone and clicks disabled, so it only responds to taps
		// after setEditable(true).
		setEditable(false);
	}

	public void setIcon(int resId) {
		mViewHolder.mIcon.setImageResource(resId);
		// Setting an icon also forces it visible. Nothing in this class hides the icon again.
		mViewHolder.mIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * The int overloads take string resource ids, while the String overloads take literal text.
	 */
	public void setDescription(int resId) {
		mViewHolder.mDescription.setText(resId);
	}

	public void setDescription(String desc) {
		mViewHolder.mDescription.setText(desc);
	}

	public void setValue(int resId) {
		mViewHolder.mValue.setText(resId);
	}
	
	public void setValue(String value) {
		mViewHolder.mValue.setText(value);
	}

	/**
	 * The indicator's visibility and the row's clickability always change together, so the edit
	 * indicator matches whether the row responds to clicks.
	 */
	public void setEditable(boolean editable) {
		mViewHolder.mEditable.setVisibility(editable ? View.VISIBLE : View.GONE);
		setClickable(editable);
	}

}
