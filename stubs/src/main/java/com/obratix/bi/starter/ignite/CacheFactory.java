package com.obratix.bi.starter.ignite;

import com.obratix.bi.sobase.ModuleClassItemDesc;
import com.obratix.bi.sobase.ModuleClassSOMerge;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.affinity.AffinityKey;

/**
 * Replacement of the maker's CacheFactory: an IgniteStore that also opens the sales-order caches
 * by name with their key and value types.
 */
public class CacheFactory extends IgniteStore {

	/** "SoMerge" (AffinityKey of Long to ModuleClassSOMerge) or "ItemDesc" (String to ModuleClassItemDesc). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <K, V> IgniteCache<K, V> build(String name) {
		switch (name) {
		case "SoMerge":
			return (IgniteCache) getCache(name, AffinityKey.class, ModuleClassSOMerge.class);
		case "ItemDesc":
			return (IgniteCache) getCache(name, String.class, ModuleClassItemDesc.class);
		default:
			throw new IllegalArgumentException("unknown cache " + name);
		}
	}
}
