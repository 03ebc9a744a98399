// Stand-in for the CAD library's entity: the type number (49 LINE, 20 LWPOLYLINE, 4 ARC, 51 CIRCLE,
// 30 POLYLINE, 15 INSERT), layer (group 8) and colour (group 62; 256 = by layer) that the
// stand-in's DXF reader found.
package com.aspose.cad.fileformats.cad.cadobjects;

import java.util.ArrayList;
import java.util.List;

public abstract class CadBaseEntity {
	private final int typeName;
	private final String layerName;
	private final int colorId;
	private final List<CadBaseEntity> childObjects = new ArrayList<>();

	protected CadBaseEntity(int typeName, String layerName, int colorId) {
		this.typeName = typeName;
		this.layerName = layerName;
		this.colorId = colorId;
	}

	public int getTypeName() {
		return typeName;
	}

	public String getLayerName() {
		return layerName;
	}

	public int getColorId() {
		return colorId;
	}

	public boolean isByLayer() {
		return colorId == 256;
	}

	/** A POLYLINE's vertices; empty for the other entities. */
	public List<CadBaseEntity> getChildObjects() {
		return childObjects;
	}
}
