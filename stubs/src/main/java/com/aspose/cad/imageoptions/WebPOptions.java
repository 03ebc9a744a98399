// Stand-in for the CAD library's WebPOptions: asks Image.save for WebP, which the stand-in lacks: saving refuses it.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class WebPOptions extends ImageOptionsBase {
}
