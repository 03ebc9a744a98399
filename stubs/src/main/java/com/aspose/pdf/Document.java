// Stand-in for the PDF library's document: an Apache PDFBox PDDocument and its pages.
package com.aspose.pdf;

import com.aspose.pdf.optimization.OptimizationOptions;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Document implements Closeable {
	final PDDocument pd;
	private final PageCollection pages;
	private PDFRenderer renderer;

	public Document() {
		pd = new PDDocument();
		pages = new PageCollection(this);
	}

	/** A null or empty password opens an unprotected file; a wrong one throws. */
	public Document(String path, String password) throws IOException {
		pd = Loader.loadPDF(new File(path), password == null ? "" : password);
		// The copy written by save is not protected again.
		pd.setAllSecurityToBeRemoved(true);
		pages = new PageCollection(this);
	}

	public PageCollection getPages() {
		return pages;
	}

	/** Throws unchecked, as the program calls it outside any try. */
	public void save(String path) {
		try {
			layOut();
			pd.save(new File(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(OutputStream stream) throws IOException {
		layOut();
		pd.save(stream);
	}

	public void save(String path, SaveOptions options) throws IOException {
		try (OutputStream stream = new FileOutputStream(path)) {
			save(stream, options);
		}
	}

	public void save(OutputStream stream, SaveOptions options) throws IOException {
		layOut();
		OfficeExport.save(this, stream, options);
	}

	public void optimizeResources(OptimizationOptions options) throws IOException {
		Optimizer.optimize(this, options);
	}

	@Override
	public void close() throws IOException {
		pd.close();
	}

	PDFRenderer renderer() {
		if (renderer == null) {
			renderer = new PDFRenderer(pd);
		}
		return renderer;
	}

	private void layOut() throws IOException {
		for (int i = 1; i <= pages.size(); i++) {
			pages.get_Item(i).layOut();
		}
	}
}
