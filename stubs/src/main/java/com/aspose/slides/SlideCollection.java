// Stand-in for the presentation library's slide list: the slides of an Apache POI XMLSlideShow;
// PDF pages come in as pictures rendered by Apache PDFBox.
package com.aspose.slides;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;

public class SlideCollection {
	/** Resolution of the page pictures. */
	private static final int DPI = 150;

	private final XMLSlideShow show;

	SlideCollection(XMLSlideShow show) {
		this.show = show;
	}

	/** Index from 0. */
	public void removeAt(int index) {
		show.removeSlide(index);
	}

	/**
	 * Appends a slide for each page of the PDF, showing the page as a picture; the slides take the
	 * size of the first page.
	 */
	public void addFromPdf(InputStream pdfStream) throws IOException {
		try (PDDocument pdf = Loader.loadPDF(pdfStream.readAllBytes())) {
			if (pdf.getNumberOfPages() == 0) {
				return;
			}
			PDRectangle first = pdf.getPage(0).getCropBox();
			show.setPageSize(new Dimension(Math.round(first.getWidth()), Math.round(first.getHeight())));
			Dimension size = show.getPageSize();
			PDFRenderer renderer = new PDFRenderer(pdf);
			for (int i = 0; i < pdf.getNumberOfPages(); i++) {
				BufferedImage image = renderer.renderImageWithDPI(i, DPI, ImageType.RGB);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				XSLFPictureData picture = show.addPicture(png.toByteArray(), PictureType.PNG);
				show.createSlide().createPicture(picture).setAnchor(new Rectangle2D.Double(0, 0, size.width, size.height));
			}
		}
	}
}
