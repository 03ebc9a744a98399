/*
 * Checks the ocr operation. Before each test, a two-page PDF is built whose pages are only images
 * of printed words. Each test runs the tool on it and looks for those words in a text, JSON, PDF
 * or DOCX result. The ocr helper requires exit 0 and code 0, and an unsupported format must fail
 * with code 16.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** -operate ocr on a 2-page PDF whose pages are images of printed words. */
class OcrTest {
	/**
	 * One entry per page, in page order; the tests look up page i's words at index i.
	 */
	private static final String[] WORDS = { "ALPHA RIVER", "BRAVO STONE" };

	@TempDir
	File dir;
	File pdf;

	/** Each page: 360 x 180 pt (1500 x 750 px at the tool's 300 dpi) showing one page's words. */
	@BeforeEach
	void makePdf() throws Exception {
		pdf = new File(dir, "scan.pdf");
		try (PDDocument doc = new PDDocument()) {
			for (String words : WORDS) {
				// Black on white keeps the words the only dark marks in the image.
				BufferedImage image = new BufferedImage(1500, 750, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(java.awt.Color.WHITE);
				g.fillRect(0, 0, 1500, 750);
				g.setColor(java.awt.Color.BLACK);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 130));
				g.drawString(words, 80, 420);
				g.dispose();
				PDPage page = new PDPage(new PDRectangle(360, 180));
				doc.addPage(page);
				PDImageXObject xImage = LosslessFactory.createFromImage(doc, image);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					// The image is drawn over the whole page, so the page holds no text for the
					// tool to find except what it recognises.
					content.drawImage(xImage, 0, 0, 360, 180);
				}
			}
			doc.save(pdf);
		}
	}

	/**
	 * Every test except the unsupported-format one goes through here, so a failed run stops the
	 * test before its output is read.
	 */
	private MainRunner.Result ocr(File out, String options) throws Exception {
		MainRunner.Result r = MainRunner.run(List.of(pdf), out, "-operate", "ocr", options);
		assertEquals(0, r.exit, r.toString());
		assertEquals(0, r.code, r.toString());
		return r;
	}

	@Test
	void textHoldsTheWordsOfBothPages() throws Exception {
		File out = new File(dir, "scan.txt");
		MainRunner.Result r = ocr(out, "format=txt;");
		// Each phrase must appear whole, with its two words in order and one space between them.
		String text = Files.readString(out.toPath());
		for (String words : WORDS) {
			assertTrue(text.contains(words), text + "\n" + r);
		}
	}

	@Test
	void pagesOptionLimitsTheJson() throws Exception {
		File out = new File(dir, "scan.json");
		MainRunner.Result r = ocr(out, "format=json;pages=2;");
		String json = Files.readString(out.toPath());
		// pages=2 names the second page, so only its words may appear. Finding WORDS[0] would mean
		// the first page was read too.
		assertTrue(json.contains(WORDS[1]) && !json.contains(WORDS[0]), json + "\n" + r);
	}

	/** searchable: the page image under invisible text (render mode 3); editable: visible text, no image. */
	@Test
	void pdfModes() throws Exception {
		File searchable = new File(dir, "searchable.pdf");
		File editable = new File(dir, "editable.pdf");
		MainRunner.Result r = ocr(searchable, "format=pdf;");
		assertPdf(searchable, true, r);
		r = ocr(editable, "format=pdf;mode=editable;");
		assertPdf(editable, false, r);
	}

	private static void assertPdf(File file, boolean searchable, MainRunner.Result r) throws Exception {
		try (PDDocument doc = Loader.loadPDF(file)) {
			assertEquals(2, doc.getNumberOfPages(), r.toString());
			for (int i = 0; i < 2; i++) {
				PDPage page = doc.getPage(i);
				// PDFTextStripper counts pages from 1, so loop index i reads page i + 1 alone.
				PDFTextStripper stripper = new PDFTextStripper();
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				String text = stripper.getText(doc);
				assertTrue(text.contains(WORDS[i]), text + "\n" + r);
				// Any XObject in the page resources counts as the image. 3 Tr is the
				// content-stream operator that sets text render mode 3, invisible text. Both must
				// be present on a searchable page and absent from an editable one.
				boolean hasImage = page.getResources().getXObjectNames().iterator().hasNext();
				String content = new String(page.getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
				assertEquals(searchable, hasImage, r.toString());
				assertEquals(searchable, content.contains("3 Tr"), content);
			}
		}
	}

	/** An unknown lang falls back to English. */
	@Test
	void docxHoldsThePagesWithABreakBetween() throws Exception {
		File out = new File(dir, "scan.docx");
		// lang=Klingon must not stop the run.
		MainRunner.Result r = ocr(out, "format=docx;lang=Klingon;");
		try (XWPFDocument docx = new XWPFDocument(new FileInputStream(out))) {
			String xml = docx.getDocument().xmlText();
			int first = xml.indexOf(WORDS[0]);
			// Compares positions in the document XML: page one's words, then a w:type="page"
			// break, then page two's words. A missing piece gives -1 and fails the order check.
			int pageBreak = xml.indexOf("w:type=\"page\"");
			int second = xml.indexOf(WORDS[1]);
			assertTrue(first >= 0 && first < pageBreak && pageBreak < second, xml + "\n" + r);
		}
	}

	@Test
	void unsupportedFormatFailsWith16() throws Exception {
		// HTML is not an OCR output format, so the run ends with exit 1 and code 16.
		MainRunner.Result r = MainRunner.run(List.of(pdf), new File(dir, "scan.html"), "-operate", "ocr", "format=html;");
		assertEquals(1, r.exit, r.toString());
		assertEquals(16, r.code, r.toString());
	}
}
