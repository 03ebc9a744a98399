// Stand-in for the imaging library's image: the frames of a png, jpg, bmp, gif or tiff file read
// with javax.imageio, saved to PDF through Apache PDFBox with a page of each frame's pixel size.
package com.aspose.imaging;

import com.aspose.imaging.imageoptions.PdfOptions;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class Image implements Closeable {
	private final List<BufferedImage> frames;

	private Image(List<BufferedImage> frames) {
		this.frames = frames;
	}

	/** Reads every frame of the file; a file no reader knows throws. */
	public static Image load(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		List<BufferedImage> frames = new ArrayList<>();
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				throw new IOException("unsupported image: " + path);
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				int count = reader.getNumImages(true);
				for (int i = 0; i < count; i++) {
					frames.add(reader.read(i));
				}
			} finally {
				reader.dispose();
			}
		}
		return new Image(frames);
	}

	/** The first frame's size in pixels. */
	public int getWidth() {
		return frames.get(0).getWidth();
	}

	public int getHeight() {
		return frames.get(0).getHeight();
	}

	public void save(String path, PdfOptions options) throws IOException {
		try (PDDocument pdf = new PDDocument()) {
			for (BufferedImage frame : frames) {
				PDPage page = new PDPage(new PDRectangle(frame.getWidth(), frame.getHeight()));
				pdf.addPage(page);
				PDImageXObject image = LosslessFactory.createFromImage(pdf, frame);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					content.drawImage(image, 0, 0, frame.getWidth(), frame.getHeight());
				}
			}
			pdf.save(new File(path));
		}
	}

	@Override
	public void close() {
		frames.clear();
	}
}
