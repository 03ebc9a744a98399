// Stand-in for the OCR library's licence class: there is no licence here, so setLicense always
// refuses and isValid is false; the program runs in its evaluation mode.
package com.aspose.ocr;

import java.io.InputStream;

public class License {
	public static void setLicense(InputStream licenseStream) {
		throw new IllegalStateException("no licence: the stand-in library runs in evaluation mode");
	}

	public static boolean isValid() {
		return false;
	}
}
