// Stand-in for the CAD library's EmfOptions: asks Image.save for emf, which the stand-in lacks: saving refuses it.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class EmfOptions extends ImageOptionsBase {
}
