// Stand-in for the CAD library's resolution setting: the horizontal and vertical dpi that the
// stand-in's Image.save uses to size PDF pages and raster strokes.
package com.aspose.cad;

public class ResolutionSetting {
	final double horizontal;
	final double vertical;

	public ResolutionSetting(double horizontal, double vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
