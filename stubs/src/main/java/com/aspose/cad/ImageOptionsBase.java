// Stand-in for the CAD library's save options: holds the page size and resolution that the
// stand-in's Image.save draws with; the subclass names the output format.
package com.aspose.cad;

import com.aspose.cad.imageoptions.CadRasterizationOptions;

public abstract class ImageOptionsBase {
	CadRasterizationOptions rasterization;
	ResolutionSetting resolution;

	public void setVectorRasterizationOptions(CadRasterizationOptions options) {
		rasterization = options;
	}

	public void setResolutionSettings(ResolutionSetting resolution) {
		this.resolution = resolution;
	}
}
