// Stand-in base of the PDF library's page-to-image devices: renders one page with PDFBox at the
// device's resolution and writes it with javax.imageio in the subclass's format.
package com.aspose.pdf.devices;

import com.aspose.pdf.Page;
import com.aspose.pdf.PageRenderer;
import com.aspose.pdf.RenderingOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public abstract class PageImageDevice {
	private final Resolution resolution;
	private final String format;

	PageImageDevice(Resolution resolution, String format) {
		this.resolution = resolution;
		this.format = format;
	}

	public void setRenderingOptions(RenderingOptions options) {
	}

	public void process(Page page, OutputStream stream) throws IOException {
		if (!ImageIO.write(PageRenderer.render(page, resolution.dpi), format, stream)) {
			throw new IOException("no image writer for " + format);
		}
	}

	public void process(Page page, String path) throws IOException {
		try (OutputStream stream = new FileOutputStream(new File(path))) {
			process(page, stream);
		}
	}
}
