// Stand-in for the OCR library's result of one page, filled by AsposeOCR from tesseract's TSV output:
// the page text, its lines (box and text) and its blocks (box and text), boxes in image pixels.
package com.aspose.ocr;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class RecognitionResult {
	public String recognitionText;
	public List<LinesResult> recognitionLinesResult = new ArrayList<>();
	public List<Rectangle> recognitionAreasRectangles = new ArrayList<>();
	public List<String> recognitionAreasText = new ArrayList<>();

	public static class LinesResult {
		public Rectangle line;
		public String textInLine;
	}
}
