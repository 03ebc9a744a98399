// Stand-in for the CAD library's licence class: there is no licence here, so setLicense always
// refuses and the program runs in its evaluation mode.
package com.aspose.cad;

import java.io.InputStream;

public class License {
	public void setLicense(InputStream licenseStream) {
		throw new IllegalStateException("no licence: the stand-in library runs in evaluation mode");
	}
}
