/*
 * A TextView subclass that adds no behaviour of its own: its type alone marks a row as a section
 * heading, and each constructor only forwards to TextView's.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.holoeverywhere.widget.TextView;

/**
 * Section label of the navigator. ScrollViewWithStickyLabels finds these among its rows and copies
 * the text of the one scrolled past into its fixed label; the look comes from the layout.
 */
public class Label extends TextView {

	public Label(Context context) {
		super(context);
	}

	public Label(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Label(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
