package com.obratix.bi.job.proc.ignite.exchange;

import com.obratix.bi.sobase.ModuleClassExchangeRate;
import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DailyExchangeRateStore extends IgniteStore {
	private static final Logger logger = LoggerFactory.getLogger(DailyExchangeRateStore.class);

	protected IgniteCache<Integer, ModuleClassExchangeRate> Cache;
	
	public DailyExchangeRateStore() {
		
	}
	
	@Override
	public void init(String conf) {
		super.init(conf);
		
		logger.info("get cache start...");
		// REPLICATED keeps a full copy of the rates on every node.
		Cache = init_cache("exchangeRate", Integer.class, ModuleClassExchangeRate.class, CacheMode.REPLICATED);
		// Cache is reassigned to the expiry-wrapped handle, so entries written by put expire after
		// 7 days.
		Cache = getCacheWithExpiryPolicy(Cache, TimeUnit.DAYS, 7l);
		logger.info("get cache end.");
	}
	
	/**
	 * Requires init to have run first, since Cache is null until then.
	 */
	public void put(Map<Integer, ModuleClassExchangeRate> map) {
		Cache.putAll(map);
		logger.info("ModuleClassExchangeRate :" + map.size() + " rows saved");
	}
	
	@Override
	public void destroy() {
		// Cache stays null if init failed early, so destroy can still run.
		if (Cache != null)
			Cache.close();
		
		super.destroy();
	}
	
}
