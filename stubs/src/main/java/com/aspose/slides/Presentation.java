// Stand-in for the presentation library's presentation: a new one built with Apache POI
// (XMLSlideShow), or a file read as it is; saved as PPTX, or handed to LibreOffice for PDF.
package com.aspose.slides;

import com.aspose.soffice.LibreOffice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

public class Presentation {
	/** A presentation being built; null when it was read. */
	private final XMLSlideShow show;
	/** The file read, and its type (its name's extension). */
	private final byte[] data;
	private final String type;

	/** A presentation with one blank slide. */
	public Presentation() {
		show = new XMLSlideShow();
		show.createSlide();
		data = null;
		type = "pptx";
	}

	/** A file LibreOffice reads (pptx, ppt, odp, ...), known by its name's extension. */
	public Presentation(String path) throws IOException {
		show = null;
		data = Files.readAllBytes(Path.of(path));
		type = LibreOffice.typeOf(path);
	}

	/** The slides of a presentation made by new Presentation(). */
	public SlideCollection getSlides() {
		if (show == null) {
			throw new UnsupportedOperationException("the stand-in edits only new presentations");
		}
		return new SlideCollection(show);
	}

	/** saveFormat 3 pptx, 1 pdf. */
	public void save(String path, int saveFormat) throws IOException {
		String convertTo;
		switch (saveFormat) {
		case 3:
			convertTo = "pptx";
			break;
		case 1:
			convertTo = "pdf";
			break;
		default:
			throw new UnsupportedOperationException("the stand-in has no save format " + saveFormat);
		}
		byte[] content = data;
		if (show != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			show.write(out);
			content = out.toByteArray();
		}
		Files.write(Path.of(path), convertTo.equals(type) ? content : LibreOffice.convert(content, type, convertTo));
	}
}
