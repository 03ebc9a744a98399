// Stand-in for the CAD library's image: load reads an ASCII DXF (DxfReader); save draws it black
// on white (Drawing) to PDF through Apache PDFBox or to png, jpg, bmp, gif and tiff through
// javax.imageio, and refuses other formats.
package com.aspose.cad;

import com.aspose.cad.fileformats.cad.CadImage;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class Image implements Closeable {
	public static Image load(String path) throws IOException {
		Path file = Path.of(path);
		if (!Files.isRegularFile(file)) {
			throw new FileNotFoundException(path);
		}
		return DxfReader.read(file);
	}

	public void save(String path, ImageOptionsBase options) throws IOException {
		Drawing.save((CadImage) this, path, options);
	}

	/** The file is read whole by load, so nothing stays open. */
	@Override
	public void close() {
	}
}
