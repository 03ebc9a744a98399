// Stand-in for the CAD library's INSERT entity (type 15): a block placed with scale, rotation in
// degrees, and a grid of columns and rows, as the stand-in's DXF reader found it.
package com.aspose.cad.fileformats.cad.cadobjects;

public class CadInsertObject extends CadBaseEntity {
	private final String name;
	private final Cad3DPoint insertionPoint;
	private final double scaleX;
	private final double scaleY;
	private final double rotationAngle;
	private final int columnCount;
	private final int rowCount;
	private final double columnSpacing;
	private final double rowSpacing;

	public CadInsertObject(String layerName, int colorId, String name, Cad3DPoint insertionPoint, double scaleX, double scaleY,
			double rotationAngle, int columnCount, int rowCount, double columnSpacing, double rowSpacing) {
		super(15, layerName, colorId);
		this.name = name;
		this.insertionPoint = insertionPoint;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotationAngle = rotationAngle;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.columnSpacing = columnSpacing;
		this.rowSpacing = rowSpacing;
	}

	public String getName() {
		return name;
	}

	/** A DXF names the block once, so this is the same name. */
	public String getOriginalBlockName() {
		return name;
	}

	public Cad3DPoint getInsertionPoint() {
		return insertionPoint;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public double getRotationAngle() {
		return rotationAngle;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public double getColumnSpacing() {
		return columnSpacing;
	}

	public double getRowSpacing() {
		return rowSpacing;
	}
}
