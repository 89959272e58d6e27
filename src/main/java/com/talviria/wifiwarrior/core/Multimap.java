/*
 * Maps each key to a list of distinct values, created on the first put; getAll gives an immutable
 * empty list for unknown keys, and size sums the values over all keys.
 */
package com.talviria.wifiwarrior.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Multimap<K, V> {
	private HashMap<K, List<V>> store;
	
	public Multimap() {
		store = new HashMap<K, List<V>>();
	}
	
	public List<V> getAll(K key) {
		List<V> values = store.get(key);
		if (values == null) {
			values = Collections.emptyList();
		}
		return values;
	}
	
	public void put(K key, V val) {
		List<V> curVals = store.get(key);
		if (curVals == null) {
			curVals = new ArrayList<V>(3);
			store.put(key, curVals);
		}
		
		// Duplicates by equals are dropped, so putting the same pair twice keeps one entry.
		if (!curVals.contains(val)) {
			curVals.add(val);
		}
	}
	public Collection<List<V>> values() {
		return store.values();
	}
	public int size() {
		int size = 0;
		Collection<List<V>> list = store.values();
		for (List<V>item : list) {
			size += item.size();
		}
		return size;
	}
	public void clear() {
		store.clear();
	}
}
