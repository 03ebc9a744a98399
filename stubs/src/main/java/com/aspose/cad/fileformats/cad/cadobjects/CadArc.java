// Stand-in for the CAD library's ARC entity (type 4): a circle's part counter-clockwise from the
// start to the end angle, in degrees, as the stand-in's DXF reader found it.
package com.aspose.cad.fileformats.cad.cadobjects;

public class CadArc extends CadCircle {
	private final double startAngle;
	private final double endAngle;

	public CadArc(String layerName, int colorId, Cad3DPoint centerPoint, double radius, double startAngle, double endAngle) {
		super(4, layerName, colorId, centerPoint, radius);
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}

	public double getStartAngle() {
		return startAngle;
	}

	public double getEndAngle() {
		return endAngle;
	}
}
