// Stand-in for the CAD library's WmfOptions: asks Image.save for wmf, which the stand-in lacks: saving refuses it.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class WmfOptions extends ImageOptionsBase {
}
