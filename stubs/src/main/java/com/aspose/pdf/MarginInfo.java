// Stand-in for the PDF library's page margins, in points.
package com.aspose.pdf;

public class MarginInfo {
	private final double left;
	private final double top;

	public MarginInfo(double left, double bottom, double right, double top) {
		this.left = left;
		this.top = top;
	}

	public double getLeft() {
		return left;
	}

	public double getTop() {
		return top;
	}
}
