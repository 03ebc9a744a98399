// Stand-in for the CAD library's DxfOptions: asks Image.save for dxf, which the stand-in lacks: saving refuses it.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class DxfOptions extends ImageOptionsBase {
}
