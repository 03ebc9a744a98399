// Stand-in for the PDF library's text state: font, size, colour, invisibility and horizontal
// scaling that TextBuilder hands to a PDFBox content stream; widths measured with the PDFBox font.
package com.aspose.pdf;

import java.io.IOException;

public class TextState {
	Font font = Font.HELVETICA;
	float fontSize = 12;
	Color foregroundColor = Color.getBlack();
	boolean invisible;
	float horizontalScaling = 100;

	public void setFont(Font font) {
		this.font = font;
	}

	public void setFontSize(float size) {
		this.fontSize = size;
	}

	public void setForegroundColor(Color color) {
		this.foregroundColor = color;
	}

	/** Invisible text is kept for search and copy but not drawn (text render mode 3). */
	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	/** Percent of the natural width. */
	public void setHorizontalScaling(float percent) {
		this.horizontalScaling = percent;
	}

	/** The natural width in points of the text in this font and size. */
	public double measureString(String text) throws IOException {
		return font.width(text) * fontSize / 1000;
	}
}
