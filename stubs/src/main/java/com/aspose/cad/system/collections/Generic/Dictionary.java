// Stand-in for the CAD library's dictionary: an insertion-ordered java.util map with the lookup and
// key enumeration the program uses.
package com.aspose.cad.system.collections.Generic;

import java.util.Map;

public class Dictionary<TKey, TValue> {
	private final Map<TKey, TValue> map;

	protected Dictionary(Map<TKey, TValue> map) {
		this.map = map;
	}

	public boolean containsKey(TKey key) {
		return map.containsKey(key);
	}

	/** null for a missing key. */
	public TValue get_Item(TKey key) {
		return map.get(key);
	}

	/** The keys in insertion order. */
	public Iterable<TKey> getKeys() {
		return map.keySet();
	}
}
