package com.obratix.bi.starter.ignite;

import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.cache.expiry.Duration;
import javax.cache.expiry.ModifiedExpiryPolicy;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.Ignition;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.query.annotations.QuerySqlField;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.lifecycle.LifecycleBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replacement of the maker's IgniteStore: the base of the job stores. It hands on to Apache
 * Ignite: init starts a node (a client node with conf/ignite-client.xml), the cache getters open
 * or create caches on it, and destroy stops it.
 */
public class IgniteStore {
	private static final Logger logger = LoggerFactory.getLogger(IgniteStore.class);

	protected Ignite ignite;

	/** Starts a node from the given Spring XML. */
	public void init(String springXmlPath) {
		logger.info("starting ignite node from " + springXmlPath);
		ignite = Ignition.start(springXmlPath);
	}

	/** Starts a node from the Spring XML in property ignite.conf, with the given lifecycle beans. */
	public void init(LifecycleBean... beans) {
		String conf = PropertiesUtils.properties.getProperty("ignite.conf");
		logger.info("starting ignite node from " + conf);
		IgniteConfiguration cfg = Ignition.loadSpringBean(conf, "ignite.cfg");
		cfg.setLifecycleBeans(beans);
		ignite = Ignition.start(cfg);
	}

	/** Stops the node; a second call does nothing. */
	public void destroy() {
		if (ignite != null)
			ignite.close();
	}

	/** An existing cache, or a new one with the default settings. */
	public <K, V> IgniteCache<K, V> getCache(String name) {
		return ignite.getOrCreateCache(name);
	}

	public <K, V> IgniteCache<K, V> getCache(String name, Class<K> keyClass, Class<V> valueClass) {
		return init_cache(name, keyClass, valueClass, CacheMode.PARTITIONED);
	}

	public <K, V> IgniteCache<K, V> getCachePartitioned(String name, Class<K> keyClass, Class<V> valueClass) {
		return init_cache(name, keyClass, valueClass, CacheMode.PARTITIONED);
	}

	public <K, V> IgniteCache<K, V> getCache(String name, Class<K> keyClass, Class<V> valueClass, CacheMode mode,
			TimeUnit unit, long duration) {
		return getCacheWithExpiryPolicy(name, keyClass, valueClass, mode, unit, duration);
	}

	public <K, V> IgniteCache<K, V> getCacheWithExpiryPolicy(String name, Class<K> keyClass, Class<V> valueClass,
			CacheMode mode, TimeUnit unit, long duration) {
		return getCacheWithExpiryPolicy(init_cache(name, keyClass, valueClass, mode), unit, duration);
	}

	/** The same cache, whose writes through the returned handle expire that long after each write. */
	public <K, V> IgniteCache<K, V> getCacheWithExpiryPolicy(IgniteCache<K, V> cache, TimeUnit unit, long duration) {
		return cache.withExpiryPolicy(new ModifiedExpiryPolicy(new Duration(unit, duration)));
	}

	/**
	 * Opens the cache, creating it with the given mode when absent. A value class with
	 * {@link QuerySqlField} fields is registered for SQL (table named after the class).
	 */
	public <K, V> IgniteCache<K, V> init_cache(String name, Class<K> keyClass, Class<V> valueClass, CacheMode mode) {
		CacheConfiguration<K, V> cfg = new CacheConfiguration<>(name);
		cfg.setCacheMode(mode);
		for (Field f : valueClass.getDeclaredFields()) {
			if (f.isAnnotationPresent(QuerySqlField.class)) {
				cfg.setIndexedTypes(keyClass, valueClass);
				break;
			}
		}
		return ignite.getOrCreateCache(cfg);
	}
}
