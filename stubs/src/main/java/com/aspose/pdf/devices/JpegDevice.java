// Stand-in for the PDF library's jpg device: a page rendered by PDFBox, written by javax.imageio.
package com.aspose.pdf.devices;

public class JpegDevice extends PageImageDevice {
	public JpegDevice(Resolution resolution) {
		super(resolution, "jpg");
	}
}
