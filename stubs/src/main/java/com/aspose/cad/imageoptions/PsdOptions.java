// Stand-in for the CAD library's PsdOptions: asks Image.save for psd, which the stand-in lacks: saving refuses it.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class PsdOptions extends ImageOptionsBase {
}
