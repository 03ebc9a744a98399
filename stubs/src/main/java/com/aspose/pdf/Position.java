// Stand-in for the PDF library's position: a point in PDF user space (points, origin bottom-left).
package com.aspose.pdf;

public class Position {
	final double x;
	final double y;

	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
