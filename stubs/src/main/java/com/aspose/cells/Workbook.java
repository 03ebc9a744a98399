// Stand-in for the spreadsheet library's workbook: a file LibreOffice reads (xlsx, xls, ods, csv),
// handed to LibreOffice to save as PDF.
package com.aspose.cells;

import com.aspose.soffice.LibreOffice;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Workbook {
	private final byte[] data;
	/** The file's type: its name's extension. */
	private final String type;

	public Workbook(String path) throws IOException {
		data = Files.readAllBytes(Path.of(path));
		type = LibreOffice.typeOf(path);
	}

	/** saveFormat 13: PDF, the one format there is. */
	public void save(String path, int saveFormat) throws IOException {
		if (saveFormat != 13) {
			throw new UnsupportedOperationException("the stand-in has no save format " + saveFormat);
		}
		Files.write(Path.of(path), LibreOffice.convert(data, type, "pdf"));
	}
}
