// Stand-in for the PDF library's rectangle: lower-left and upper-right corners in points.
package com.aspose.pdf;

public class Rectangle {
	final double llx;
	final double lly;
	final double urx;
	final double ury;

	public Rectangle(double llx, double lly, double urx, double ury) {
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
	}
}
