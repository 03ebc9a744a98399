// Stand-in for the PDF library's TIFF device: pages rendered by PDFBox, written as one multi-page
// LZW-compressed TIFF by javax.imageio.
package com.aspose.pdf.devices;

import com.aspose.pdf.Document;
import com.aspose.pdf.PageRenderer;
import com.aspose.pdf.RenderingOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class TiffDevice {
	private final Resolution resolution;

	public TiffDevice(Resolution resolution) {
		this.resolution = resolution;
	}

	/**
	 * The options are ignored in this stub, while the library's device applies them when it
	 * renders the pages.
	 */
	public void setRenderingOptions(RenderingOptions options) {
	}

	public void process(Document document, String path) throws IOException {
		try (OutputStream stream = new FileOutputStream(new File(path))) {
			process(document, 1, document.getPages().size(), stream);
		}
	}

	/** Pages fromPage..toPage (1-based, inclusive) as one TIFF. */
	public void process(Document document, int fromPage, int toPage, OutputStream stream) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType("LZW");
			writer.prepareWriteSequence(null);
			for (int i = fromPage; i <= toPage; i++) {
				writer.writeToSequence(new IIOImage(PageRenderer.render(document.getPages().get_Item(i), resolution.dpi), null, null), param);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
	}
}
