// Stand-in for the PDF library's colour: a java.awt colour handed to PDFBox as the fill colour.
package com.aspose.pdf;

public class Color {
	final java.awt.Color awt;

	private Color(java.awt.Color awt) {
		this.awt = awt;
	}

	public static Color getBlack() {
		return new Color(java.awt.Color.BLACK);
	}
}
