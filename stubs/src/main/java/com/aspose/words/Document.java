// Stand-in for the Word library's document: a DOCX, either built with Apache POI (XWPFDocument) or
// read as it is, saved as DOCX or handed to LibreOffice for doc, rtf and pdf.
package com.aspose.words;

import com.aspose.soffice.LibreOffice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class Document {
	/** A document being built; null when the document was read. */
	final XWPFDocument docx;
	/** The file read, and its type (its name's extension). */
	private final byte[] data;
	private final String type;

	/** A blank document with one empty paragraph. */
	public Document() {
		docx = new XWPFDocument();
		docx.createParagraph();
		data = null;
		type = "docx";
	}

	/** A DOCX. */
	public Document(InputStream stream) throws IOException {
		docx = null;
		data = stream.readAllBytes();
		type = "docx";
	}

	/** A file LibreOffice reads (doc, docx, rtf, odt, ...), known by its name's extension. */
	public Document(String path) throws IOException {
		docx = null;
		data = Files.readAllBytes(Path.of(path));
		type = LibreOffice.typeOf(path);
	}

	/** As DOCX. */
	public void save(String path) throws IOException {
		save(path, 20);
	}

	/** saveFormat 10 doc, 20 docx, 30 rtf, 40 pdf. */
	public void save(String path, int saveFormat) throws IOException {
		String convertTo;
		switch (saveFormat) {
		case 10:
			convertTo = "doc:MS Word 97";
			break;
		case 20:
			convertTo = "docx";
			break;
		case 30:
			convertTo = "rtf";
			break;
		case 40:
			convertTo = "pdf";
			break;
		default:
			throw new UnsupportedOperationException("the stand-in has no save format " + saveFormat);
		}
		byte[] content = data;
		if (docx != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			docx.write(out);
			content = out.toByteArray();
		}
		Files.write(Path.of(path), convertTo.equals(type) ? content : LibreOffice.convert(content, type, convertTo));
	}
}
