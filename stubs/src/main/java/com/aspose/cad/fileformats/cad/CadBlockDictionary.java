// Stand-in for the CAD library's block dictionary: the blocks the stand-in's DXF reader found,
// by name.
package com.aspose.cad.fileformats.cad;

import com.aspose.cad.fileformats.cad.cadobjects.CadBlockEntity;
import com.aspose.cad.system.collections.Generic.Dictionary;

import java.util.LinkedHashMap;

public class CadBlockDictionary extends Dictionary<String, CadBlockEntity> {
	public CadBlockDictionary(LinkedHashMap<String, CadBlockEntity> blocks) {
		super(blocks);
	}
}
