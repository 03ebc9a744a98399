// Stand-in for the CAD library's LINE entity (type 49), as the stand-in's DXF reader found it.
package com.aspose.cad.fileformats.cad.cadobjects;

public class CadLine extends CadBaseEntity {
	private final Cad3DPoint firstPoint;
	private final Cad3DPoint secondPoint;

	public CadLine(String layerName, int colorId, Cad3DPoint firstPoint, Cad3DPoint secondPoint) {
		super(49, layerName, colorId);
		this.firstPoint = firstPoint;
		this.secondPoint = secondPoint;
	}

	public Cad3DPoint getFirstPoint() {
		return firstPoint;
	}

	public Cad3DPoint getSecondPoint() {
		return secondPoint;
	}
}
