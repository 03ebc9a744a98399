// Stand-in for the PDF library's bmp device: a page rendered by PDFBox, written by javax.imageio.
package com.aspose.pdf.devices;

public class BmpDevice extends PageImageDevice {
	public BmpDevice(Resolution resolution) {
		super(resolution, "bmp");
	}
}
