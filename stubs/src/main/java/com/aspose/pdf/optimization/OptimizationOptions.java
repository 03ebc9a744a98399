// Stand-in for the PDF library's optimization options (compress job); com.aspose.pdf.Optimizer does the work with PDFBox.
package com.aspose.pdf.optimization;

public class OptimizationOptions {
	private final ImageCompressionOptions imageCompressionOptions = new ImageCompressionOptions();
	private boolean removeUnusedObjects;
	private boolean removeUnusedStreams;
	private boolean linkDuplcateStreams;
	private boolean unembedFonts;
	private boolean compressImages;
	private boolean resizeImages;

	public ImageCompressionOptions getImageCompressionOptions() {
		return imageCompressionOptions;
	}

	public boolean getRemoveUnusedObjects() {
		return removeUnusedObjects;
	}

	public void setRemoveUnusedObjects(boolean value) {
		removeUnusedObjects = value;
	}

	public boolean getRemoveUnusedStreams() {
		return removeUnusedStreams;
	}

	public void setRemoveUnusedStreams(boolean value) {
		removeUnusedStreams = value;
	}

	public boolean getLinkDuplcateStreams() {
		return linkDuplcateStreams;
	}

	public void setLinkDuplcateStreams(boolean value) {
		linkDuplcateStreams = value;
	}

	public boolean getUnembedFonts() {
		return unembedFonts;
	}

	public void setUnembedFonts(boolean value) {
		unembedFonts = value;
	}

	public boolean getCompressImages() {
		return compressImages;
	}

	public void setCompressImages(boolean value) {
		compressImages = value;
	}

	public boolean getResizeImages() {
		return resizeImages;
	}

	public void setResizeImages(boolean value) {
		resizeImages = value;
	}
}
