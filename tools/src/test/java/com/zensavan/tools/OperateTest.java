/*
 * Checks the merge, split and compress operations of Main on PDFs built here with PDFBox. Each
 * page gets its own width, so the page widths read back show which input pages ended up in which
 * file and in what order. Split writes into a folder, and its file names and contents are checked.
 * Compress is checked for size and kept pages, and for failure with a wrong password.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** compress, merge and split (-operate). Pages are told apart by their widths. */
class OperateTest {
	@TempDir
	File dir;

	/** A PDF whose pages are the given widths (pt) wide, opened with psw when psw is not null. */
	private File pdf(String name, String psw, int... widths) throws Exception {
		// Every page is 300 pt high. With psw, the file is encrypted with user password psw and
		// owner password "owner", so psw is needed to open it.
		File file = new File(dir, name);
		try (PDDocument doc = new PDDocument()) {
			for (int width : widths) {
				doc.addPage(new PDPage(new PDRectangle(width, 300)));
			}
			if (psw != null) {
				doc.protect(new StandardProtectionPolicy("owner", psw, new AccessPermission()));
			}
			doc.save(file);
		}
		return file;
	}

	private static List<Integer> widths(File file) throws Exception {
		List<Integer> widths = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(file)) {
			for (PDPage page : doc.getPages()) {
				// Widths are cut to int, so whole-point widths come back unchanged.
				widths.add((int) page.getMediaBox().getWidth());
			}
		}
		return widths;
	}

	@Test
	void mergeJoinsInInputOrderWithEachInputsPassword() throws Exception {
		File locked = pdf("locked.pdf", "secret", 201);
		File plain = pdf("plain.pdf", null, 101, 102);
		File out = new File(dir, "merged.pdf");
		// Options pair with inputs in order: psw=secret opens locked.pdf, and psw= leaves
		// plain.pdf without a password. The locked file's page comes first, 201, then 101 and 102.
		MainRunner.Result r = MainRunner.run(List.of(locked, plain), out, "-operate", "merge", "psw=secret;", "psw=;");
		assertEquals(0, r.exit, r.toString());
		assertEquals(List.of(201, 101, 102), widths(out), r.toString());

		File out2 = new File(dir, "merged2.pdf");
		// Two inputs but one -options string: the run must fail with exit 1 and write nothing.
		r = MainRunner.run(List.of(plain, plain), out2, "-operate", "merge", "psw=;");
		assertEquals(1, r.exit, r.toString());
		assertFalse(out2.exists(), r.toString());
	}

	/** Splits a 10-page PDF (widths 101..110) and gives each file's name and page widths. */
	private TreeMap<String, List<Integer>> split(String options) throws Exception {
		// Page n of the input is 100 + n pt wide, so a width gives its page number.
		File input = pdf("ten.pdf", null, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110);
		File folder = new File(dir, "parts");
		folder.mkdir();
		MainRunner.Result r = MainRunner.run(List.of(input), folder, "-operate", "split", options);
		assertEquals(0, r.exit, r.toString());
		// TreeMap sorts names as strings. After ten_page_1 comes '-' (45) before '0' (48), so
		// ten_page_10.pdf falls between ten_page_1-3.pdf and ten_page_4-6.pdf.
		TreeMap<String, List<Integer>> files = new TreeMap<>();
		for (File file : folder.listFiles()) {
			files.put(file.getName(), widths(file));
		}
		return files;
	}

	@Test
	void splitByPagesPerFileLeavesTheRestInALastFile() throws Exception {
		// method=0 puts 3 pages in each file: 1-3, 4-6 and 7-9, and the last file holds only page
		// 10.
		TreeMap<String, List<Integer>> files = split("method=0;pages=3;");
		assertEquals(List.of("ten_page_1-3.pdf", "ten_page_10.pdf", "ten_page_4-6.pdf", "ten_page_7-9.pdf"),
				new ArrayList<>(files.keySet()));
		assertEquals(List.of(104, 105, 106), files.get("ten_page_4-6.pdf"));
		assertEquals(List.of(110), files.get("ten_page_10.pdf"));
	}

	@Test
	void splitByNumberOfFilesGivesTheRemainderToTheLastFile() throws Exception {
		// method=1 makes 3 files of 10 / 3 = 3 pages each, and the leftover page 10 joins the last
		// file as 7-10.
		TreeMap<String, List<Integer>> files = split("method=1;pages=3;");
		assertEquals(List.of("ten_page_1-3.pdf", "ten_page_4-6.pdf", "ten_page_7-10.pdf"), new ArrayList<>(files.keySet()));
		assertEquals(List.of(107, 108, 109, 110), files.get("ten_page_7-10.pdf"));
	}

	@Test
	void splitByRangesNamesFilesAsWrittenAndKeepsExistingPages() throws Exception {
		// method=2 takes the listed ranges. Range 9-12 only has pages 9 and 10 here, yet its file
		// keeps the name 9-12.
		TreeMap<String, List<Integer>> files = split("method=2;pages=1-2,5,9-12;");
		assertEquals(List.of("ten_page_1-2.pdf", "ten_page_5.pdf", "ten_page_9-12.pdf"), new ArrayList<>(files.keySet()));
		assertEquals(List.of(101, 102), files.get("ten_page_1-2.pdf"));
		assertEquals(List.of(105), files.get("ten_page_5.pdf"));
		assertEquals(List.of(109, 110), files.get("ten_page_9-12.pdf"));
	}

	@Test
	void compressHighShrinksALosslessPhotoAndKeepsThePage() throws Exception {
		// 1500 x 2000 pixels over 540 x 720 pt: 200 pixels an inch, stored with Flate.
		BufferedImage photo = new BufferedImage(1500, 2000, BufferedImage.TYPE_INT_RGB);
		// A fixed seed makes the image the same on every run.
		Random random = new Random(7);
		for (int y = 0; y < photo.getHeight(); y++) {
			for (int x = 0; x < photo.getWidth(); x++) {
				// Smooth waves plus up to 15 of noise per channel. The largest values, 215 for red
				// and green and 214 for blue, stay under 256, so no channel spills into the next
				// when packed.
				int r = (int) (120 + 80 * Math.sin(x / 90.0)) + random.nextInt(16);
				int g = (int) (120 + 80 * Math.cos(y / 70.0)) + random.nextInt(16);
				int b = (x + y) * 200 / 3500 + random.nextInt(16);
				photo.setRGB(x, y, r << 16 | g << 8 | b);
			}
		}
		File input = new File(dir, "photo.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(540, 720));
			doc.addPage(page);
			PDImageXObject image = LosslessFactory.createFromImage(doc, photo);
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				content.drawImage(image, 0, 0, 540, 720);
			}
			doc.save(input);
		}
		File out = new File(dir, "small.pdf");
		MainRunner.Result r = MainRunner.run(List.of(input), out, "-operate", "compress", "level=high;");
		assertEquals(0, r.exit, r.toString());
		// The output must be under a quarter of the input's size.
		assertTrue(out.length() * 4 < input.length(), input.length() + " -> " + out.length());
		try (PDDocument before = Loader.loadPDF(input); PDDocument after = Loader.loadPDF(out)) {
			assertEquals(List.of(540), widths(out));
			// The photo is still drawn: the same colours at a few points of a coarse rendering.
			BufferedImage a = new PDFRenderer(before).renderImageWithDPI(0, 8);
			// At 8 dpi the 540 x 720 pt page renders as 60 x 80 pixels, so all three sample points
			// lie inside it. Each channel may differ by less than 30.
			BufferedImage b = new PDFRenderer(after).renderImageWithDPI(0, 8);
			for (int[] p : new int[][] { { 5, 5 }, { 30, 40 }, { 55, 70 } }) {
				int[] ca = channels(a.getRGB(p[0], p[1]));
				int[] cb = channels(b.getRGB(p[0], p[1]));
				for (int c = 0; c < 3; c++) {
					assertTrue(Math.abs(ca[c] - cb[c]) < 30, Arrays.toString(ca) + " vs " + Arrays.toString(cb));
				}
			}
		}
	}

	/**
	 * Splits a packed RGB int into red, green and blue, each 0 to 255.
	 */
	private static int[] channels(int rgb) {
		return new int[] { rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255 };
	}

	@Test
	void compressWithoutALevelUsesTheGivenImageSettings() throws Exception {
		File out = new File(dir, "custom.pdf");
		// The page has no image, so this checks that the image options are accepted and the page
		// survives.
		MainRunner.Result r = MainRunner.run(List.of(pdf("plain.pdf", null, 200)), out, "-operate", "compress",
				"image_quality=60;image_resolution=100;");
		assertEquals(0, r.exit, r.toString());
		assertEquals(List.of(200), widths(out));
	}

	@Test
	void compressWithAWrongPasswordFails() throws Exception {
		File locked = pdf("locked.pdf", "secret", 200);
		File out = new File(dir, "out.pdf");
		// psw=wrong does not open locked.pdf, so the run ends with exit 1 and no output file.
		MainRunner.Result r = MainRunner.run(List.of(locked), out, "-operate", "compress", "level=high;psw=wrong;");
		assertEquals(1, r.exit, r.toString());
		assertFalse(out.exists(), r.toString());
	}
}
