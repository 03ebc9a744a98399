// Stand-in for the Word library's document builder: appends text and page breaks to the end of a
// new Document's Apache POI XWPFDocument.
package com.aspose.words;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public class DocumentBuilder {
	private final XWPFDocument docx;
	private XWPFParagraph paragraph;

	/** Writes at the end of a document made by new Document(). */
	public DocumentBuilder(Document document) {
		if (document.docx == null) {
			throw new UnsupportedOperationException("the stand-in builds only new documents");
		}
		docx = document.docx;
		paragraph = docx.getLastParagraph();
	}

	/** Each line break in text starts a new paragraph. */
	public void write(String text) {
		String[] lines = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				paragraph = docx.createParagraph();
			}
			if (!lines[i].isEmpty()) {
				paragraph.createRun().setText(lines[i]);
			}
		}
	}

	/** breakType: BreakType.PAGE_BREAK, the one kind there is. */
	public void insertBreak(int breakType) {
		paragraph.createRun().addBreak(org.apache.poi.xwpf.usermodel.BreakType.PAGE);
	}
}
