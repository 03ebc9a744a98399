/*
 * Checks image2pdf with two dark test images, one wide PNG and one tall JPEG, which become a
 * two-page PDF. With a page size in millimetres, each image is shrunk to fit if needed and
 * centred. With a zero size, each page takes its image's size. Placement is measured from the dark
 * pixels of a 72 dpi rendering.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Image2PdfTest {
	@TempDir
	File dir;
	File png;
	File jpg;

	/**
	 * DARK_GRAY fills every pixel, so all its channels sit well under the 128 threshold used by
	 * darkBox.
	 */
	private static BufferedImage dark(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	@BeforeEach
	void makeImages() throws Exception {
		png = new File(dir, "wide.png");
		ImageIO.write(dark(1190, 400), "png", png);
		jpg = new File(dir, "tall.jpg");
		ImageIO.write(dark(100, 300), "jpg", jpg);
	}

	/** The box of dark pixels of a page rendered at 72 dpi: {left, top, right, bottom}. */
	private static int[] darkBox(PDDocument doc, int page) throws Exception {
		BufferedImage image = new PDFRenderer(doc).renderImage(page);
		// The box starts empty, so the first dark pixel sets every side. Right and bottom are one
		// past the last dark pixel, so the box's width is right minus left. A page with no dark
		// pixel returns these start values.
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if ((image.getRGB(x, y) & 0xff) < 128) {
					box = new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x + 1), Math.max(box[3], y + 1) };
				}
			}
		}
		return box;
	}

	private static void assertNear(int[] expected, int[] actual) {
		for (int i = 0; i < expected.length; i++) {
			// Each side may be off by up to 1.5 pixels.
			assertEquals(expected[i], actual[i], 1.5, "box " + java.util.Arrays.toString(actual));
		}
	}

	@Test
	void a4PagesFitAndCentreEachImage() throws Exception {
		File pdf = new File(dir, "a4.pdf");
		MainRunner.Result r = MainRunner.run(List.of(png, jpg), pdf, "-convert", "image2pdf", "width=210;height=297;");
		assertEquals(0, r.exit, r.toString());
		// Rendering at 72 dpi makes one pixel one point. The 1190-pixel-wide PNG halves to 595 x
		// 200, leaving (841.9 - 200) / 2 = 321 above it. The JPEG keeps 100 x 300 and sits at
		// (595.3 - 100) / 2 = 248 across and (841.9 - 300) / 2 = 271 down.
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
			for (int i = 0; i < 2; i++) {
				PDRectangle box = doc.getPage(i).getMediaBox();
				// 210 by 297 mm gives 210 / 25.4 * 72 = 595.3 pt and 297 / 25.4 * 72 = 841.9 pt.
				assertEquals(595.3, box.getWidth(), 1);
				assertEquals(841.9, box.getHeight(), 1);
			}
			// scaled down to 595 x 200, centred
			assertNear(new int[] { 0, 321, 595, 521 }, darkBox(doc, 0));
			// never enlarged: 100 x 300 in the middle
			assertNear(new int[] { 248, 271, 348, 571 }, darkBox(doc, 1));
		}
	}

	@Test
	void zeroSizeTakesTheImagesSizes() throws Exception {
		File pdf = new File(dir, "own.pdf");
		// With width and height 0, each page is its image's size at one point per pixel.
		MainRunner.Result r = MainRunner.run(List.of(png, jpg), pdf, "-convert", "image2pdf", "width=0;height=0;");
		assertEquals(0, r.exit, r.toString());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDRectangle first = doc.getPage(0).getMediaBox();
			PDRectangle second = doc.getPage(1).getMediaBox();
			assertArrayEquals(new float[] { 1190, 400, 100, 300 },
					new float[] { first.getWidth(), first.getHeight(), second.getWidth(), second.getHeight() });
		}
	}
}
