/*
 * Runs the pdf2image tool on a fresh three-page PDF and checks the files it writes. Each test goes
 * through MainRunner with an input list, an output path, "-convert", "pdf2image" and an option
 * string. The checks cover image sizes, file names and frame counts, with format, method, dpi and
 * pages in the options deciding the output. The last test checks the exit and error codes for a
 * failed run.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pdf2ImageTest {
	@TempDir
	File dir;
	/**
	 * Set again before each test, so every test starts from an unchanged file.
	 */
	File pdf;

	/** Three 144 x 72 pt pages: 100 x 50 pixels each at 50 dpi. */
	@BeforeEach
	void makePdf() throws Exception {
		pdf = new File(dir, "three.pdf");
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 3; i++) {
				doc.addPage(new PDPage(new PDRectangle(144, 72)));
			}
			doc.save(pdf);
		}
	}

	/**
	 * Fails the test unless the tool exits with 0, and prints the whole result as the message so a
	 * failed run shows its output.
	 */
	private MainRunner.Result convert(File output, String options) throws Exception {
		MainRunner.Result r = MainRunner.run(List.of(pdf), output, "-convert", "pdf2image", options);
		assertEquals(0, r.exit, r.toString());
		return r;
	}

	@Test
	void pngMethod0StacksThePages() throws Exception {
		File png = new File(dir, "all.png");
		// At 50 dpi a 144 x 72 pt page is 144 / 72 * 50 = 100 by 72 / 72 * 50 = 50 pixels. Method
		// 0 puts the three pages one above the other, giving 100 x 150.
		convert(png, "format=png;method=0;dpi=50;");
		BufferedImage image = ImageIO.read(png);
		assertEquals(100, image.getWidth());
		assertEquals(150, image.getHeight());
	}

	@Test
	void jpgMethod1WritesTheChosenPages() throws Exception {
		File folder = new File(dir, "pages");
		folder.mkdir();
		// Method 1 writes one file for each chosen page into the folder, named from the input name
		// "three" and the page number.
		convert(folder, "format=jpg;method=1;dpi=50;pages=1,3;");
		String[] names = folder.list();
		// File.list gives no set order, so the names are sorted before they are compared.
		Arrays.sort(names);
		assertEquals(List.of("three_page_1.jpg", "three_page_3.jpg"), List.of(names));
		assertEquals(100, ImageIO.read(new File(folder, "three_page_3.jpg")).getWidth());
	}

	@Test
	void tiffMethod0WritesOneMultiPageFile() throws Exception {
		File tiff = new File(dir, "all.tiff");
		convert(tiff, "format=tiff;method=0;dpi=50;");
		// The format is found from the file content through the first reader ImageIO offers.
		// getNumImages(true) reads through the file so that every frame is counted.
		try (ImageInputStream in = ImageIO.createImageInputStream(tiff)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(3, reader.getNumImages(true));
		}
		File two = new File(dir, "two.tiff");
		// A range limits the frames to the chosen pages: pages 2 and 3 give two.
		convert(two, "format=tiff;method=0;dpi=50;pages=2-3;");
		try (ImageInputStream in = ImageIO.createImageInputStream(two)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
		}
	}

	@Test
	void anUnknownFormatOrAMissingFileFails() throws Exception {
		// An unknown format makes the run fail with exit 1; the error code is not checked here.
		MainRunner.Result r = MainRunner.run(List.of(pdf), new File(dir, "x.bmp"), "-convert", "pdf2image", "format=gif;method=0;dpi=50;");
		assertEquals(1, r.exit, r.toString());
		// A missing input also exits with 1, and its code is 11, the class ClassifyError gives a
		// FileNotFoundException.
		r = MainRunner.run(List.of(new File(dir, "missing.pdf")), new File(dir, "x.png"), "-convert", "pdf2image", "format=png;method=0;dpi=50;");
		assertEquals(1, r.exit, r.toString());
		assertEquals(11, r.code, r.toString());
	}
}
