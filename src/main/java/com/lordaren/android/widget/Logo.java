/*
 * Shows the SVG in R.raw.logo centred in this frame, with its width limited to 60% of the smaller
 * side offered on the first measure. setupView builds the image once per constructor, and
 * onMeasure sets the limit a single time through mResize.
 */
package com.lordaren.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.lordaren.android.R;

import org.holoeverywhere.widget.FrameLayout;

public class Logo extends FrameLayout {

	private ImageView mLogo;
	private boolean mResize = true;

	public Logo(Context context) {
		super(context);
		setupView(context);
	}

	public Logo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public Logo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void setupView(Context context) {
		mLogo = new ImageView(context);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mLogo.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}

		SVG svg = SVGParser.getSVGFromResource(context.getResources(), R.raw.logo);
		Drawable drawable = svg.createPictureDrawable();
		mLogo.setImageDrawable(drawable);
		// Platform FrameLayout parameters, whose gravity field places the image in the middle of
		// the frame.
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		params.gravity = Gravity.CENTER;
		addView(mLogo, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mResize) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Example: specs of 720 by 1280 give 720 times 0.6, so 432 pixels.
			width = Math.round(Math.min(width, height)*0.6f);
			// Lets the image keep its aspect ratio when the width limit shrinks it.
			mLogo.setAdjustViewBounds(true);
			mLogo.setMaxWidth(width);
			mResize = false;
		}

	}

}
