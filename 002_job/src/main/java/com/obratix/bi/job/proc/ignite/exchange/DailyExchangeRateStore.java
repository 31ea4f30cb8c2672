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

	protected IgniteCache<Integer, ModuleClassExchangeRate> cache;
	
	public DailyExchangeRateStore() {
		
	}
	
	@Override
	public void init(String conf) {
		super.init(conf);
		
		logger.info("get cache start...");
		// REPLICATED keeps a full copy of the rates on every node.
		cache = init_cache("exchangeRate", Integer.class, ModuleClassExchangeRate.class, CacheMode.REPLICATED);
		// cache is reassigned to the expiry-wrapped handle, so entries written by put expire after
		// 7 days.
		cache = getCacheWithExpiryPolicy(cache, TimeUnit.DAYS, 7L);
		logger.info("get cache end.");
	}
	
	/**
	 * Requires init to have run first, since cache is null until then.
	 */
	public void put(Map<Integer, ModuleClassExchangeRate> map) {
		cache.putAll(map);
		logger.info("ModuleClassExchangeRate :" + map.size() + " rows saved");
	}
	
	@Override
	public void destroy() {
		// cache stays null if init failed early, so destroy can still run.
		if (cache != null)
			cache.close();
		
		super.destroy();
	}
	
}
