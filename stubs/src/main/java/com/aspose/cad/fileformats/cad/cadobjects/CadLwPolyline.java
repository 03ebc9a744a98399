// Stand-in for the CAD library's LWPOLYLINE entity (type 20): its vertices, a bulge a vertex (0 when
// the DXF gives none) and its flag (1 = closed), as the stand-in's DXF reader found them.
package com.aspose.cad.fileformats.cad.cadobjects;

import java.util.List;

public class CadLwPolyline extends CadBaseEntity {
	private final List<Cad2DPoint> coordinates;
	private final List<Double> bulges;
	private final int flag;

	public CadLwPolyline(String layerName, int colorId, List<Cad2DPoint> coordinates, List<Double> bulges, int flag) {
		super(20, layerName, colorId);
		this.coordinates = coordinates;
		this.bulges = bulges;
		this.flag = flag;
	}

	public List<Cad2DPoint> getCoordinates() {
		return coordinates;
	}

	public List<Double> getBugle() {
		return bulges;
	}

	public int getFlag() {
		return flag;
	}
}
