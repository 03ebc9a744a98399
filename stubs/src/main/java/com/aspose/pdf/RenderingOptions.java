// Stand-in for the PDF library's rendering options. PDFBox renders text as it is, so the two
// switches the program sets change nothing here.
package com.aspose.pdf;

public class RenderingOptions {
	public void setBarcodeOptimization(boolean value) {
	}

	public void setConvertFontsToUnicodeTTF(boolean value) {
	}
}
