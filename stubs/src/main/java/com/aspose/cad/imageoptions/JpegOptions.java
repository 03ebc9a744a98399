// Stand-in for the CAD library's JpegOptions: asks Image.save for a jpg written by javax.imageio.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class JpegOptions extends ImageOptionsBase {
}
