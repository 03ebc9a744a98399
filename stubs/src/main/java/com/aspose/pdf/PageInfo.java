// Stand-in for the PDF library's page settings: size in points and margins.
package com.aspose.pdf;

public class PageInfo {
	private double width = 595;
	private double height = 842;
	private MarginInfo margin = new MarginInfo(0, 0, 0, 0);

	public void setWidth(double width) {
		this.width = width;
	}

	public double getWidth() {
		return width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getHeight() {
		return height;
	}

	public void setMargin(MarginInfo margin) {
		this.margin = margin;
	}

	public MarginInfo getMargin() {
		return margin;
	}
}
