// Stand-in for the CAD library's layer list: the LAYER table records the stand-in's DXF reader
// found, by name, in file order.
package com.aspose.cad.fileformats.cad;

import com.aspose.cad.fileformats.cad.cadtables.CadLayerTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CadLayersList {
	private final LinkedHashMap<String, CadLayerTable> layers;

	public CadLayersList(LinkedHashMap<String, CadLayerTable> layers) {
		this.layers = layers;
	}

	public List<String> getLayersNames() {
		return new ArrayList<>(layers.keySet());
	}

	/** null for a name the table lacks. */
	public CadLayerTable getLayer(String name) {
		return layers.get(name);
	}
}
