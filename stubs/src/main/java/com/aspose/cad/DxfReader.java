// Part of the CAD stand-in: reads an ASCII DXF into a CadImage: the LAYER table's colours, the
// BLOCKS and the model-space ENTITIES (LINE, CIRCLE, ARC, LWPOLYLINE, POLYLINE with its VERTEX
// records up to SEQEND, INSERT); other entities, and those in paper space (group 67 = 1), are
// skipped.
package com.aspose.cad;

import com.aspose.cad.fileformats.cad.CadBlockDictionary;
import com.aspose.cad.fileformats.cad.CadImage;
import com.aspose.cad.fileformats.cad.CadLayersList;
import com.aspose.cad.fileformats.cad.cadobjects.Cad2DPoint;
import com.aspose.cad.fileformats.cad.cadobjects.Cad3DPoint;
import com.aspose.cad.fileformats.cad.cadobjects.CadArc;
import com.aspose.cad.fileformats.cad.cadobjects.CadBaseEntity;
import com.aspose.cad.fileformats.cad.cadobjects.CadBlockEntity;
import com.aspose.cad.fileformats.cad.cadobjects.CadCircle;
import com.aspose.cad.fileformats.cad.cadobjects.CadInsertObject;
import com.aspose.cad.fileformats.cad.cadobjects.CadLine;
import com.aspose.cad.fileformats.cad.cadobjects.CadLwPolyline;
import com.aspose.cad.fileformats.cad.cadobjects.polylines.CadPolyline;
import com.aspose.cad.fileformats.cad.cadobjects.vertices.CadVertexBase;
import com.aspose.cad.fileformats.cad.cadtables.CadLayerTable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class DxfReader {
	/** One DXF record: the value of its group 0 and the groups up to the next group 0. */
	private static final class Record {
		final String type;
		final List<Integer> codes = new ArrayList<>();
		final List<String> values = new ArrayList<>();

		Record(String type) {
			this.type = type;
		}

		String text(int code, String missing) {
			int i = codes.indexOf(code);
			return i < 0 ? missing : values.get(i);
		}

		double num(int code, double missing) {
			int i = codes.indexOf(code);
			return i < 0 ? missing : Double.parseDouble(values.get(i));
		}

		int integer(int code, int missing) {
			int i = codes.indexOf(code);
			return i < 0 ? missing : Integer.parseInt(values.get(i));
		}

		Cad3DPoint point(int xCode) {
			return new Cad3DPoint(num(xCode, 0), num(xCode + 10, 0));
		}
	}

	static CadImage read(Path path) throws IOException {
		List<Record> records = records(path);
		LinkedHashMap<String, CadLayerTable> layers = new LinkedHashMap<>();
		LinkedHashMap<String, CadBlockEntity> blocks = new LinkedHashMap<>();
		List<CadBaseEntity> modelSpace = new ArrayList<>();
		String section = "";
		Record block = null;
		List<CadBaseEntity> target = null;
		CadPolyline polyline = null;
		for (Record r : records) {
			if (r.type.equals("SECTION")) {
				section = r.text(2, "");
				target = section.equals("ENTITIES") ? modelSpace : null;
			} else if (section.equals("TABLES") && r.type.equals("LAYER")) {
				// Only each layer's colour is kept; its linetype and its frozen or locked flags
				// are not read.
				layers.put(r.text(2, ""), new CadLayerTable(r.integer(62, 7)));
			} else if (section.equals("BLOCKS") && r.type.equals("BLOCK")) {
				block = r;
				target = new ArrayList<>();
			} else if (section.equals("BLOCKS") && r.type.equals("ENDBLK") && block != null) {
				blocks.put(block.text(2, ""), new CadBlockEntity(block.point(10), target.toArray(new CadBaseEntity[0])));
				block = null;
				target = null;
			} else if (r.type.equals("VERTEX") && polyline != null) {
				polyline.getChildObjects().add(new CadVertexBase(r.text(8, "0"), r.integer(62, 256), r.point(10), r.num(42, 0)));
			} else if (r.type.equals("SEQEND")) {
				polyline = null;
			} else if (target != null && r.integer(67, 0) == 0) {
				CadBaseEntity e = entity(r);
				if (e != null) {
					target.add(e);
				}
				if (e instanceof CadPolyline) {
					polyline = (CadPolyline) e;
				}
			}
		}
		return new CadImage(modelSpace.toArray(new CadBaseEntity[0]), new CadBlockDictionary(blocks), new CadLayersList(layers));
	}

	/** null for an entity the stand-in skips. */
	private static CadBaseEntity entity(Record r) {
		String layer = r.text(8, "0");
		int color = r.integer(62, 256);
		switch (r.type) {
		case "LINE":
			return new CadLine(layer, color, r.point(10), r.point(11));
		case "CIRCLE":
			return new CadCircle(layer, color, r.point(10), r.num(40, 0));
		case "ARC":
			return new CadArc(layer, color, r.point(10), r.num(40, 0), r.num(50, 0), r.num(51, 360));
		case "LWPOLYLINE":
			List<Cad2DPoint> points = new ArrayList<>();
			List<Double> bulges = new ArrayList<>();
			for (int i = 0; i < r.codes.size(); i++) {
				int code = r.codes.get(i);
				double value = code == 10 || code == 20 || code == 42 ? Double.parseDouble(r.values.get(i)) : 0;
				if (code == 10) {
					points.add(new Cad2DPoint(value, 0));
					bulges.add(0.0);
				} else if (code == 20 && !points.isEmpty()) {
					int last = points.size() - 1;
					points.set(last, new Cad2DPoint(points.get(last).getX(), value));
				} else if (code == 42 && !points.isEmpty()) {
					bulges.set(bulges.size() - 1, value);
				}
			}
			return new CadLwPolyline(layer, color, points, bulges, r.integer(70, 0));
		case "POLYLINE":
			return new CadPolyline(layer, color, r.integer(70, 0));
		case "INSERT":
			return new CadInsertObject(layer, color, r.text(2, ""), r.point(10), r.num(41, 1), r.num(42, 1), r.num(50, 0),
					r.integer(70, 1), r.integer(71, 1), r.num(44, 0), r.num(45, 0));
		// TEXT, MTEXT, ELLIPSE, SPLINE, HATCH and any other type that Aspose.CAD reads give null
		// here and are lost from the drawing.
		default:
			return null;
		}
	}

	/** Splits the file's code/value line pairs into records; a code line that is no number is no ASCII DXF. */
	private static List<Record> records(Path path) throws IOException {
		String[] lines = new String(Files.readAllBytes(path), StandardCharsets.UTF_8).split("\r?\n|\r", -1);
		List<Record> records = new ArrayList<>();
		Record current = null;
		for (int i = 0; i + 1 < lines.length; i += 2) {
			int code;
			try {
				code = Integer.parseInt(lines[i].trim());
			} catch (NumberFormatException e) {
				// Binary DXF and DWG files fail here, since only text code/value line pairs are
				// parsed, whereas Aspose.CAD's Image.load reads both.
				throw new IOException("not an ASCII DXF: " + path + " (line " + (i + 1) + ")");
			}
			String value = lines[i + 1].trim();
			if (code == 0) {
				if (value.equals("EOF")) {
					break;
				}
				current = new Record(value);
				records.add(current);
			} else if (current != null) {
				current.codes.add(code);
				current.values.add(value);
			}
		}
		return records;
	}

	private DxfReader() {
	}
}
