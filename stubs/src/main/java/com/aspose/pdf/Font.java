// Stand-in for the PDF library's font: a TrueType file of this machine, loaded with PDFBox as an
// embedded PDType0Font (a subset) into each document that writes text with it, or, when no file is
// given, PDFBox's standard-14 Helvetica.
package com.aspose.pdf;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class Font {
	static final Font HELVETICA = new Font(null);

	private final File file;
	private final Map<PDDocument, PDFont> loaded = new WeakHashMap<>();
	// Measures text and tells which characters have glyphs; for a file, loaded into a document never saved.
	private PDFont metrics;

	Font(File file) {
		this.file = file;
	}

	/** Whitespace and other control characters count as present: text is written with them as spaces. */
	public boolean doesFontContainAllCharacters(String text) throws IOException {
		return printable(text).equals(printable(text, metrics()));
	}

	/** Fonts from files are always embedded (as a subset) and Helvetica never is, so this changes nothing. */
	public void setEmbedded(boolean embedded) {
	}

	/** Width of the text in units of 1/1000 of the font size. */
	float width(String text) throws IOException {
		return metrics().getStringWidth(printable(text, metrics()));
	}

	/** The text as it can be shown: control characters as spaces, characters without a glyph as '?'. */
	String printable(String text, PDFont font) {
		StringBuilder out = new StringBuilder();
		printable(text).codePoints().forEach(cp -> {
			String ch = new String(Character.toChars(cp));
			try {
				font.encode(ch);
				out.append(ch);
			} catch (IllegalArgumentException | IOException missing) {
				out.append('?');
			}
		});
		return out.toString();
	}

	PDFont forDocument(PDDocument document) throws IOException {
		if (file == null) {
			return metrics();
		}
		PDFont font = loaded.get(document);
		if (font == null) {
			font = PDType0Font.load(document, file);
			loaded.put(document, font);
		}
		return font;
	}

	private static String printable(String text) {
		return text.replaceAll("\\p{Cntrl}", " ");
	}

	private PDFont metrics() throws IOException {
		if (metrics == null) {
			metrics = file == null ? new PDType1Font(Standard14Fonts.FontName.HELVETICA)
					: PDType0Font.load(new PDDocument(), file);
		}
		return metrics;
	}
}
