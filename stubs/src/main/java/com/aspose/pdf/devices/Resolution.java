// Stand-in for the PDF library's rendering resolution, in dots per inch.
package com.aspose.pdf.devices;

public class Resolution {
	final int dpi;

	public Resolution(int dpi) {
		if (dpi <= 0) {
			throw new IllegalArgumentException("resolution must be > 0: " + dpi);
		}
		this.dpi = dpi;
	}
}
