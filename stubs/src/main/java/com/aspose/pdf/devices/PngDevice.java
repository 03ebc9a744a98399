// Stand-in for the PDF library's png device: a page rendered by PDFBox, written by javax.imageio.
package com.aspose.pdf.devices;

public class PngDevice extends PageImageDevice {
	public PngDevice(Resolution resolution) {
		super(resolution, "png");
	}
}
