// Part of the CAD stand-in: turns a CadImage's lines, circles, arcs and polylines (block inserts
// expanded) into one Java2D path, fits it to the page the options give and draws it black on white,
// with Java2D for javax.imageio or with Apache PDFBox for PDF.
package com.aspose.cad;

import com.aspose.cad.fileformats.cad.CadBlockDictionary;
import com.aspose.cad.fileformats.cad.CadImage;
import com.aspose.cad.fileformats.cad.cadobjects.Cad2DPoint;
import com.aspose.cad.fileformats.cad.cadobjects.CadArc;
import com.aspose.cad.fileformats.cad.cadobjects.CadBaseEntity;
import com.aspose.cad.fileformats.cad.cadobjects.CadBlockEntity;
import com.aspose.cad.fileformats.cad.cadobjects.CadCircle;
import com.aspose.cad.fileformats.cad.cadobjects.CadInsertObject;
import com.aspose.cad.fileformats.cad.cadobjects.CadLine;
import com.aspose.cad.fileformats.cad.cadobjects.CadLwPolyline;
import com.aspose.cad.fileformats.cad.cadobjects.polylines.CadPolyline;
import com.aspose.cad.fileformats.cad.cadobjects.vertices.CadVertexBase;
import com.aspose.cad.imageoptions.BmpOptions;
import com.aspose.cad.imageoptions.GifOptions;
import com.aspose.cad.imageoptions.JpegOptions;
import com.aspose.cad.imageoptions.PdfOptions;
import com.aspose.cad.imageoptions.PngOptions;
import com.aspose.cad.imageoptions.TiffOptions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

final class Drawing {
	/** Blocks that insert themselves end here. */
	private static final int MAX_INSERT_DEPTH = 16;

