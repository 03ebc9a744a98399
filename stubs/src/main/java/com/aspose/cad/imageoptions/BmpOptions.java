// Stand-in for the CAD library's BmpOptions: asks Image.save for a bmp written by javax.imageio.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class BmpOptions extends ImageOptionsBase {
}
