// Stand-in for the PDF library's image settings of OptimizationOptions; com.aspose.pdf.Optimizer applies them with PDFBox.
package com.aspose.pdf.optimization;

public class ImageCompressionOptions {
	private boolean compressImages;
	// JPEG quality 0..100 used when images are re-encoded.
	private int imageQuality = 100;
	// Pixels per inch above which ResizeImages downsamples.
	private int maxResolution = 300;

	public boolean getCompressImages() {
		return compressImages;
	}

	public void setCompressImages(boolean value) {
		compressImages = value;
	}

	public int getImageQuality() {
		return imageQuality;
	}

	public void setImageQuality(int value) {
		imageQuality = value;
	}

	public int getMaxResolution() {
		return maxResolution;
	}

	public void setMaxResolution(int value) {
		maxResolution = value;
	}
}
