// Part of the PDF stand-in: shrinks a document (compress job) with PDFBox: re-encodes and downsamples
// images, links identical image streams, and drops embedded font programs.
package com.aspose.pdf;

import com.aspose.pdf.optimization.ImageCompressionOptions;
import com.aspose.pdf.optimization.OptimizationOptions;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

// RemoveUnusedObjects and RemoveUnusedStreams need no code: PDFBox's save writes only the objects
// reachable from the trailer, so whatever no page uses (and the images replaced here) is left out.
final class Optimizer {
	/** An image XObject as one page's resources name it, with the page it sits on. */
	private record ImageUse(PDResources resources, COSName name, PDImageXObject image, PDRectangle pageBox) {
	}

	static void optimize(Document document, OptimizationOptions options) throws IOException {
		ImageCompressionOptions imageOptions = options.getImageCompressionOptions();
		boolean compress = options.getCompressImages() || imageOptions.getCompressImages();
		List<ImageUse> images = new ArrayList<>();
		for (PDPage page : document.pd.getPages()) {
			walk(page.getResources(), page.getMediaBox(), images, options.getUnembedFonts(),
					new IdentityHashMap<>());
		}
		if (options.getLinkDuplcateStreams()) {
			linkDuplicates(images);
		}
		if (!compress && !options.getResizeImages()) {
			return;
		}
		// An image shared by several pages (or linked above) is re-encoded once.
		Map<COSStream, PDImageXObject> done = new IdentityHashMap<>();
		for (ImageUse use : images) {
			PDImageXObject replacement = done.get(use.image.getCOSObject());
			if (replacement == null && !done.containsKey(use.image.getCOSObject())) {
				replacement = reencode(document, use, compress, options.getResizeImages(), imageOptions);
				done.put(use.image.getCOSObject(), replacement);
			}
			if (replacement != null) {
				use.resources.put(use.name, replacement);
			}
		}
	}

	/** Collects the image XObjects of resources and of the form XObjects nested in them. */
	private static void walk(PDResources resources, PDRectangle pageBox, List<ImageUse> images, boolean unembedFonts,
			Map<COSDictionary, Boolean> seen) throws IOException {
		if (resources == null || seen.put(resources.getCOSObject(), true) != null) {
			return;
		}
		if (unembedFonts) {
			unembedFonts(resources);
		}
		for (COSName name : resources.getXObjectNames()) {
			PDXObject xObject = resources.getXObject(name);
			if (xObject instanceof PDImageXObject image) {
				if (!image.isStencil()) {
					images.add(new ImageUse(resources, name, image, pageBox));
				}
			} else if (xObject instanceof PDFormXObject form) {
				walk(form.getResources(), pageBox, images, unembedFonts, seen);
			}
		}
	}

	/** Removes the font programs from the descriptors of the fonts (and Type0 descendants) of resources. */
	private static void unembedFonts(PDResources resources) {
		COSDictionary fonts = resources.getCOSObject().getCOSDictionary(COSName.FONT);
		if (fonts == null) {
			return;
		}
		for (COSName name : fonts.keySet()) {
			if (!(fonts.getDictionaryObject(name) instanceof COSDictionary font)) {
				continue;
			}
			removeFontFiles(font);
			COSArray descendants = font.getCOSArray(COSName.DESCENDANT_FONTS);
			if (descendants != null) {
				for (int i = 0; i < descendants.size(); i++) {
					if (descendants.getObject(i) instanceof COSDictionary descendant) {
						removeFontFiles(descendant);
					}
				}
			}
		}
	}

	private static void removeFontFiles(COSDictionary font) {
		COSDictionary descriptor = font.getCOSDictionary(COSName.FONT_DESC);
		if (descriptor != null) {
			descriptor.removeItem(COSName.FONT_FILE);
			descriptor.removeItem(COSName.FONT_FILE2);
			descriptor.removeItem(COSName.FONT_FILE3);
		}
	}

