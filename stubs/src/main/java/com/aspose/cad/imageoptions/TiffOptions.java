// Stand-in for the CAD library's TiffOptions: asks Image.save for a tiff written by javax.imageio.
package com.aspose.cad.imageoptions;

import com.aspose.cad.ImageOptionsBase;

public class TiffOptions extends ImageOptionsBase {
	/** The stand-in writes javax.imageio's default tiff whatever the expected options are. */
	public TiffOptions(int expectedOptions) {
	}
}
