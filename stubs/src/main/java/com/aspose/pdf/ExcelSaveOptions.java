// Stand-in for the PDF library's spreadsheet save options: the format and the worksheet layout
// that OfficeExport writes the text lines of the pages in.
package com.aspose.pdf;

public class ExcelSaveOptions extends SaveOptions {
	static final int XML = 0;
	static final int XLSX = 1;
	static final int CSV = 2;
	static final int XLSM = 3;
	static final int ODS = 4;

	private int format = XLSX;
	private boolean minimizeTheNumberOfWorksheets;

	/** 0 Excel 2003 xml, 1 xlsx, 2 csv, 3 xlsm, 4 ods. */
	public void setFormat(int format) {
		this.format = format;
	}

	/** true: every page on one worksheet; false: a worksheet a page. */
	public void setMinimizeTheNumberOfWorksheets(boolean minimize) {
		minimizeTheNumberOfWorksheets = minimize;
	}

	/** The worksheets are always alike: a row a text line, in the first column. */
	public void setUniformWorksheets(boolean uniform) {
	}

	int getFormat() {
		return format;
	}

	boolean isMinimizeTheNumberOfWorksheets() {
		return minimizeTheNumberOfWorksheets;
	}
}
