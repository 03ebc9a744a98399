// Stand-in for the OCR library's text-area detection modes: DOCUMENT is tesseract's automatic page
// segmentation (--psm 3), which finds the blocks and lines of a page of text.
package com.aspose.ocr;

public enum DetectAreasMode {
	DOCUMENT("3");

	final String tesseractPsm;

	DetectAreasMode(String tesseractPsm) {
		this.tesseractPsm = tesseractPsm;
	}
}
