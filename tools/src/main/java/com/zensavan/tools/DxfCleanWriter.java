/*
 * Converts an Aspose CadImage into ASCII DXF text by flattening supported model-space geometry,
 * including geometry reached through block inserts, into LINE, LWPOLYLINE, CIRCLE and ARC records,
 * then splicing them into a bundled empty template. write creates a one-shot Writer. Its build
 * pass collects layers, measures a view box from untransformed model-space geometry, and walks
 * every entity with an affine Xform that accumulates insert placement. Each emitted entity becomes
 * a finished DXF string in a list. save then splices layer records, entities, view settings and
 * the handle seed into the template and writes the file with CRLF line endings; because the Writer
 * keeps mutable state, build must run before save and one instance serves one export.
 */
package com.zensavan.tools;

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

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * DXF exporter from Aspose CadImage.
 * Writes lines, polylines, arcs, circles and expanded block inserts into an empty R2010 template.
 */
final class DxfCleanWriter {

    /**
     * Written verbatim as group 330 in every entity header built by head.
     */
    private static final String MODEL_OWNER = "17";
    /**
     * Classpath resource read by loadTemplate; if it is missing, save throws IOException after all
     * geometry has already been built.
     */
    private static final String TEMPLATE_RESOURCE = "dxf_r2010_empty.dxf";
    /**
     * Nesting limit for emit: a child is dropped once its depth exceeds 12, which also stops a
     * block that inserts itself, directly or through other blocks, from recursing without end.
     */
    private static final int MAX_INSERT_DEPTH = 12;

    private DxfCleanWriter() {
    }

    /**
     * Order matters: build fills the entity list, and an export with no entities throws before
     * save, so no output file or directory is created for it.
     */
    static void write(CadImage image, String outputPath) throws Exception {
        if (image == null) {
            throw new IllegalArgumentException("cad image is null");
        }
        Writer w = new Writer(image);
        w.build();
        if (w.entityCount() == 0) {
            throw new IOException("no drawable entities exported to DXF");
        }
        w.save(outputPath);
    }

    /** 2D affine: x' = e00*x + e01*y + e02 ; y' = e10*x + e11*y + e12 */
    private static final class Xform {
        /**
         * Entries of the 2x3 matrix in row order; an Xform never changes after construction, so
         * mul and fromInsert return new instances.
         */
        final double e00, e01, e02, e10, e11, e12;

        Xform(double e00, double e01, double e02, double e10, double e11, double e12) {
            this.e00 = e00;
            this.e01 = e01;
            this.e02 = e02;
            this.e10 = e10;
            this.e11 = e11;
            this.e12 = e12;
        }

        static Xform identity() {
            return new Xform(1, 0, 0, 0, 1, 0);
        }

        /** this = this * other (apply other first) */
        Xform mul(Xform o) {
            // For example, with this a translation by (5,0) and o a uniform scale by 2, the result
            // maps (1,1) first to (2,2) and then to (7,2); emitInsert relies on this order so a
            // parent's placement wraps the child's.
            return new Xform(
                    e00 * o.e00 + e01 * o.e10,
                    e00 * o.e01 + e01 * o.e11,
                    e00 * o.e02 + e01 * o.e12 + e02,
                    e10 * o.e00 + e11 * o.e10,
                    e10 * o.e01 + e11 * o.e11,
                    e10 * o.e02 + e11 * o.e12 + e12);
        }

        /**
         * Writes into the caller's two-element array instead of allocating; Writer passes its
         * shared tmp buffer, so values must be copied out before the next apply.
         */
        void apply(double x, double y, double[] out) {
            out[0] = e00 * x + e01 * y + e02;
            out[1] = e10 * x + e11 * y + e12;
        }

        /**
         * Subtracts the block base point, scales by sx and sy, rotates, then adds the insertion
         * point, so the base point lands exactly on the insertion point. Non-finite or zero scales
         * become 1 and missing points count as the origin. Example: 90 degrees, scale 2, base
         * (1,0), insertion (10,0) maps (1,0) to (10,0) and (2,0) to (10,2).
         */
        static Xform fromInsert(CadInsertObject ins, Cad3DPoint base) {
            double ang = Math.toRadians(deg(ins.getRotationAngle()));
            double c = Math.cos(ang), s = Math.sin(ang);
            double sx = finiteOr(ins.getScaleX(), 1.0);
            double sy = finiteOr(ins.getScaleY(), 1.0);
            if (sx == 0) {
                sx = 1;
            }
            if (sy == 0) {
                sy = 1;
            }
            double bx = base != null ? base.getX() : 0;
            double by = base != null ? base.getY() : 0;
            Cad3DPoint ip = ins.getInsertionPoint();
            double ix = ip != null ? ip.getX() : 0;
            double iy = ip != null ? ip.getY() : 0;
            return new Xform(
                    sx * c, -sy * s, -bx * sx * c + by * sy * s + ix,
                    sx * s, sy * c, -bx * sx * s - by * sy * c + iy);
        }

