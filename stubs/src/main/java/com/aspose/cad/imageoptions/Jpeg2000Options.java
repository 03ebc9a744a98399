// Stand-in for the CAD library's Jpeg2000Options: asks Image.save for JPEG 2000, which the stand-in lacks: saving refuses it.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class Jpeg2000Options extends ImageOptionsBase {
}
