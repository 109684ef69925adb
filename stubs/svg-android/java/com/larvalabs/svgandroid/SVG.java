// Stand-in for svg-android's com.larvalabs.svgandroid.SVG: a parsed androidsvg document drawn as a picture.
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

public class SVG {
	private final com.caverock.androidsvg.SVG mSvg;

	SVG(com.caverock.androidsvg.SVG svg) { mSvg = svg; }

	public PictureDrawable createPictureDrawable() { return new PictureDrawable(mSvg.renderToPicture()); }
}
