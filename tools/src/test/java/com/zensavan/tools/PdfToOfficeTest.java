/*
 * Runs the pdf2office, pdf2word and pdf2ppt tools on a three-page PDF with one known line of text
 * on each page. The tests read the output back with Apache POI or as plain text. They check that
 * each chosen page shows up in its own unit: a page break in docx, a sheet in xlsx, a line in csv
 * and a slide in pptx. The doc and rtf checks look for the text itself, and a failed run is
 * checked for its exit and error codes. Every run goes through MainRunner, and the page range in
 * the options decides which lines must appear.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfToOfficeTest {
	/**
	 * LINES[i] is the text of page i + 1, so a test can tell from the text which pages went into
	 * the output.
	 */
	static final String[] LINES = { "Alpha on page one", "Bravo on page two", "Charlie on page three" };

	@TempDir
	File dir;
	File pdf;

	/** Three pages, each with its line of LINES. */
	@BeforeEach
	void makePdf() throws Exception {
		pdf = new File(dir, "three.pdf");
		try (PDDocument doc = new PDDocument()) {
			for (String line : LINES) {
				PDPage page = new PDPage();
				doc.addPage(page);
				// The try block closes each page's content stream before the next page is added
				// and before the save, so the text is written into the page.
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
					// Each line is placed near the top left of a default-size page.
					content.newLineAtOffset(72, 700);
					content.showText(line);
					content.endText();
				}
			}
			doc.save(pdf);
		}
	}

	/**
	 * Checks both the exit code and that the output file is not empty, then returns the file so
	 * the caller can read it back.
	 */
	private File convert(String tool, String name, String options) throws Exception {
		File output = new File(dir, name);
		MainRunner.Result r = MainRunner.run(List.of(pdf), output, "-convert", tool, options);
		assertEquals(0, r.exit, r.toString());
		assertTrue(output.length() > 0, r.toString());
		return output;
	}

	@Test
	void docxHoldsTheChosenPagesWithAPageBreakBetween() throws Exception {
		File docx = convert("pdf2office", "two.docx", "format=docx;pages=2-3;");
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(docx))) {
			String text = new XWPFWordExtractor(doc).getText();
			assertFalse(text.contains(LINES[0]), text);
			assertTrue(text.contains(LINES[1]) && text.contains(LINES[2]), text);
			String xml = doc.getDocument().xmlText();
			// Splitting with limit -1 keeps trailing empty parts, so length - 1 is the exact count
			// of page-break markers. Two pages must give exactly one break.
			assertEquals(1, xml.split("w:type=\"page\"", -1).length - 1, xml);
		}
	}

	@Test
	void xlsxHasASheetAPageAndCsvHasTheLines() throws Exception {
		File xlsx = convert("pdf2office", "all.xlsx", "format=xlsx;");
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(xlsx))) {
			assertEquals(3, book.getNumberOfSheets());
			for (int i = 0; i < 3; i++) {
				// Each sheet holds the line of its page in its first cell, row 0 and column 0.
				assertEquals(LINES[i], book.getSheetAt(i).getRow(0).getCell(0).getStringCellValue());
			}
		}
		File csv = convert("pdf2office", "all.csv", "format=csv;");
		// The csv holds one line per page in page order, with nothing else.
		assertEquals(List.of(LINES), Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	void pptxHasASlideAPage() throws Exception {
		File pptx = convert("pdf2office", "all.pptx", "format=pptx;");
		try (XMLSlideShow show = new XMLSlideShow(new FileInputStream(pptx))) {
			assertEquals(3, show.getSlides().size());
			for (int i = 0; i < 3; i++) {
				// The text of each page is expected as the first shape of its slide.
				XSLFTextShape box = (XSLFTextShape) show.getSlides().get(i).getShapes().get(0);
				assertEquals(LINES[i], box.getText());
			}
		}
	}

	/** Word 97: an OLE2 file whose WordDocument stream holds the text (8-bit or UTF-16). */
	@Test
	void docIsAWord97FileWithTheText() throws Exception {
		File doc = convert("pdf2office", "all.doc", "format=doc;");
		// The true argument opens the OLE2 file read-only.
		try (POIFSFileSystem fs = new POIFSFileSystem(doc, true)) {
			byte[] stream = fs.createDocumentInputStream("WordDocument").readAllBytes();
			// Decoding the same bytes both ways and joining the results lets one contains call
			// find the line whichever width the writer used.
			String text = new String(stream, StandardCharsets.ISO_8859_1) + new String(stream, StandardCharsets.UTF_16LE);
			assertTrue(text.contains(LINES[2]));
		}
	}

	@Test
	void rtfIsRichTextOfTheChosenPage() throws Exception {
		// ISO-8859-1 maps each byte to one character, so any byte content reads without a decoding
		// error.
		String rtf = Files.readString(convert("pdf2office", "two.rtf", "format=rtf;pages=2;").toPath(),
				StandardCharsets.ISO_8859_1);
		// Only page 2 was asked for, so its line must appear and page 1's must not.
		assertTrue(rtf.startsWith("{\\rtf") && rtf.contains(LINES[1]) && !rtf.contains(LINES[0]), rtf);
	}

	@Test
	void anUnknownFormatIsRejected() throws Exception {
		MainRunner.Result r = MainRunner.run(List.of(pdf), new File(dir, "x.odt"), "-convert", "pdf2office", "format=odt;");
		assertEquals(1, r.exit, r.toString());
		// An unsupported format gives exit 1 with code 11, the same class as a bad option.
		assertEquals(11, r.code, r.toString());
	}

	@Test
	void pdf2wordWritesDocxAndRtf() throws Exception {
		// pdf2word takes the same format option and writes the text of every page when no range is
		// given.
		File docx = convert("pdf2word", "all.docx", "format=docx;");
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(docx))) {
			String text = new XWPFWordExtractor(doc).getText();
			assertTrue(text.contains(LINES[0]) && text.contains(LINES[2]), text);
		}
		String rtf = Files.readString(convert("pdf2word", "all.rtf", "format=rtf;").toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(rtf.startsWith("{\\rtf") && rtf.contains(LINES[1]), rtf);
	}

	@Test
	void pdf2pptMakesAPictureSlideForEachChosenPage() throws Exception {
		// pdf2ppt takes no format here. Pages 1 and 3 give two slides.
		File pptx = convert("pdf2ppt", "two.pptx", "pages=1,3;");
		try (XMLSlideShow show = new XMLSlideShow(new FileInputStream(pptx))) {
			assertEquals(2, show.getSlides().size());
			// The slide for page 3 starts with a picture rather than a text box, so pages become
			// images in this tool.
			assertTrue(show.getSlides().get(1).getShapes().get(0) instanceof XSLFPictureShape);
		}
	}
}
