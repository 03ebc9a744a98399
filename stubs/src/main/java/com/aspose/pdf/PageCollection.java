// Stand-in for the PDF library's page list: 1-based access to the PDFBox pages of a Document.
package com.aspose.pdf;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;

public class PageCollection {
	private final Document document;
	// PDFBox makes a new PDPage on each look-up, so the wrappers are kept by the page's dictionary.
	private final Map<COSDictionary, Page> wrappers = new IdentityHashMap<>();

	PageCollection(Document document) {
		this.document = document;
	}

	public int size() {
		return document.pd.getNumberOfPages();
	}

	/** Pages count from 1. */
	public Page get_Item(int index) {
		if (index < 1 || index > size()) {
			throw new IndexOutOfBoundsException("page " + index + " of " + size());
		}
		return wrap(document.pd.getPage(index - 1));
	}

	/** Appends a blank A4 page. */
	public Page add() {
		PDPage page = new PDPage();
		document.pd.addPage(page);
		return wrap(page);
	}

	/** Appends a copy of a page of another open document. */
	public Page add(Page page) throws IOException {
		return wrap(document.pd.importPage(page.pdPage));
	}

	private Page wrap(PDPage page) {
		return wrappers.computeIfAbsent(page.getCOSObject(), d -> new Page(document, page));
	}
}
