// Stand-in for the CAD library's GifOptions: asks Image.save for a gif written by javax.imageio.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class GifOptions extends ImageOptionsBase {
}
