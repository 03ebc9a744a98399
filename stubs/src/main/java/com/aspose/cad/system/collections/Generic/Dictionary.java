// Stand-in for the CAD library's dictionary: an insertion-ordered java.util map with the lookup and
// key enumeration the program uses.
package com.aspose.cad.system.collections.Generic;

import java.util.Iterator;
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

	public KeyCollection<TKey, TValue> getKeys() {
		return new KeyCollection<>(map.keySet());
	}

	public static class KeyCollection<TKey, TValue> implements Iterable<TKey> {
		private final Iterable<TKey> keys;

		KeyCollection(Iterable<TKey> keys) {
			this.keys = keys;
		}

		@Override
		public Enumerator<TKey, TValue> iterator() {
			return new Enumerator<>(keys.iterator());
		}

		public static class Enumerator<TKey, TValue> implements Iterator<TKey> {
			private final Iterator<TKey> it;

			Enumerator(Iterator<TKey> it) {
				this.it = it;
			}

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public TKey next() {
				return it.next();
			}
		}
	}
}
