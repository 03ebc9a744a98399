// Stand-in for the CAD library's CIRCLE entity (type 51), as the stand-in's DXF reader found it.
package com.aspose.cad.fileformats.cad.cadobjects;

public class CadCircle extends CadBaseEntity {
	private final Cad3DPoint centerPoint;
	private final double radius;

	public CadCircle(String layerName, int colorId, Cad3DPoint centerPoint, double radius) {
		this(51, layerName, colorId, centerPoint, radius);
	}

	CadCircle(int typeName, String layerName, int colorId, Cad3DPoint centerPoint, double radius) {
		super(typeName, layerName, colorId);
		this.centerPoint = centerPoint;
		this.radius = radius;
	}

	public Cad3DPoint getCenterPoint() {
		return centerPoint;
	}

	public double getRadius() {
		return radius;
	}
}
