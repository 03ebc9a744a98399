// Stand-in for the PDF library's file editor (merge job): copies pages between Documents, which hand them to PDFBox.
package com.aspose.pdf.facades;

import com.aspose.pdf.Document;

import java.io.IOException;

public class PdfFileEditor {
	/** Appends every page of the sources, in order, to dest; true when all were added. */
	public boolean concatenate(Document[] sources, Document dest) throws IOException {
		for (Document source : sources) {
			for (int i = 1; i <= source.getPages().size(); i++) {
				dest.getPages().add(source.getPages().get_Item(i));
			}
		}
		return true;
	}
}
