// Stand-in for the OCR library's recognition settings: the language and page segmentation handed
// to the tesseract command.
package com.aspose.ocr;

public class RecognitionSettings {
	Language language = Language.Eng;
	DetectAreasMode detectAreasMode = DetectAreasMode.DOCUMENT;

	public void setLanguage(Language language) {
		this.language = language;
	}

	/** tesseract's page layout analysis corrects small skew by itself, so there is nothing to hand on. */
	public void setAutoSkew(boolean autoSkew) {
	}

	public void setDetectAreasMode(DetectAreasMode mode) {
		this.detectAreasMode = mode;
	}
}
