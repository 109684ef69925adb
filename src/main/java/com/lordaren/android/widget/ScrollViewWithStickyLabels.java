/*
 * Keeps a separate fixed Label showing the text of the last Label scrolled past the top edge. On
 * each scroll it scans the Labels inside its single LinearLayout child and copies the matching
 * text into the label set by setFixedLabel, or hides that label when none has passed.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollViewWithStickyLabels extends ScrollView {

	private Label mFixedLabel = null;

	public ScrollViewWithStickyLabels(Context context) {
		super(context);
		setupView();
	}

	public ScrollViewWithStickyLabels(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public ScrollViewWithStickyLabels(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	private void setupView() {
		// Do nothing
	}
	
	public Label getFixedLabel() {
		return mFixedLabel;
	}

	public void setFixedLabel(Label label) {
		mFixedLabel = label;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		if (mFixedLabel != null) {

			CharSequence fixedLabelText = null;

			int offset = 0;
			if (mFixedLabel.getVisibility() == View.VISIBLE) {
				offset = mFixedLabel.getHeight()/2;
			}

			LinearLayout container = (LinearLayout) getChildAt(0);
			for(int i=0;i<container.getChildCount();i++) {
				View v = container.getChildAt(i);
				if (!(v instanceof Label)) continue;
				Label label = (Label)v;

				// Example: scroll offset 300 and a visible fixed label 40 high give a limit of
				// 320; labels with tops 0, 250 and 330 yield the text of the one at 250. Labels
				// must be in top-to-bottom order, since the loop stops at the first one below the
				// limit.
				if(label.getTop() < t + offset) {
					fixedLabelText = label.getText();
				} else {
					break;
				}
			}

			if (fixedLabelText != null) {
				mFixedLabel.setText(fixedLabelText);
				mFixedLabel.setVisibility(View.VISIBLE);
			}
			else {
				mFixedLabel.setVisibility(View.INVISIBLE);
			}

		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
