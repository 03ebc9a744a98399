// Stand-in for the CAD library's 3D point: the stand-in draws in the XY plane, so z is read and
// not kept.
package com.aspose.cad.fileformats.cad.cadobjects;

public class Cad3DPoint extends Cad2DPoint {
	public Cad3DPoint(double x, double y) {
		super(x, y);
	}
}
