// Stand-in for the CAD library's drawing: what the stand-in's DXF reader (com.aspose.cad.Image.load)
// found in an ASCII DXF: model-space entities, blocks and layers.
package com.aspose.cad.fileformats.cad;

import com.aspose.cad.Image;
import com.aspose.cad.fileformats.cad.cadobjects.CadBaseEntity;

public class CadImage extends Image {
	private final CadBaseEntity[] entities;
	private final CadBlockDictionary blocks;
	private final CadLayersList layers;

	public CadImage(CadBaseEntity[] entities, CadBlockDictionary blocks, CadLayersList layers) {
		this.entities = entities;
		this.blocks = blocks;
		this.layers = layers;
	}

	public CadBaseEntity[] getEntities() {
		return entities;
	}

	public CadBlockDictionary getBlockEntities() {
		return blocks;
	}

	public CadLayersList getLayers() {
		return layers;
	}
}
