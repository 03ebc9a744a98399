/*
 * Checks the cad2pdf tool end to end. Before each test a small DXF drawing is written to a
 * temporary folder. Each test then runs Main in a child JVM through MainRunner with format and dpi
 * options. DXF output is loaded back with Aspose.CAD to check the layer colour, the kinds of
 * entity, and the coordinates left once block inserts are resolved. PNG and PDF output are checked
 * for size, ink and page count, and bad options must be refused.
 */
package com.zensavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.cad.Image;
import com.aspose.cad.fileformats.cad.CadImage;
import com.aspose.cad.fileformats.cad.cadobjects.Cad2DPoint;
import com.aspose.cad.fileformats.cad.cadobjects.CadArc;
import com.aspose.cad.fileformats.cad.cadobjects.CadBaseEntity;
import com.aspose.cad.fileformats.cad.cadobjects.CadLine;
import com.aspose.cad.fileformats.cad.cadobjects.CadLwPolyline;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CadTest {
	@TempDir
	File dir;
	File dxf;

	/**
	 * Layer WALLS in colour 3; a LINE, CIRCLE, ARC, closed LWPOLYLINE with a bulge, POLYLINE, and
	 * an INSERT of block B (a line from (0,0) to (2,0)) at (5,5) turned 90 degrees.
	 */
	@BeforeEach
	void makeDxf() throws Exception {
		dxf = new File(dir, "plan.dxf");
		// Lines alternate DXF group code and value. 62 gives WALLS colour 3, 70 with 1 closes the
		// LWPOLYLINE, 42 puts bulge 0.5 on its first segment, and 50 turns the INSERT by 90
		// degrees. The final empty string leaves a newline after EOF.
		Files.writeString(dxf.toPath(), String.join("\n",
				"0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LAYER", "70", "1",
				"0", "LAYER", "2", "WALLS", "70", "0", "62", "3", "6", "CONTINUOUS", "0", "ENDTAB", "0", "ENDSEC",
				"0", "SECTION", "2", "BLOCKS", "0", "BLOCK", "8", "0", "2", "B", "70", "0", "10", "0", "20", "0", "30", "0",
				"0", "LINE", "8", "0", "10", "0", "20", "0", "11", "2", "21", "0", "0", "ENDBLK", "8", "0", "0", "ENDSEC",
				"0", "SECTION", "2", "ENTITIES",
				"0", "LINE", "8", "WALLS", "10", "0", "20", "0", "11", "10", "21", "0",
				"0", "CIRCLE", "8", "WALLS", "10", "5", "20", "5", "40", "2",
				"0", "ARC", "8", "0", "10", "5", "20", "5", "40", "3", "50", "0", "51", "90",
				"0", "LWPOLYLINE", "8", "0", "90", "3", "70", "1", "10", "0", "20", "0", "42", "0.5", "10", "10", "20", "0",
				"10", "10", "20", "10",
				"0", "POLYLINE", "8", "0", "66", "1", "10", "0", "20", "0", "70", "0",
				"0", "VERTEX", "8", "0", "10", "0", "20", "10", "0", "VERTEX", "8", "0", "10", "10", "20", "10", "0", "SEQEND",
				"0", "INSERT", "8", "0", "2", "B", "10", "5", "20", "5", "50", "90",
				"0", "ENDSEC", "0", "EOF", ""));
	}

	/**
	 * Always runs cad2pdf with the shared drawing as the only input. The whole options string goes
	 * in as one -options value.
	 */
	private MainRunner.Result convert(File output, String options) throws Exception {
		return MainRunner.run(List.of(dxf), output, "-convert", "cad2pdf", options);
	}

	@Test
	void dxfExpandsTheInsertAndKeepsTheLayerColour() throws Exception {
		File out = new File(dir, "clean.dxf");
		MainRunner.Result r = convert(out, "format=dxf;dpi=96;");
		assertEquals(0, r.exit, r.toString());
		try (CadImage back = (CadImage) Image.load(out.getPath())) {
			assertEquals(3, back.getLayers().getLayer("WALLS").getColorId(), r.toString());
			// Type codes go into a set, so counts do not matter, but an entity of any further type
			// makes the equality below fail.
			Set<Integer> types = new TreeSet<>();
			boolean moved = false;
			for (CadBaseEntity e : back.getEntities()) {
				types.add(e.getTypeName());
				if (e instanceof CadLine) {
					CadLine line = (CadLine) e;
					// Block B's line (0,0)-(2,0) turned 90 degrees is (0,0)-(0,2). Moved to the
					// insertion point (5,5), it becomes (5,5)-(5,7). The OR keeps moved true once
					// any line matches within 1e-6.
					moved |= Math.abs(line.getFirstPoint().getX() - 5) < 1e-6 && Math.abs(line.getFirstPoint().getY() - 5) < 1e-6
							&& Math.abs(line.getSecondPoint().getX() - 5) < 1e-6 && Math.abs(line.getSecondPoint().getY() - 7) < 1e-6;
				}
			}
			// Both polylines come back as LWPOLYLINE (20), the insert as its line.
			assertEquals(Set.of(4, 20, 49, 51), types, r.toString());
			assertTrue(moved, "no line from (5,5) to (5,7)\n" + r);
		}
	}

	/**
	 * Block M (an arc about (1,0) from 0 to 90 degrees and a line bulging by 1) inserted mirrored
	 * in x; block E (a unit circle) inserted at (20,0) twice as wide as high.
	 */
	@Test
	void dxfMirrorsArcsAndBulgesAndStretchesCircles() throws Exception {
		// Replaces the drawing with one that has no TABLES section. In INSERT, 41 is the x scale
		// and 42 the y scale. M gets x scale -1, a mirror in x, and E is stretched 2 by 1.
		Files.writeString(dxf.toPath(), String.join("\n",
				"0", "SECTION", "2", "BLOCKS", "0", "BLOCK", "8", "0", "2", "M", "70", "0", "10", "0", "20", "0", "30", "0",
				"0", "ARC", "8", "0", "10", "1", "20", "0", "40", "1", "50", "0", "51", "90",
				"0", "LWPOLYLINE", "8", "0", "90", "2", "70", "0", "10", "0", "20", "0", "42", "1", "10", "0", "20", "2",
				"0", "ENDBLK", "8", "0", "0", "BLOCK", "8", "0", "2", "E", "70", "0", "10", "0", "20", "0", "30", "0",
				"0", "CIRCLE", "8", "0", "10", "0", "20", "0", "40", "1", "0", "ENDBLK", "8", "0", "0", "ENDSEC",
				"0", "SECTION", "2", "ENTITIES",
				"0", "INSERT", "8", "0", "2", "M", "10", "0", "20", "0", "41", "-1",
				"0", "INSERT", "8", "0", "2", "E", "10", "20", "20", "0", "41", "2", "42", "1",
				"0", "ENDSEC", "0", "EOF", ""));
		File out = new File(dir, "clean.dxf");
		MainRunner.Result r = convert(out, "format=dxf;dpi=96;");
		assertEquals(0, r.exit, r.toString());
		try (CadImage back = (CadImage) Image.load(out.getPath())) {
			CadArc arc = null;
			CadLwPolyline bulged = null;
			CadLwPolyline ellipse = null;
			for (CadBaseEntity e : back.getEntities()) {
				if (e instanceof CadArc) {
					arc = (CadArc) e;
				} else if (e instanceof CadLwPolyline) {
					CadLwPolyline pl = (CadLwPolyline) e;
					// The bulged segment keeps its two vertices. Any other polyline is taken as
					// circle E, which comes back as a polyline once stretched.
					if (pl.getCoordinates().size() == 2) {
						bulged = pl;
					} else {
						ellipse = pl;
					}
				}
			}
			// Mirrored, the arc runs from (-1,1) to (-2,0) about (-1,0): 90 to 180 degrees.
			assertEquals(-1, arc.getCenterPoint().getX(), 1e-6, r.toString());
			// The arc's ends (2,0) and (1,1) mirror to (-2,0) and (-1,1), which lie at 180 and 90
			// degrees about (-1,0). Counterclockwise, the arc now starts at 90.
			assertEquals(90, arc.getStartAngle(), 1e-6, r.toString());
			assertEquals(180, arc.getEndAngle(), 1e-6, r.toString());
			// A mirror reverses the direction of travel along the segment, so bulge 1 must turn
			// into -1.
			assertEquals(-1, bulged.getBugle().get(0), 1e-6, r.toString());
			double maxX = -1e9, maxY = -1e9;
			for (Cad2DPoint p : ellipse.getCoordinates()) {
				maxX = Math.max(maxX, p.getX());
				maxY = Math.max(maxY, p.getY());
			}
			// A unit circle at (20,0) stretched 2 in x and 1 in y spans x from 18 to 22 and y from
			// -1 to 1.
			assertEquals(22, maxX, 1e-6, r.toString());
			assertEquals(1, maxY, 1e-6, r.toString());
		}
	}

	@Test
	void pngAndPdfDrawTheDrawing() throws Exception {
		File png = new File(dir, "plan.png");
		MainRunner.Result r = convert(png, "format=png;dpi=96;");
		assertEquals(0, r.exit, r.toString());
		BufferedImage image = ImageIO.read(png);
		assertEquals(1600, image.getWidth());
		assertEquals(1600, image.getHeight());
		int dark = 0;
		for (int y = 0; y < 1600; y++) {
			for (int x = 0; x < 1600; x++) {
				// Counts pixels whose lowest byte, blue, is under 128. More than 1000 of them
				// shows that lines were drawn on an otherwise blank page.
				dark += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
			}
		}
		assertTrue(dark > 1000, "dark pixels: " + dark);

		File pdf = new File(dir, "plan.pdf");
		r = convert(pdf, "format=pdf;dpi=96;");
		assertEquals(0, r.exit, r.toString());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
		}
	}

	@Test
	void zeroDpiAndFormatsTheStandInLacksAreRefused() throws Exception {
		// A dpi of 0 gets code 11 and exit 1, the same result as the rejected command lines in
		// MainContractTest.
		MainRunner.Result r = convert(new File(dir, "a.png"), "format=png;dpi=0;");
		assertEquals(11, r.code, r.toString());
		assertEquals(1, r.exit, r.toString());
		// SVG output is refused with exit 1, and the message must contain the phrase checked
		// below.
		r = convert(new File(dir, "a.svg"), "format=svg;dpi=96;");
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.msg.contains("stand-in"), r.toString());
	}
}
