// Stand-in for the PDF library's text builder: writes each fragment at once into the page with a
// PDFBox content stream (BT ... Tj ET).
package com.aspose.pdf;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

public class TextBuilder {
	private final Page page;

	public TextBuilder(Page page) {
		this.page = page;
	}

	public void appendText(TextFragment fragment) {
		try {
			write(fragment);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void write(TextFragment fragment) throws IOException {
		TextState state = fragment.getTextState();
		PDFont font = state.font.forDocument(page.document.pd);
		// Each fragment saves and restores the graphics state itself, so the page's earlier content
		// is not wrapped again for every fragment.
		try (PDPageContentStream content = new PDPageContentStream(page.document.pd, page.pdPage,
				PDPageContentStream.AppendMode.APPEND, true, false)) {
			content.saveGraphicsState();
			content.beginText();
			content.setFont(font, state.fontSize);
			content.setHorizontalScaling(state.horizontalScaling);
			if (state.invisible) {
				content.setRenderingMode(RenderingMode.NEITHER);
			} else {
				content.setNonStrokingColor(state.foregroundColor.awt);
			}
			content.newLineAtOffset((float) fragment.position.x, (float) fragment.position.y);
			content.showText(state.font.printable(fragment.text, font));
			content.endText();
			content.restoreGraphicsState();
		}
	}
}
