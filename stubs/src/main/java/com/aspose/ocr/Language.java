// Stand-in for the OCR library's languages: each names the tesseract language data it hands to
// the tesseract command (data other than eng needs its Debian package tesseract-ocr-<name>).
package com.aspose.ocr;

public enum Language {
	Eng("eng"), Deu("deu"), Fra("fra"), Spa("spa"), Ita("ita"), Por("por"), Rus("rus"),
	Chi("chi_sim"), Jpn("jpn"), Kor("kor");

	final String tesseractName;

	Language(String tesseractName) {
		this.tesseractName = tesseractName;
	}
}
