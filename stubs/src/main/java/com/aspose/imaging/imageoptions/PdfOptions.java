// Stand-in for the imaging library's PDF export options: a PDF page for each frame of the image.
package com.aspose.imaging.imageoptions;

public class PdfOptions {
}
