// Stand-in for the CAD library's SvgOptions: asks Image.save for svg, which the stand-in lacks: saving refuses it.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class SvgOptions extends ImageOptionsBase {
}
