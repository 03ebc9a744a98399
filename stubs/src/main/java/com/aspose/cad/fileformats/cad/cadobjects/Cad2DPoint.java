// Stand-in for the CAD library's 2D point, as the stand-in's DXF reader found it.
package com.aspose.cad.fileformats.cad.cadobjects;

public class Cad2DPoint {
	private final double x;
	private final double y;

	public Cad2DPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
