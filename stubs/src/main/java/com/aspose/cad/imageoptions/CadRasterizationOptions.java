// Stand-in for the CAD library's rasterization options: the page size, in pixels at the save's
// resolution, that the stand-in's Image.save fits the drawing to.
package com.aspose.cad.imageoptions;

public class CadRasterizationOptions {
	private float pageWidth;
	private float pageHeight;

	public float getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(float pageWidth) {
		this.pageWidth = pageWidth;
	}

	public float getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(float pageHeight) {
		this.pageHeight = pageHeight;
	}

	/** The stand-in draws model space only, so there are no layouts to scale. */
	public void setAutomaticLayoutsScaling(boolean value) {
	}
}
