// Stand-in for the CAD library's block: a BLOCK's base point and the entities up to its ENDBLK, as
// the stand-in's DXF reader found them.
package com.aspose.cad.fileformats.cad.cadobjects;

public class CadBlockEntity {
	private final Cad3DPoint basePoint;
	private final CadBaseEntity[] entities;

	public CadBlockEntity(Cad3DPoint basePoint, CadBaseEntity[] entities) {
		this.basePoint = basePoint;
		this.entities = entities;
	}

	public Cad3DPoint getBasePoint() {
		return basePoint;
	}

	public CadBaseEntity[] getEntities() {
		return entities;
	}
}
