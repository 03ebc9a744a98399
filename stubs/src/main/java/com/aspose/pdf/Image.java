// Stand-in for the PDF library's image paragraph: a file drawn at a fixed size in points.
// JPEG files are embedded as they are; other formats are read with javax.imageio.
package com.aspose.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class Image {
	private String file;
	private double fixWidth;
	private double fixHeight;

	public void setFile(String file) {
		this.file = file;
	}

	public void setFixWidth(double fixWidth) {
		this.fixWidth = fixWidth;
	}

	public double getFixWidth() {
		return fixWidth;
	}

	public void setFixHeight(double fixHeight) {
		this.fixHeight = fixHeight;
	}

	public double getFixHeight() {
		return fixHeight;
	}

	PDImageXObject toXObject(PDDocument pd) throws IOException {
		String name = file.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return JPEGFactory.createFromByteArray(pd, java.nio.file.Files.readAllBytes(new File(file).toPath()));
		}
		BufferedImage image = ImageIO.read(new File(file));
		if (image == null) {
			throw new IOException("unsupported image: " + file);
		}
		return LosslessFactory.createFromImage(pd, image);
	}
}
