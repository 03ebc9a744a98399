// Part of the PDF stand-in: writes the text of a document's pages, read with Apache PDFBox, as
// Word (Apache POI XWPF), spreadsheet (POI XSSF, or csv and Excel 2003 xml text) or PowerPoint
// (POI XSLF); doc and ods are made from POI's file by LibreOffice (pdf2office, pdf2word).
package com.aspose.pdf;

import com.aspose.soffice.LibreOffice;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbookType;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

final class OfficeExport {
	static void save(Document document, OutputStream stream, SaveOptions options) throws IOException {
		List<List<String>> pages = readLines(document);
		if (options instanceof DocSaveOptions) {
			saveWord(pages, stream, ((DocSaveOptions) options).getFormat());
		} else if (options instanceof ExcelSaveOptions) {
			saveSpreadsheet(pages, stream, (ExcelSaveOptions) options);
		} else if (options instanceof PptxSaveOptions) {
			saveSlides(document, pages, stream);
		} else {
			throw new UnsupportedOperationException("the stand-in cannot save with " + options.getClass().getSimpleName());
		}
	}

	/** The non-blank text lines of each page, top to bottom. */
	private static List<List<String>> readLines(Document document) throws IOException {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setSortByPosition(true);
		stripper.setLineSeparator("\n");
		List<List<String>> pages = new ArrayList<>();
		for (int i = 1; i <= document.pd.getNumberOfPages(); i++) {
			stripper.setStartPage(i);
			stripper.setEndPage(i);
			List<String> lines = new ArrayList<>();
			for (String line : stripper.getText(document.pd).split("\n")) {
				if (!line.isBlank()) {
					lines.add(line.strip());
				}
			}
			pages.add(lines);
		}
		return pages;
	}

	/** A paragraph a line; each page after the first starts with a page break. */
	private static void saveWord(List<List<String>> pages, OutputStream stream, int format) throws IOException {
		try (XWPFDocument docx = new XWPFDocument()) {
			for (int p = 0; p < pages.size(); p++) {
				List<String> lines = pages.get(p).isEmpty() ? List.of("") : pages.get(p);
				for (int l = 0; l < lines.size(); l++) {
					XWPFParagraph paragraph = docx.createParagraph();
					if (p > 0 && l == 0) {
						paragraph.createRun().addBreak(BreakType.PAGE);
					}
					if (!lines.get(l).isEmpty()) {
						paragraph.createRun().setText(lines.get(l));
					}
				}
			}
			if (format == DocSaveOptions.DocFormat.DocX) {
				docx.write(stream);
			} else {
				stream.write(LibreOffice.convert(bytes(docx::write), "docx", "doc:MS Word 97"));
			}
		}
	}

	/**
	 * A row a line, in the first column: a worksheet a page, or one for all. The Excel 2003 xml is
	 * written as text: LibreOffice's export of it fails on a workbook made by POI (its stylesheet
	 * recurses once per column of the sheet's 16384).
	 */
	private static void saveSpreadsheet(List<List<String>> pages, OutputStream stream, ExcelSaveOptions options)
			throws IOException {
		Map<String, List<String>> sheets = new LinkedHashMap<>();
		for (int p = 0; p < pages.size(); p++) {
			String name = options.isMinimizeTheNumberOfWorksheets() ? "Pages" : "Page " + (p + 1);
			sheets.computeIfAbsent(name, n -> new ArrayList<>()).addAll(pages.get(p));
		}
		int format = options.getFormat();
		if (format == ExcelSaveOptions.CSV) {
			StringBuilder csv = new StringBuilder();
			for (List<String> lines : sheets.values()) {
				for (String line : lines) {
					boolean quote = line.contains(",") || line.contains("\"");
					csv.append(quote ? "\"" + line.replace("\"", "\"\"") + "\"" : line).append("\r\n");
				}
			}
			stream.write(csv.toString().getBytes(StandardCharsets.UTF_8));
		} else if (format == ExcelSaveOptions.XML) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<?mso-application progid=\"Excel.Sheet\"?>\n"
					+ "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
					+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");
			for (Map.Entry<String, List<String>> sheet : sheets.entrySet()) {
				xml.append(" <Worksheet ss:Name=\"").append(sheet.getKey()).append("\">\n  <Table>\n");
				for (String line : sheet.getValue()) {
					xml.append("   <Row><Cell><Data ss:Type=\"String\">").append(xmlText(line)).append("</Data></Cell></Row>\n");
				}
				xml.append("  </Table>\n </Worksheet>\n");
			}
			stream.write(xml.append("</Workbook>\n").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			try (XSSFWorkbook book = new XSSFWorkbook(format == ExcelSaveOptions.XLSM ? XSSFWorkbookType.XLSM : XSSFWorkbookType.XLSX)) {
				for (Map.Entry<String, List<String>> sheet : sheets.entrySet()) {
					Sheet worksheet = book.createSheet(sheet.getKey());
					for (String line : sheet.getValue()) {
						worksheet.createRow(worksheet.getPhysicalNumberOfRows()).createCell(0).setCellValue(line);
					}
				}
				if (format == ExcelSaveOptions.ODS) {
					stream.write(LibreOffice.convert(bytes(book::write), "xlsx", "ods"));
				} else {
					book.write(stream);
				}
			}
		}
	}

	/** Escaped, without the control characters XML cannot hold. */
	private static String xmlText(String text) {
		return text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "").replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/** A slide a page, the size of the first page, holding the page's text in one text box. */
	private static void saveSlides(Document document, List<List<String>> pages, OutputStream stream) throws IOException {
		try (XMLSlideShow show = new XMLSlideShow()) {
			if (!pages.isEmpty()) {
				PDRectangle first = document.pd.getPage(0).getCropBox();
				show.setPageSize(new Dimension(Math.round(first.getWidth()), Math.round(first.getHeight())));
			}
			Dimension size = show.getPageSize();
			for (List<String> lines : pages) {
				XSLFTextBox box = show.createSlide().createTextBox();
				box.setAnchor(new Rectangle2D.Double(0, 0, size.width, size.height));
				box.setText(String.join("\n", lines));
			}
			show.write(stream);
		}
	}

	private interface Writer {
		void write(OutputStream stream) throws IOException;
	}

	private static byte[] bytes(Writer writer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.write(out);
		return out.toByteArray();
	}

	private OfficeExport() {
	}
}
