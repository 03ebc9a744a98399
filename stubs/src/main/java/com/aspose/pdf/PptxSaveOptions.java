// Stand-in for the PDF library's PowerPoint save options: OfficeExport writes a slide a page.
package com.aspose.pdf;

public class PptxSaveOptions extends SaveOptions {
	/** The slides always hold the pages' text, never pictures of the pages (false). */
	public void setSlidesAsImages(boolean slidesAsImages) {
	}
}
