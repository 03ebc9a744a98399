// Stand-in for the CAD library's VERTEX of a POLYLINE: its location and bulge (the tangent of a
// quarter of the arc's angle to the next vertex; 0 = straight), as the stand-in's DXF reader found
// them. It has no type number of its own (0).
package com.aspose.cad.fileformats.cad.cadobjects.vertices;

import com.aspose.cad.fileformats.cad.cadobjects.Cad3DPoint;
import com.aspose.cad.fileformats.cad.cadobjects.CadBaseEntity;

public class CadVertexBase extends CadBaseEntity {
	private final Cad3DPoint locationPoint;
	private final double bulge;

	public CadVertexBase(String layerName, int colorId, Cad3DPoint locationPoint, double bulge) {
		super(0, layerName, colorId);
		this.locationPoint = locationPoint;
		this.bulge = bulge;
	}

	public Cad3DPoint getLocationPoint() {
		return locationPoint;
	}

	public double getBugle() {
		return bulge;
	}
}
