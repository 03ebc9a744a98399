// Stand-in for the CAD library's layer record: a DXF LAYER record's colour (group 62; negative
// when the layer is off), as the stand-in's DXF reader found it.
package com.aspose.cad.fileformats.cad.cadtables;

public class CadLayerTable {
	private final int colorId;

	public CadLayerTable(int colorId) {
		this.colorId = colorId;
	}

	public int getColorId() {
		return colorId;
	}
}
