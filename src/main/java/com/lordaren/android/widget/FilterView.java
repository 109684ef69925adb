/*
 * Inflates the filter layout into this frame, puts input focus on its text field and passes that
 * field to Utils.showSoftKeyboard as soon as the view is built.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;
import com.lordaren.android.util.Utils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.FrameLayout;

public class FilterView extends FrameLayout {

	/**
	 * Protected, so subclasses reach the field directly.
	 */
	protected EditText mFilterQuery;

	public FilterView(Context context) {
		super(context);
		setupView(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context);
	}

	private void setupView(Context context) {
		// Attached to this frame, so findViewById below searches the inflated children.
		LayoutInflater.from(context).inflate(R.layout.widget_filterview, this, true);

		mFilterQuery = (EditText)findViewById(R.id.filter);

		mFilterQuery.requestFocus();
		Utils.showSoftKeyboard(context, mFilterQuery);
	}
}
