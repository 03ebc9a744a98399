// Stand-in for the CAD library's PdfOptions: asks Image.save for PDF drawn through Apache PDFBox.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class PdfOptions extends ImageOptionsBase {
}
