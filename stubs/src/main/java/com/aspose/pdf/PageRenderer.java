// Part of the PDF stand-in: renders a page with PDFBox for the image devices.
package com.aspose.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.rendering.ImageType;

public final class PageRenderer {
	public static BufferedImage render(Page page, int dpi) throws IOException {
		int index = page.document.pd.getPages().indexOf(page.pdPage);
		return page.document.renderer().renderImageWithDPI(index, dpi, ImageType.RGB);
	}

	private PageRenderer() {
	}
}
