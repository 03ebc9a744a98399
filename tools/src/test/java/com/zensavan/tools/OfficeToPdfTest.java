/*
 * Checks word2pdf, excel2pdf and ppt2pdf. Each test builds a small document with Apache POI and
 * converts it through Main without options. It then reads the PDF back with PDFBox, one page at a
 * time, to find the text it was given. A missing input must fail without leaving a PDF behind.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class OfficeToPdfTest {
	@TempDir
	File dir;

	/** Runs the tool on input and returns the PDF's pages' text, one string a page. */
	private String[] convert(String tool, File input) throws Exception {
		// Every call writes out.pdf into the test's own temporary folder, which is fresh for each
		// test.
		File pdf = new File(dir, "out.pdf");
		MainRunner.Result r = MainRunner.run(List.of(input), pdf, "-convert", tool);
		assertEquals(0, r.exit, r.toString());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			String[] pages = new String[doc.getNumberOfPages()];
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 0; i < pages.length; i++) {
				// PDFTextStripper counts pages from 1, so index i reads page i + 1 only.
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				pages[i] = stripper.getText(doc);
			}
			return pages;
		}
	}

	@Test
	void word2pdfKeepsTheParagraphs() throws Exception {
		File docx = new File(dir, "in.docx");
		try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(docx)) {
			doc.createParagraph().createRun().setText("First paragraph here");
			doc.createParagraph().createRun().setText("Second paragraph there");
			doc.write(out);
		}
		// Pages are joined, so the check does not depend on where page breaks fall.
		String text = String.join("", convert("word2pdf", docx));
		assertTrue(text.contains("First paragraph here") && text.contains("Second paragraph there"), text);
	}

	@Test
	void excel2pdfShowsTheCells() throws Exception {
		File xlsx = new File(dir, "in.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(xlsx)) {
			Row row = book.createSheet("Fruit").createRow(0);
			row.createCell(0).setCellValue("Apples");
			// A numeric cell, which the PDF must show as the text 42.
			row.createCell(1).setCellValue(42);
			book.getSheetAt(0).createRow(1).createCell(0).setCellValue("Pears");
			book.write(out);
		}
		String text = String.join("", convert("excel2pdf", xlsx));
		assertTrue(text.contains("Apples") && text.contains("42") && text.contains("Pears"), text);
	}

	@Test
	void ppt2pdfMakesAPageASlide() throws Exception {
		File pptx = new File(dir, "in.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream out = new FileOutputStream(pptx)) {
			// One text box per slide at the same spot. The check below needs each slide's text on
			// its own page, in order.
			for (String text : new String[] { "Opening slide", "Closing slide" }) {
				XSLFTextBox box = show.createSlide().createTextBox();
				box.setAnchor(new Rectangle2D.Double(50, 50, 400, 100));
				box.setText(text);
			}
			show.write(out);
		}
		String[] pages = convert("ppt2pdf", pptx);
		// Exactly one page per slide.
		assertEquals(2, pages.length);
		assertTrue(pages[0].contains("Opening slide") && pages[1].contains("Closing slide"), String.join("|", pages));
	}

	@ParameterizedTest
	@CsvSource({ "word2pdf, a.docx", "excel2pdf, a.xlsx", "ppt2pdf, a.pptx" })
	void aMissingInputFails(String tool, String name) throws Exception {
		File pdf = new File(dir, "out.pdf");
		// The named file is never created, so each tool gets a path to nothing. It must exit 1 and
		// write no out.pdf.
		MainRunner.Result r = MainRunner.run(List.of(new File(dir, name)), pdf, "-convert", tool);
		assertEquals(1, r.exit, r.toString());
		assertFalse(pdf.exists(), r.toString());
	}
}