        /**
         * Compares the lengths of the transformed x and y unit vectors with a tolerance relative
         * to the larger, at least 1e-6 absolute; scales 2 and 3 fail, so circles and arcs are then
         * sampled as polylines instead of written natively.
         */
        boolean uniformScale() {
            double sx = Math.hypot(e00, e10);
            double sy = Math.hypot(e01, e11);
            return Math.abs(sx - sy) < 1e-6 * Math.max(1.0, Math.max(sx, sy));
        }

        /**
         * Length of the transformed x unit vector; used as the radius factor only when
         * uniformScale holds, so it equals the y factor there.
         */
        double scale() {
            return Math.hypot(e00, e10);
        }

        /**
         * Angle of the transformed x axis in degrees, in -180..180; for a mirror across the y axis
         * (e00=-1, e11=1) it is 180, which emitArc uses to reflect arc angles.
         */
        double rotationDeg() {
            return Math.toDegrees(Math.atan2(e10, e00));
        }

        /** A negative determinant: the transform mirrors, so counter-clockwise turns clockwise. */
        boolean mirrored() {
            return e00 * e11 - e01 * e10 < 0;
        }
    }

    /**
     * Holds all state for one export: build fills layers and entities and tracks bounds, and save
     * turns them into the file. The handle counter and collections are never reset, so an instance
     * is used once.
     */
    private static final class Writer {
        private final CadImage image;
        private final CadBlockDictionary blocks;
        /**
         * Output layer table keyed by sanitized name with its color number; insertion order is the
         * order records are written, and "0" is seeded here but skipped by save.
         */
        private final Map<String, Integer> layers = new LinkedHashMap<String, Integer>();
        /**
         * Maps raw layer names to sanitized keys so each name is sanitized once; two raw names
         * that sanitize to the same key share one output layer.
         */
        private final Map<String, String> layerAlias = new LinkedHashMap<String, String>();
        /**
         * Complete DXF text of each emitted entity in emission order, concatenated into the
         * ENTITIES section by save.
         */
        private final List<String> entities = new ArrayList<String>();
        /**
         * Scratch output for Xform.apply, overwritten on every call, so Writer methods must not
         * run concurrently.
         */
        private final double[] tmp = new double[2];
        /**
         * Next handle, printed in hex; entities and then layer records draw from it, and its final
         * value becomes $HANDSEED.
         */
        private int handle = 0x1000;
        /**
         * Bounds start inverted so the first touchView sets them, and hasView stays false if
         * nothing is touched.
         */
        private double viewMinX = Double.POSITIVE_INFINITY;
        private double viewMinY = Double.POSITIVE_INFINITY;
        private double viewMaxX = Double.NEGATIVE_INFINITY;
        private double viewMaxY = Double.NEGATIVE_INFINITY;
        /**
         * Clip box used only for geometry reached through inserts; hasClip stays false when model
         * space has no measurable geometry, and nothing is clipped then.
         */
        private double clipMinX, clipMinY, clipMaxX, clipMaxY;
        private boolean hasClip;
        /**
         * Counts entities whose emission threw; only reported in the log line from save.
         */
        private int skipped;

        Writer(CadImage image) {
            this.image = image;
            this.blocks = image.getBlockEntities();
            layers.put("0", 7);
        }

        int entityCount() {
            return entities.size();
        }

        /**
         * The clip box extends the view box by its own width and height on each side, at least 1:
         * a view of 0..100 by 0..50 clips inserts to -100..200 by -50..100. Layers are collected
         * first so layerOf finds aliases for known layers.
         */
        void build() {
            collectLayers();
            computeViewFromModelSpace();
            if (hasView()) {
                double dx = Math.max(viewMaxX - viewMinX, 1.0);
                double dy = Math.max(viewMaxY - viewMinY, 1.0);
                clipMinX = viewMinX - dx;
                clipMinY = viewMinY - dy;
                clipMaxX = viewMaxX + dx;
                clipMaxY = viewMaxY + dy;
                hasClip = true;
            }
            // Top-level entities start with the identity transform at depth 0 and fromInsert
            // false, so they are never clipped.
            CadBaseEntity[] ents = image.getEntities();
            if (ents == null) {
                return;
            }
            for (CadBaseEntity e : ents) {
                emit(e, Xform.identity(), 0, false);
            }
            // Without any bounds, save would compute the viewport from infinities; a unit box
            // keeps those numbers finite.
            if (!hasView()) {
                viewMinX = 0;
                viewMinY = 0;
                viewMaxX = 1;
                viewMaxY = 1;
            }
        }

