// Stand-in for the PDF library's page: a PDFBox PDPage, its size, and the content added to it.
package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class Page {
	final Document document;
	final PDPage pdPage;
	private PageInfo pageInfo;
	private final Paragraphs paragraphs = new Paragraphs();

	Page(Document document, PDPage pdPage) {
		this.document = document;
		this.pdPage = pdPage;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	/** What is added here is drawn when the document is saved. */
	public Paragraphs getParagraphs() {
		return paragraphs;
	}

	public void setPageSize(double width, double height) {
		PDRectangle box = new PDRectangle((float) width, (float) height);
		pdPage.setMediaBox(box);
		pdPage.setCropBox(box);
	}

	public void addImage(InputStream imageStream, Rectangle rect) throws IOException {
		PDImageXObject image = PDImageXObject.createFromByteArray(document.pd, imageStream.readAllBytes(), "image");
		try (PDPageContentStream content = appendContent()) {
			content.drawImage(image, (float) rect.llx, (float) rect.lly, (float) (rect.urx - rect.llx),
					(float) (rect.ury - rect.lly));
		}
	}

	PDPageContentStream appendContent() throws IOException {
		return new PDPageContentStream(document.pd, pdPage, PDPageContentStream.AppendMode.APPEND, true, true);
	}

	/** Applies the PageInfo size and draws the paragraphs at the left and top margins. */
	void layOut() throws IOException {
		if (pageInfo != null) {
			setPageSize(pageInfo.getWidth(), pageInfo.getHeight());
		}
		if (paragraphs.isEmpty()) {
			return;
		}
		MarginInfo margin = pageInfo == null ? new MarginInfo(0, 0, 0, 0) : pageInfo.getMargin();
		float pageHeight = pdPage.getMediaBox().getHeight();
		try (PDPageContentStream content = appendContent()) {
			// Every image is drawn at the same point, the top-left corner inside the margins, so
			// several images overlap; the library's own layout instead places paragraphs one after
			// another down the page.
			for (Image image : paragraphs.takeAll()) {
				PDImageXObject xImage = image.toXObject(document.pd);
				float width = (float) (image.getFixWidth() > 0 ? image.getFixWidth() : xImage.getWidth());
				float height = (float) (image.getFixHeight() > 0 ? image.getFixHeight() : xImage.getHeight());
				float x = (float) margin.getLeft();
				float y = pageHeight - (float) margin.getTop() - height;
				content.drawImage(xImage, x, y, width, height);
			}
		}
	}
}