	/**
	 * The page is options' page size in pixels at the options' dpi (96 when unset); a PDF page has
	 * the same size in inches. The drawing fills 90% of it, centred.
	 */
	static void save(CadImage image, String path, ImageOptionsBase options) throws IOException {
		String format = format(options);
		// Only the horizontal dpi is read, so the vertical value of a ResolutionSetting has no
		// effect on the page or stroke size in this stub.
		double dpi = options.resolution != null ? options.resolution.horizontal : 96;
		double width = options.rasterization.getPageWidth();
		double height = options.rasterization.getPageHeight();
		Path2D.Double geometry = new Path2D.Double();
		// Only the model-space entities kept by DxfReader are drawn, so paper-space layouts, which
		// Aspose.CAD can render, never reach the page.
		for (CadBaseEntity e : image.getEntities()) {
			add(geometry, e, new AffineTransform(), image.getBlockEntities(), 0);
		}
		if (format.equals("pdf")) {
			savePdf(geometry, path, (float) (width * 72 / dpi), (float) (height * 72 / dpi));
			return;
		}
		BufferedImage img = new BufferedImage((int) Math.round(width), (int) Math.round(height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// Every entity is drawn black on white whatever its colour or layer, whereas Aspose.CAD
		// renders entity and layer colours.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke((float) Math.max(1, dpi / 96)));
		g.draw(fit(geometry, img.getWidth(), img.getHeight(), true).createTransformedShape(geometry));
		g.dispose();
		if (!ImageIO.write(img, format, new File(path))) {
			throw new IOException("javax.imageio has no writer for " + format);
		}
	}

	private static String format(ImageOptionsBase options) {
		if (options instanceof PdfOptions) {
			return "pdf";
		} else if (options instanceof PngOptions) {
			return "png";
		} else if (options instanceof JpegOptions) {
			return "jpeg";
		} else if (options instanceof BmpOptions) {
			return "bmp";
		} else if (options instanceof GifOptions) {
			return "gif";
		} else if (options instanceof TiffOptions) {
			return "tiff";
		}
		// Any options type other than the six mapped above throws here, while Aspose.CAD itself
		// also exports formats such as EMF and SVG.
		throw new UnsupportedOperationException("the CAD stand-in cannot save " + options.getClass().getSimpleName().replace("Options", "")
				+ "; it writes pdf, png, jpg, bmp, gif and tiff");
	}

	private static void savePdf(Path2D geometry, String path, float width, float height) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(width, height));
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				// PDF strokes get a fixed width of 0.75 points, since no lineweights are read from
				// the drawing in this stub.
				cs.setLineWidth(0.75f);
				// The shapes built here have no quadratic segments.
				PathIterator it = fit(geometry, width, height, false).createTransformedShape(geometry).getPathIterator(null);
				float[] c = new float[6];
				boolean any = false;
				for (; !it.isDone(); it.next()) {
					switch (it.currentSegment(c)) {
					case PathIterator.SEG_MOVETO:
						cs.moveTo(c[0], c[1]);
						break;
					case PathIterator.SEG_LINETO:
						cs.lineTo(c[0], c[1]);
						break;
					case PathIterator.SEG_CUBICTO:
						cs.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
						break;
					case PathIterator.SEG_CLOSE:
						cs.closePath();
						break;
					default:
						break;
					}
					any = true;
				}
				if (any) {
					cs.stroke();
				}
			}
			doc.save(path);
		}
	}

	/** Maps drawing units to the page: 90% of it, centred; y turned down for raster images. */
	private static AffineTransform fit(Shape geometry, double width, double height, boolean yDown) {
		Rectangle2D b = geometry.getBounds2D();
		double s = Math.min(width * 0.9 / b.getWidth(), height * 0.9 / b.getHeight());
		if (!Double.isFinite(s) || s <= 0) {
			s = 1;
		}
		AffineTransform t = AffineTransform.getTranslateInstance(width / 2, height / 2);
		t.scale(s, yDown ? -s : s);
		t.translate(-b.getCenterX(), -b.getCenterY());
		return t;
	}

	private static void add(Path2D.Double out, CadBaseEntity e, AffineTransform at, CadBlockDictionary blocks, int depth) {
		Shape shape = null;
		switch (e.getTypeName()) {
		case 49:
			CadLine line = (CadLine) e;
			shape = new Line2D.Double(line.getFirstPoint().getX(), line.getFirstPoint().getY(), line.getSecondPoint().getX(),
					line.getSecondPoint().getY());
			break;
		case 51:
			CadCircle circle = (CadCircle) e;
			double r = circle.getRadius();
			shape = new Ellipse2D.Double(circle.getCenterPoint().getX() - r, circle.getCenterPoint().getY() - r, 2 * r, 2 * r);
			break;
		case 4:
			CadArc arc = (CadArc) e;
			double sweep = (arc.getEndAngle() - arc.getStartAngle()) % 360;
			shape = arc(arc.getCenterPoint(), arc.getRadius(), arc.getStartAngle(), sweep <= 0 ? sweep + 360 : sweep);
			break;
		case 20:
			CadLwPolyline lw = (CadLwPolyline) e;
			shape = polyline(lw.getCoordinates(), lw.getBugle(), (lw.getFlag() & 1) != 0);
			break;
		case 30:
			List<Cad2DPoint> points = new ArrayList<>();
			List<Double> bulges = new ArrayList<>();
			for (CadBaseEntity child : e.getChildObjects()) {
				points.add(((CadVertexBase) child).getLocationPoint());
				bulges.add(((CadVertexBase) child).getBugle());
			}
			shape = polyline(points, bulges, (((CadPolyline) e).getFlag() & 1) != 0);
			break;
		case 15:
			insert(out, (CadInsertObject) e, at, blocks, depth);
			break;
		default:
			break;
		}
		if (shape != null) {
			out.append(at.createTransformedShape(shape), false);
		}
	}

	/** Each copy of the grid is moved along the insert's rotated axes. */
	private static void insert(Path2D.Double out, CadInsertObject ins, AffineTransform at, CadBlockDictionary blocks, int depth) {
		CadBlockEntity block = blocks.get_Item(ins.getName());
		if (block == null || depth >= MAX_INSERT_DEPTH) {
			return;
		}
		for (int row = 0; row < Math.max(1, ins.getRowCount()); row++) {
			for (int col = 0; col < Math.max(1, ins.getColumnCount()); col++) {
				AffineTransform t = new AffineTransform(at);
				t.translate(ins.getInsertionPoint().getX(), ins.getInsertionPoint().getY());
				t.rotate(Math.toRadians(ins.getRotationAngle()));
				t.translate(col * ins.getColumnSpacing(), row * ins.getRowSpacing());
				t.scale(ins.getScaleX(), ins.getScaleY());
				t.translate(-block.getBasePoint().getX(), -block.getBasePoint().getY());
				for (CadBaseEntity child : block.getEntities()) {
					add(out, child, t, blocks, depth + 1);
				}
			}
		}
	}

	/**
	 * A bulge b makes the segment to the next vertex an arc of 4 atan(b) radians, counter-clockwise
	 * when b is positive.
	 */
	private static Path2D polyline(List<? extends Cad2DPoint> points, List<Double> bulges, boolean closed) {
		Path2D.Double p = new Path2D.Double();
		int n = points.size();
		if (n == 0) {
			return p;
		}
		p.moveTo(points.get(0).getX(), points.get(0).getY());
		for (int i = 0; i < (closed ? n : n - 1); i++) {
			Cad2DPoint a = points.get(i);
			Cad2DPoint b = points.get((i + 1) % n);
			double bulge = i < bulges.size() ? bulges.get(i) : 0;
			double dx = b.getX() - a.getX();
			double dy = b.getY() - a.getY();
			double chord = Math.hypot(dx, dy);
			if (bulge == 0 || chord == 0) {
				p.lineTo(b.getX(), b.getY());
				continue;
			}
			double angle = 4 * Math.atan(bulge);
			// The centre lies off the chord's middle, to the left for a counter-clockwise arc.
			double h = chord / (2 * Math.tan(angle / 2));
			double cx = (a.getX() + b.getX()) / 2 - h * dy / chord;
			double cy = (a.getY() + b.getY()) / 2 + h * dx / chord;
			double start = Math.toDegrees(Math.atan2(a.getY() - cy, a.getX() - cx));
			p.append(arc(new Cad2DPoint(cx, cy), Math.hypot(a.getX() - cx, a.getY() - cy), start, Math.toDegrees(angle)), true);
		}
		return p;
	}

	/** Java2D measures arc angles with y down, so angles in the drawing's y-up frame change sign. */
	private static Arc2D arc(Cad2DPoint center, double r, double startDeg, double sweepDeg) {
		return new Arc2D.Double(center.getX() - r, center.getY() - r, 2 * r, 2 * r, -startDeg, -sweepDeg, Arc2D.OPEN);
	}

	private Drawing() {
	}
}
