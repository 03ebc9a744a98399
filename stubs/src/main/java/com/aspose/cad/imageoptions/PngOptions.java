// Stand-in for the CAD library's PngOptions: asks Image.save for a png written by javax.imageio.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class PngOptions extends ImageOptionsBase {
}
