// Stand-in for the CAD library's POLYLINE entity (type 30): its flag (1 = closed) and, as child
// objects, the VERTEX records up to its SEQEND, as the stand-in's DXF reader found them.
package com.aspose.cad.fileformats.cad.cadobjects.polylines;

import com.aspose.cad.fileformats.cad.cadobjects.CadBaseEntity;

public class CadPolyline extends CadBaseEntity {
	private final int flag;

	public CadPolyline(String layerName, int colorId, int flag) {
		super(30, layerName, colorId);
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
