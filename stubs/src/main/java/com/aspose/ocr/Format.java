// Stand-in for the OCR library's output formats. AsposeOCR.SaveMultipageDocument writes Text, Xlsx,
// Xml and Json; the program writes Pdf and Docx itself.
package com.aspose.ocr;

public enum Format {
	Text, Pdf, Docx, Xlsx, Xml, Json
}