	/** Points every use of an image whose stream and format equal an earlier one's at that earlier image. */
	private static void linkDuplicates(List<ImageUse> images) throws IOException {
		Map<String, PDImageXObject> first = new HashMap<>();
		for (int i = 0; i < images.size(); i++) {
			ImageUse use = images.get(i);
			PDImageXObject original = first.putIfAbsent(key(use.image), use.image);
			if (original != null && original.getCOSObject() != use.image.getCOSObject()) {
				use.resources.put(use.name, original);
				images.set(i, new ImageUse(use.resources, use.name, original, use.pageBox));
			}
		}
	}

	/** The digest of the encoded bytes and the entries that say how to read them. */
	private static String key(PDImageXObject image) throws IOException {
		COSStream stream = image.getCOSObject();
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		try (InputStream in = stream.createRawInputStream()) {
			digest.update(in.readAllBytes());
		}
		StringBuilder key = new StringBuilder(HexFormat.of().formatHex(digest.digest()));
		for (COSName entry : new COSName[] { COSName.WIDTH, COSName.HEIGHT, COSName.BITS_PER_COMPONENT,
				COSName.COLORSPACE, COSName.FILTER, COSName.DECODE_PARMS, COSName.DECODE, COSName.SMASK,
				COSName.MASK }) {
			COSBase value = stream.getDictionaryObject(entry);
			// Indirect parts (a mask, an ICC stream) count as the same only when they are the same object.
			key.append('|').append(value instanceof COSStream ? System.identityHashCode(value) : String.valueOf(value));
		}
		return key.toString();
	}

	/**
	 * The image downsampled to maxResolution and/or re-encoded as JPEG, or null when that is not smaller.
	 * The resolution is the image's pixels over the size of the page it sits on (its media box), which is
	 * right for full-page images and counts smaller drawn images as less dense than they are.
	 */
	private static PDImageXObject reencode(Document document, ImageUse use, boolean compress, boolean resize,
			ImageCompressionOptions imageOptions) throws IOException {
		PDImageXObject image = use.image;
		if (image.getColorKeyMask() != null) {
			// Colour-key masking names exact source colours, which re-encoding would not keep.
			return null;
		}
		BufferedImage pixels = image.getOpaqueImage();
		if (resize) {
			double ppi = Math.max(image.getWidth() * 72.0 / use.pageBox.getWidth(),
					image.getHeight() * 72.0 / use.pageBox.getHeight());
			if (ppi > imageOptions.getMaxResolution()) {
				pixels = scale(pixels, imageOptions.getMaxResolution() / ppi);
			}
		}
		if (!compress && pixels.getWidth() == image.getWidth()) {
			return null;
		}
		PDImageXObject result = compress
				? JPEGFactory.createFromImage(document.pd, pixels, imageOptions.getImageQuality() / 100f)
				: LosslessFactory.createFromImage(document.pd, pixels);
		if (result.getCOSObject().getLength() >= image.getCOSObject().getLength()) {
			return null;
		}
		// The transparency stays as it was: a mask may differ in size from the image it masks.
		COSStream old = image.getCOSObject();
		for (COSName entry : new COSName[] { COSName.SMASK, COSName.MASK }) {
			if (old.getItem(entry) != null) {
				result.getCOSObject().setItem(entry, old.getItem(entry));
			}
		}
		return result;
	}

	private static BufferedImage scale(BufferedImage source, double factor) {
		int width = Math.max(1, (int) Math.round(source.getWidth() * factor));
		int height = Math.max(1, (int) Math.round(source.getHeight() * factor));
		int type = source.getType() == BufferedImage.TYPE_BYTE_GRAY ? BufferedImage.TYPE_BYTE_GRAY
				: BufferedImage.TYPE_INT_RGB;
		BufferedImage scaled = new BufferedImage(width, height, type);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}

	private Optimizer() {
	}
}