        /**
         * Uses raw coordinates of top-level lines, light polylines, circles and arcs (by their
         * full circle box) and polyline vertices; inserts are not expanded, so block geometry
         * never widens the view or clip. A failure on one entity is swallowed and the scan
         * continues.
         */
        void computeViewFromModelSpace() {
            CadBaseEntity[] ents = image.getEntities();
            if (ents == null) {
                return;
            }
            for (CadBaseEntity e : ents) {
                if (e == null) {
                    continue;
                }
                int type = e.getTypeName();
                try {
                    // The type codes tested here match the casts used in emit; an entity of an
                    // unexpected class throws ClassCastException, which the catch below swallows.
                    if (type == 49) {
                        CadLine line = (CadLine) e;
                        Cad3DPoint a = line.getFirstPoint();
                        Cad3DPoint b = line.getSecondPoint();
                        if (a != null && isFinitePoint(a)) {
                            touchView(a.getX(), a.getY());
                        }
                        if (b != null && isFinitePoint(b)) {
                            touchView(b.getX(), b.getY());
                        }
                    } else if (type == 20) {
                        List<Cad2DPoint> pts = ((CadLwPolyline) e).getCoordinates();
                        if (pts == null) {
                            continue;
                        }
                        for (Cad2DPoint p : pts) {
                            if (p != null && isFinitePoint(p)) {
                                touchView(p.getX(), p.getY());
                            }
                        }
                    } else if (type == 51 || type == 4) {
                        CadCircle c = (CadCircle) e;
                        Cad3DPoint p = c.getCenterPoint();
                        double r = c.getRadius();
                        if (p != null && isFinitePoint(p) && Double.isFinite(r) && r > 0) {
                            touchView(p.getX() - r, p.getY() - r);
                            touchView(p.getX() + r, p.getY() + r);
                        }
                    } else if (type == 30) {
                        List<CadBaseEntity> children = e.getChildObjects();
                        if (children == null) {
                            continue;
                        }
                        for (CadBaseEntity ch : children) {
                            if (!(ch instanceof CadVertexBase)) {
                                continue;
                            }
                            Cad3DPoint loc = ((CadVertexBase) ch).getLocationPoint();
                            if (loc != null && isFinitePoint(loc)) {
                                touchView(loc.getX(), loc.getY());
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Registers every named layer in the drawing, used or not, with its color. "0" keeps its
         * seeded color 7, and Defpoints is left out here, though layerOf still adds it if an
         * entity uses it.
         */
        void collectLayers() {
            CadLayersList list = image.getLayers();
            if (list == null) {
                return;
            }
            List<String> names;
            try {
                names = list.getLayersNames();
            } catch (Throwable ignored) {
                return;
            }
            if (names == null) {
                return;
            }
            for (String name : names) {
                if (name == null || name.isEmpty()) {
                    continue;
                }
                String key = sanitizeName(name);
                if ("0".equals(key) || "Defpoints".equalsIgnoreCase(key)) {
                    continue;
                }
                // Negative colors are made positive, so layers that are off in the drawing are
                // written as on; 0 or anything above 256 falls back to 7, as does a failed lookup.
                int color = 7;
                try {
                    CadLayerTable layer = list.getLayer(name);
                    if (layer != null) {
                        color = Math.abs(layer.getColorId());
                        if (color == 0 || color > 256) {
                            color = 7;
                        }
                    }
                } catch (Throwable ignored) {
                }
                // A later name that sanitizes to an existing key overwrites its color but keeps
                // the key's first position in the map.
                layers.put(key, color);
                layerAlias.put(name, key);
            }
        }

        /**
         * Dispatches by type code to the matching emitter; codes not listed are dropped without
         * counting, while an exception from an emitter, such as a bad cast or a library failure,
         * only increments skipped. Depth grows by one per insert level.
         */
        void emit(CadBaseEntity e, Xform xf, int depth, boolean fromInsert) {
            if (e == null || depth > MAX_INSERT_DEPTH) {
                return;
            }
            int type = e.getTypeName();
            try {
                if (type == 49) {
                    emitLine((CadLine) e, xf, fromInsert);
                } else if (type == 20) {
                    emitLw((CadLwPolyline) e, xf, fromInsert);
                } else if (type == 4) {
                    emitArc((CadArc) e, xf, fromInsert);
                } else if (type == 51) {
                    emitCircle((CadCircle) e, xf, fromInsert);
                } else if (type == 30) {
                    emitPolyline((CadPolyline) e, xf, fromInsert);
                } else if (type == 15) {
                    emitInsert((CadInsertObject) e, xf, depth);
                }
            } catch (Throwable ignored) {
                skipped++;
            }
        }

        /**
         * Expands one insert, possibly a rows by columns array, by emitting each block entity
         * under the parent transform times the local placement. Zero or negative counts become 1,
         * and arrays over 10000 copies collapse to a single copy; the product is taken as long so
         * huge counts cannot overflow int.
         */
        void emitInsert(CadInsertObject ins, Xform parent, int depth) {
            CadBlockEntity block = resolveBlock(ins);
            if (block == null || block.getEntities() == null) {
                return;
            }
            int cols = Math.max(1, ins.getColumnCount());
            int rows = Math.max(1, ins.getRowCount());
            if ((long) cols * rows > 10000) {
                cols = 1;
                rows = 1;
            }
            double colSp = finiteOr(ins.getColumnSpacing(), 0);
            double rowSp = finiteOr(ins.getRowSpacing(), 0);
            // local maps block coordinates into the insert's parent space; it is shared by every
            // copy, and only the array offset differs.
            Xform local = Xform.fromInsert(ins, block.getBasePoint());
            // Repeats the rotation used by fromInsert so array steps follow the insert's rotated
            // axes.
            double ang = Math.toRadians(deg(ins.getRotationAngle()));
            double cos = Math.cos(ang), sin = Math.sin(ang);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    Xform xf = parent.mul(local);
                    if (c != 0 || r != 0) {
                        // The array offset steps along the insert's rotated axes, unscaled, and
                        // then goes through the parent chain. For example, c=2 with colSp=5 at 90
                        // degrees shifts that copy by y+10.
                        double dx = c * colSp, dy = r * rowSp;
                        xf = parent.mul(new Xform(1, 0, dx * cos - dy * sin, 0, 1, dx * sin + dy * cos))
                                .mul(local);
                    }
                    for (CadBaseEntity child : block.getEntities()) {
                        emit(child, xf, depth + 1, true);
                    }
                }
            }
        }

        /**
         * Tries three lookups in order: the exact insert name, the original block name, then a
         * case-insensitive scan of the dictionary keys. For example, an insert naming "door"
         * reaches a block stored as "DOOR" only at the third step. A null result makes emitInsert
         * draw nothing.
         */
        CadBlockEntity resolveBlock(CadInsertObject ins) {
            if (blocks == null) {
                return null;
            }
            CadBlockEntity b = getBlock(ins.getName());
            if (b != null) {
                return b;
            }
            try {
                b = getBlock(ins.getOriginalBlockName());
                if (b != null) {
                    return b;
                }
            } catch (Throwable ignored) {
            }
            String name = ins.getName();
            if (name == null) {
                return null;
            }
            try {
                Iterator<?> keys = blocks.getKeys().iterator();
                while (keys.hasNext()) {
                    Object k = keys.next();
                    if (k != null && name.equalsIgnoreCase(k.toString())) {
                        return blocks.get_Item(k.toString());
                    }
                }
            } catch (Throwable ignored) {
            }
            return null;
        }

        /**
         * containsKey is checked first so an absent name returns null without reaching get_Item;
         * any library exception also yields null.
         */
        CadBlockEntity getBlock(String name) {
            if (name == null || name.isEmpty()) {
                return null;
            }
            try {
                if (!blocks.containsKey(name)) {
                    return null;
                }
                return blocks.get_Item(name);
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Non-finite points are always rejected; the clip box applies only to insert-derived
         * geometry, and only after build has set hasClip.
         */
        boolean accept(double x, double y, boolean fromInsert) {
            if (!isFinite(x, y)) {
                return false;
            }
            if (fromInsert && hasClip) {
                return x >= clipMinX && x <= clipMaxX && y >= clipMinY && y <= clipMaxY;
            }
            return true;
        }

        /**
         * Builds the common header: type, fresh handle, owner, subclass marker and layer. Color
         * 256 is BYLAYER in DXF, so group 62 is omitted and the entity takes its layer's color;
         * every call consumes one handle.
         */
        String head(String type, String layer, int color) {
            StringBuilder sb = new StringBuilder();
            sb.append("0\n").append(type).append("\n");
            sb.append("5\n").append(nextHandle()).append("\n");
            sb.append("330\n").append(MODEL_OWNER).append("\n");
            sb.append("100\nAcDbEntity\n");
            sb.append("8\n").append(layer);
            if (color != 256) {
                sb.append("\n62\n").append(color);
            }
            sb.append("\n");
            return sb.toString();
        }

        /**
         * The line is kept when at least one transformed endpoint passes accept, so a line
         * crossing the clip edge is written whole. Z is always written as 0, which flattens 3D
         * coordinates.
         */
        void emitLine(CadLine line, Xform xf, boolean fromInsert) {
            Cad3DPoint a = line.getFirstPoint();
            Cad3DPoint b = line.getSecondPoint();
            if (a == null || b == null || !isFinitePoint(a) || !isFinitePoint(b)) {
                return;
            }
            xf.apply(a.getX(), a.getY(), tmp);
            double x1 = tmp[0], y1 = tmp[1];
            xf.apply(b.getX(), b.getY(), tmp);
            double x2 = tmp[0], y2 = tmp[1];
            if (!accept(x1, y1, fromInsert) && !accept(x2, y2, fromInsert)) {
                return;
            }
            String layer = layerOf(line);
            entities.add(head("LINE", layer, colorOf(line))
                    + "100\nAcDbLine\n"
                    + "10\n" + num(x1) + "\n20\n" + num(y1) + "\n30\n0.0\n"
                    + "11\n" + num(x2) + "\n21\n" + num(y2) + "\n31\n0.0\n");
        }

        /** Emit LWPOLYLINE with DXF bulges, writing DXF pairs directly (no full-entity sampling). */
        void emitLw(CadLwPolyline pl, Xform xf, boolean fromInsert) {
            List<Cad2DPoint> pts = pl.getCoordinates();
            if (pts == null || pts.size() < 2) {
                return;
            }
            // Bulges are indexed like the source points, so a point skipped below also drops its
            // bulge and the remaining pairs stay aligned.
            List<Double> bulges = pl.getBugle();
            List<double[]> out = new ArrayList<double[]>();
            List<Double> outB = new ArrayList<Double>();
            boolean any = false;
            for (int i = 0; i < pts.size(); i++) {
                Cad2DPoint p = pts.get(i);
                if (p == null || !isFinitePoint(p)) {
                    continue;
                }
                xf.apply(p.getX(), p.getY(), tmp);
                if (!isFinite(tmp[0], tmp[1])) {
                    continue;
                }
                // One accepted point is enough to keep the whole polyline; points outside the clip
                // box are still written.
                if (accept(tmp[0], tmp[1], fromInsert)) {
                    any = true;
                }
                out.add(new double[] {tmp[0], tmp[1]});
                double bulge = 0;
                if (bulges != null && i < bulges.size()
                        && Double.isFinite(bulges.get(i).doubleValue())) {
                    bulge = bulges.get(i).doubleValue();
                    // A mirroring transform reverses the direction of travel around each arc
                    // segment, so the bulge sign is flipped.
                    bulge = xf.mirrored() ? -bulge : bulge;
                }
                outB.add(Double.valueOf(bulge));
            }
            // Fewer than two usable points cannot form a segment, so nothing is written.
            if (!any || out.size() < 2) {
                return;
            }
            String layer = layerOf(pl);
            // Bit 1 of the flag marks a closed polyline and is copied to group 70.
            boolean closed = (pl.getFlag() & 1) != 0;
            writeLw(layer, colorOf(pl), closed, out, outB);
        }

        /** Writes a POLYLINE's vertices as an LWPOLYLINE. */
        void emitPolyline(CadPolyline pl, Xform xf, boolean fromInsert) {
            // Only vertex children contribute points; other child objects are ignored.
            List<CadBaseEntity> children = pl.getChildObjects();
            if (children == null) {
                return;
            }
            List<double[]> out = new ArrayList<double[]>();
            List<Double> outB = new ArrayList<Double>();
            boolean any = false;
            for (CadBaseEntity child : children) {
                if (!(child instanceof CadVertexBase)) {
                    continue;
                }
                Cad3DPoint loc = ((CadVertexBase) child).getLocationPoint();
                if (loc == null || !isFinitePoint(loc)) {
                    continue;
                }
                xf.apply(loc.getX(), loc.getY(), tmp);
                if (!isFinite(tmp[0], tmp[1])) {
                    continue;
                }
                if (accept(tmp[0], tmp[1], fromInsert)) {
                    any = true;
                }
                out.add(new double[] {tmp[0], tmp[1]});
                double bulge = 0;
                // If reading the bulge throws, the vertex keeps a straight segment; a non-finite
                // bulge is likewise written as 0.
                try {
                    bulge = ((CadVertexBase) child).getBugle();
                    bulge = xf.mirrored() ? -bulge : bulge;
                } catch (Throwable ignored) {
                }
                outB.add(Double.valueOf(Double.isFinite(bulge) ? bulge : 0));
            }
            if (!any || out.size() < 2) {
                return;
            }
            String layer = layerOf(pl);
            boolean closed = (pl.getFlag() & 1) != 0;
            writeLw(layer, colorOf(pl), closed, out, outB);
        }

        /**
         * Writes the vertex count (90), closed flag (70) and x, y pairs. Group 42 appears only for
         * nonzero bulges, since a missing bulge means a straight segment. Both lists must have the
         * same length and order.
         */
        void writeLw(String layer, int color, boolean closed, List<double[]> pts, List<Double> bulges) {
            StringBuilder sb = new StringBuilder();
            sb.append(head("LWPOLYLINE", layer, color));
            sb.append("100\nAcDbPolyline\n");
            sb.append("90\n").append(pts.size()).append("\n");
            sb.append("70\n").append(closed ? 1 : 0).append("\n");
            for (int i = 0; i < pts.size(); i++) {
                double[] p = pts.get(i);
                sb.append("10\n").append(num(p[0])).append("\n");
                sb.append("20\n").append(num(p[1])).append("\n");
                if (bulges.get(i).doubleValue() != 0) {
                    sb.append("42\n").append(num(bulges.get(i).doubleValue())).append("\n");
                }
            }
            entities.add(sb.toString());
        }

        /**
         * The radius is scaled by the transform's x factor, so radius 3 under scale 2 becomes 6.
         * Only the center is clipped, and a non-positive result is dropped. Under unequal scales
         * the circle is sampled in block space instead, giving a closed 24-point ellipse
         * approximation.
         */
        void emitCircle(CadCircle circle, Xform xf, boolean fromInsert) {
            Cad3DPoint c = circle.getCenterPoint();
            if (c == null || !isFinitePoint(c)) {
                return;
            }
            xf.apply(c.getX(), c.getY(), tmp);
            double cx = tmp[0], cy = tmp[1];
            double r = circle.getRadius() * xf.scale();
            if (!accept(cx, cy, fromInsert) || r <= 0) {
                return;
            }
            if (!xf.uniformScale()) {
                sampleArc(xf, c.getX(), c.getY(), circle.getRadius(), 0, 360, true, layerOf(circle),
                        colorOf(circle));
                return;
            }
            entities.add(head("CIRCLE", layerOf(circle), colorOf(circle))
                    + "100\nAcDbCircle\n"
                    + "10\n" + num(cx) + "\n20\n" + num(cy) + "\n30\n0.0\n"
                    + "40\n" + num(r) + "\n");
        }

        /**
         * Center, radius and clipping follow the same rules as emitCircle.
         */
        void emitArc(CadArc arc, Xform xf, boolean fromInsert) {
            Cad3DPoint c = arc.getCenterPoint();
            if (c == null || !isFinitePoint(c)) {
                return;
            }
            xf.apply(c.getX(), c.getY(), tmp);
            double cx = tmp[0], cy = tmp[1];
            double r = arc.getRadius() * xf.scale();
            if (!accept(cx, cy, fromInsert) || r <= 0) {
                return;
            }
            // Angles turn with the transform's rotation; a mirror reflects them and swaps start and
            // end, so the arc still runs counter-clockwise. normDeg brings them into 0..360 when
            // written.
            double start = xf.mirrored() ? xf.rotationDeg() - deg(arc.getEndAngle())
                    : deg(arc.getStartAngle()) + xf.rotationDeg();
            // For a mirror across the y axis, rotationDeg is 180, so an arc from 0 to 90 becomes
            // 90 to 180: the mirrored endpoints (0,1) and (-1,0) are still joined
            // counter-clockwise.
            double end = xf.mirrored() ? xf.rotationDeg() - deg(arc.getStartAngle())
                    : deg(arc.getEndAngle()) + xf.rotationDeg();
            // The sampled fallback passes the untransformed angles, because sampleArc pushes each
            // sampled point through xf itself.
            if (!xf.uniformScale()) {
                sampleArc(xf, c.getX(), c.getY(), arc.getRadius(), deg(arc.getStartAngle()),
                        deg(arc.getEndAngle()), false, layerOf(arc), colorOf(arc));
                return;
            }
            entities.add(head("ARC", layerOf(arc), colorOf(arc))
                    + "100\nAcDbCircle\n"
                    + "10\n" + num(cx) + "\n20\n" + num(cy) + "\n30\n0.0\n"
                    + "40\n" + num(r) + "\n"
                    + "100\nAcDbArc\n"
                    + "50\n" + num(normDeg(start)) + "\n"
                    + "51\n" + num(normDeg(end)) + "\n");
        }

        void sampleArc(Xform xf, double cx, double cy, double r, double startDeg, double endDeg,
                boolean closed, String layer, int color) {
            // Uses 24 segments. Open arcs get 25 points so the end angle is included; closed ones
            // get 24 plus the closed flag. The points are taken in block space and go through xf,
            // so unequal scales give an ellipse.
            int n = 24;
            int count = closed ? n : (n + 1);
            List<double[]> pts = new ArrayList<double[]>();
            List<Double> bulges = new ArrayList<Double>();
            // Open sweeps wrap into 0..360: start 350 and end 10 give -340, corrected to 20, so
            // the arc passes through 0 instead of the long way round. Equal start and end give a
            // zero sweep, and all points coincide.
            double sweep = closed ? 360 : (endDeg - startDeg);
            // DXF arcs run counter-clockwise from start to end
            if (!closed && sweep < 0) {
                sweep += 360;
            }
            for (int i = 0; i < count; i++) {
                double a = Math.toRadians(startDeg + sweep * i / n);
                xf.apply(cx + r * Math.cos(a), cy + r * Math.sin(a), tmp);
                pts.add(new double[] {tmp[0], tmp[1]});
                bulges.add(Double.valueOf(0));
            }
            writeLw(layer, color, closed, pts, bulges);
        }

        /**
         * Empty or unreadable names map to "0", and names seen before reuse their alias. Other
         * names are sanitized and, if new, registered with color 7 so save writes a record for
         * them, which is why save must run after build.
         */
        String layerOf(CadBaseEntity e) {
            String name = null;
            try {
                name = e.getLayerName();
            } catch (Throwable ignored) {
            }
            if (name == null || name.isEmpty()) {
                return "0";
            }
            String alias = layerAlias.get(name);
            if (alias != null) {
                return alias;
            }
            String key = sanitizeName(name);
            if (!layers.containsKey(key)) {
                layers.put(key, 7);
            }
            layerAlias.put(name, key);
            return key;
        }

        /**
         * BYLAYER, 0 (BYBLOCK in DXF) and failures become 256. Negative values are made positive
         * and values above 256 are capped at 256, so -5 gives 5 and 300 gives 256.
         */
        int colorOf(CadBaseEntity e) {
            try {
                if (e.isByLayer()) {
                    return 256;
                }
                int c = e.getColorId();
                if (c == 0 || c == 256) {
                    return 256;
                }
                if (c < 0) {
                    c = Math.abs(c);
                }
                return c > 256 ? 256 : c;
            } catch (Throwable ignored) {
                return 256;
            }
        }

        /**
         * Only finite coordinates widen the box.
         */
        void touchView(double x, double y) {
            if (!isFinite(x, y)) {
                return;
            }
            if (x < viewMinX) {
                viewMinX = x;
            }
            if (y < viewMinY) {
                viewMinY = y;
            }
            if (x > viewMaxX) {
                viewMaxX = x;
            }
            if (y > viewMaxY) {
                viewMaxY = y;
            }
        }

        /**
         * False until touchView has seen a point, because viewMinX is still infinite until then.
         */
        boolean hasView() {
            return Double.isFinite(viewMinX) && viewMaxX >= viewMinX && viewMaxY >= viewMinY;
        }

        /**
         * Produces uppercase hex: the first call returns "1000" and the next "1001".
         */
        String nextHandle() {
            return Integer.toHexString(handle++).toUpperCase(Locale.US);
        }

        /**
         * Applies a fixed sequence of string edits to the template. Each step finds its anchor by
         * plain text search, which works because loadTemplate strips the leading spaces of code
         * lines.
         */
        void save(String outputPath) throws Exception {
            String out = loadTemplate();

            StringBuilder layerRecords = new StringBuilder();
            // The count written to the LAYER table is two plus one per record added here, so three
            // extra layers give 5.
            int layerCount = 2;
            for (Map.Entry<String, Integer> e : layers.entrySet()) {
                if ("0".equals(e.getKey())) {
                    continue;
                }
                layerCount++;
                layerRecords.append("0\nLAYER\n");
                // Layer records take handles after all entity handles, since build has already
                // run.
                layerRecords.append("5\n").append(nextHandle()).append("\n");
                layerRecords.append("330\n1\n");
                layerRecords.append("100\nAcDbSymbolTableRecord\n");
                layerRecords.append("100\nAcDbLayerTableRecord\n");
                layerRecords.append("2\n").append(e.getKey()).append("\n");
                layerRecords.append("70\n0\n");
                layerRecords.append("62\n").append(e.getValue()).append("\n");
                layerRecords.append("6\nContinuous\n");
                layerRecords.append("370\n-3\n");
                layerRecords.append("390\n13\n");
                layerRecords.append("347\n21\n");
            }

            StringBuilder ent = new StringBuilder(entities.size() * 64);
            for (int i = 0; i < entities.size(); i++) {
                ent.append(entities.get(i));
            }

            // Pads the view by 5% per side, at least 1: a view of 0..200 by 0..100 gets pads of 10
            // and 5, a center of (100,50), height 110 and aspect 220/110 = 2.
            double padX = Math.max((viewMaxX - viewMinX) * 0.05, 1.0);
            double padY = Math.max((viewMaxY - viewMinY) * 0.05, 1.0);
            double minX = viewMinX - padX;
            double minY = viewMinY - padY;
            double maxX = viewMaxX + padX;
            double maxY = viewMaxY + padY;
            double cx = (minX + maxX) * 0.5;
            double cy = (minY + maxY) * 0.5;
            double height = Math.max(maxY - minY, 1.0);
            double aspect = Math.max((maxX - minX) / height, 0.1);

            // Replaces the digits of the first group 70 after the LAYER table name, which holds
            // the table's entry count.
            out = out.replaceFirst(
                    "(?s)(2\\nLAYER\\n.*?\\n70\\n)\\d+",
                    "$1" + layerCount);

            int layerEnd = indexOfLayerEndTab(out);
            if (layerEnd < 0) {
                throw new IOException("template LAYER table not found");
            }
            // Records go just before the LAYER table's ENDTAB, after the template's own entries.
            out = out.substring(0, layerEnd) + layerRecords + out.substring(layerEnd);

            String entMark = "2\nENTITIES\n";
            int entPos = out.indexOf(entMark);
            if (entPos < 0) {
                throw new IOException("template ENTITIES not found");
            }
            int entInsert = entPos + entMark.length();
            // New entities go right after the section name, ahead of anything the template already
            // holds there.
            out = out.substring(0, entInsert) + ent + out.substring(entInsert);

            out = patchActiveVPort(out, cx, cy, height, aspect);

            // quoteReplacement is needed because the replacement contains "$HANDSEED", which
            // replaceFirst would otherwise read as a group reference. The seed is the next unused
            // handle.
            out = out.replaceFirst(
                    "(?m)^9\\n\\$HANDSEED\\n5\\n[0-9A-Fa-f]+",
                    Matcher.quoteReplacement("9\n$HANDSEED\n5\n" + Integer.toHexString(handle).toUpperCase(Locale.US)));

            Path path = Path.of(outputPath);
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            // Padding runs on LF text because it splits on "\n", and CRLF conversion comes last.
            // US_ASCII output matches the sanitized layer names and Locale.US numbers.
            out = padGroupCodes(out);
            out = out.replace("\n", "\r\n");
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                    Files.newOutputStream(path), StandardCharsets.US_ASCII))) {
                bw.write(out);
            }
            // The layer count includes "0".
            System.out.println("DxfCleanWriter entities=" + entities.size()
                    + " skipped=" + skipped + " layers=" + layers.size() + " (template+LAYOUT)");
        }

        /** Right-aligns group codes to three columns; values are left unchanged. */
        static String padGroupCodes(String dxf) {
            // Treats every even-indexed line as a group code, so the text must start with a code
            // line and keep strict code and value pairs. "8" becomes "  8", while a line that is
            // not an integer is left as is.
            String[] lines = dxf.split("\n", -1);
            StringBuilder sb = new StringBuilder(dxf.length() + lines.length);
            for (int i = 0; i < lines.length; i++) {
                if (i % 2 == 0) {
                    String t = lines[i].trim();
                    try {
                        int code = Integer.parseInt(t);
                        sb.append(String.format(Locale.US, "%3d", Integer.valueOf(code)));
                    } catch (NumberFormatException ignored) {
                        sb.append(lines[i]);
                    }
                } else {
                    sb.append(lines[i]);
                }
                if (i < lines.length - 1 || dxf.endsWith("\n")) {
                    sb.append('\n');
                }
            }
            return sb.toString();
        }

        /**
         * Returns the position just after the newline before "0\nENDTAB", the start of the ENDTAB
         * code line, so inserted text lands inside the table. Returns -1 when the LAYER table or
         * its end is missing.
         */
        static int indexOfLayerEndTab(String dxf) {
            int layer = dxf.indexOf("2\nLAYER\n");
            if (layer < 0) {
                return -1;
            }
            int end = dxf.indexOf("\n0\nENDTAB\n", layer);
            return end >= 0 ? end + 1 : -1;
        }

        /**
         * Finds the "*Active" viewport record in either case and rewrites its view center (12,
         * 22), view height (40) and aspect ratio (41). The edited text runs up to the VPORT
         * table's ENDTAB, or to the end if there is none; without the record the text is returned
         * unchanged.
         */
        static String patchActiveVPort(String dxf, double cx, double cy, double height, double aspect) {
            int active = dxf.indexOf("2\n*Active\n");
            if (active < 0) {
                active = dxf.indexOf("2\n*ACTIVE\n");
            }
            if (active < 0) {
                return dxf;
            }
            int recEnd = dxf.indexOf("\n0\nENDTAB\n", active);
            if (recEnd < 0) {
                recEnd = dxf.length();
            }
            String rec = dxf.substring(active, recEnd);
            rec = replaceGroup(rec, 12, num(cx));
            rec = replaceGroup(rec, 22, num(cy));
            rec = replaceGroup(rec, 40, num(height));
            rec = replaceGroup(rec, 41, num(aspect));
            return dxf.substring(0, active) + rec + dxf.substring(recEnd);
        }

        /**
         * The multiline anchor matches the code only at a line start, and only the first
         * occurrence in the record is changed; a code absent from the record leaves it as is.
         */
        static String replaceGroup(String rec, int code, String value) {
            return rec.replaceFirst("(?m)^" + code + "\\n[^\\n]+", code + "\n" + value);
        }

        /**
         * Normalizes CR and CRLF endings to LF and strips leading spaces from every line, so
         * right-aligned codes such as "  0" become "0" and the plain searches in save can find
         * them. padGroupCodes restores the alignment on output.
         */
        static String loadTemplate() throws IOException {
            try (InputStream in = DxfCleanWriter.class.getClassLoader().getResourceAsStream(TEMPLATE_RESOURCE)) {
                if (in == null) {
                    throw new IOException("missing resource " + TEMPLATE_RESOURCE);
                }
                String raw = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
                StringBuilder sb = new StringBuilder(raw.length());
                String[] lines = raw.replace("\r\n", "\n").replace("\r", "\n").split("\n", -1);
                for (String line : lines) {
                    sb.append(line.stripLeading()).append('\n');
                }
                return sb.toString();
            }
        }
    }

    /**
     * NaN or infinite angles become 0.
     */
    private static double deg(double a) {
        return Double.isFinite(a) ? a : 0.0;
    }

    /**
     * Non-finite values fall back to def.
     */
    private static double finiteOr(double v, double def) {
        return Double.isFinite(v) ? v : def;
    }

    private static boolean isFinite(double x, double y) {
        return Double.isFinite(x) && Double.isFinite(y);
    }

    /**
     * Also called with Cad3DPoint values; only X and Y are checked because output is 2D.
     */
    private static boolean isFinitePoint(Cad2DPoint p) {
        return p != null && Double.isFinite(p.getX()) && Double.isFinite(p.getY());
    }

    /**
     * Replaces control characters, non-ASCII characters and the listed symbols with '_', then
     * trims, so "A/B" becomes "A_B". A name that trims to empty gets "L" plus the hex hash of the
     * raw name, which stays non-empty and the same on every run.
     */
    private static String sanitizeName(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch < 0x20 || ch >= 0x7F || "<>/\\\":;?*|=`".indexOf(ch) >= 0) {
                sb.append('_');
            } else {
                sb.append(ch);
            }
        }
        String s = sb.toString().trim();
        if (s.isEmpty()) {
            return "L" + Integer.toHexString(name.hashCode());
        }
        return s;
    }

    /**
     * Formats with six decimals in Locale.US, then strips trailing zeros but keeps one digit after
     * the point: 1.5 gives "1.5", 2 gives "2.0" and -0.0000001 gives "-0.0". Non-finite values are
     * written as "0.0".
     */
    private static String num(double v) {
        if (!Double.isFinite(v)) {
            return "0.0";
        }
        String s = String.format(Locale.US, "%.6f", Double.valueOf(v));
        int end = s.length();
        while (end > 2 && s.charAt(end - 1) == '0') {
            end--;
        }
        if (s.charAt(end - 1) == '.') {
            end++;
        }
        return s.substring(0, end);
    }

    /**
     * Maps any angle into 0 up to but excluding 360: -90 gives 270 and 450 gives 90.
     */
    private static double normDeg(double deg) {
        double d = deg % 360.0;
        if (d < 0) {
            d += 360.0;
        }
        return d;
    }
}
