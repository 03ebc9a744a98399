// Stand-in for the PDF library's Word save options: the format (doc or docx) that OfficeExport
// writes the text of the pages in.
package com.aspose.pdf;

public class DocSaveOptions extends SaveOptions {
	/** How the page content is laid out in the document. */
	public static final class RecognitionMode {
		/** Flowing paragraphs, the one mode there is. */
		public static final int Flow = 1;

		private RecognitionMode() {
		}
	}

	public static final class DocFormat {
		/** Word 97 .doc. */
		public static final int Doc = 0;
		public static final int DocX = 1;

		private DocFormat() {
		}
	}

	private int format = DocFormat.Doc;

	/** RecognitionMode: the text is always written as flowing paragraphs (Flow). */
	public void setMode(int mode) {
	}

	/** DocFormat. */
	public void setFormat(int format) {
		this.format = format;
	}

	int getFormat() {
		return format;
	}
}
