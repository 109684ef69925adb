// Stand-in for svg-android's com.larvalabs.svgandroid.SVGParser: parses an SVG resource with androidsvg.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGParser {
	public static SVG getSVGFromResource(Resources res, int id) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromResource(res, id));
		} catch (SVGParseException e) {
			// Plain RuntimeException; svg-android throws its SVGParseException.
			throw new RuntimeException(e);
		}
	}
}
