/*
 * Wraps the Ignite cache named "zipinfo", which holds zip-code records keyed by Integer. init must
 * run first so the base class connects and the cache handle exists. After that, clear, putZipinfo
 * and destroy all act on that handle.
 */
package com.obratix.bi.job.proc.ignite.zipinfo;

import com.obratix.bi.sobase.ModuleClassZipinfo;
import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.List;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteDataStreamer;

public class ZipinfoStore extends IgniteStore{
    protected IgniteCache<Integer, ModuleClassZipinfo> cacheZipinfo;

    @Override
    public void init(String conf) {
        super.init(conf);

        cacheZipinfo = getCache("zipinfo", Integer.class, ModuleClassZipinfo.class);
    }

    public void clear() {
        cacheZipinfo.clear();
    }


    /**
     * A data streamer loads entries in bulk. allowOverwrite(true) lets existing keys be replaced,
     * and closing the streamer at the end of the try flushes the remaining buffered entries.
     */
    public void putZipinfo(List<ModuleClassZipinfo> list) {
        try (IgniteDataStreamer<Integer, ModuleClassZipinfo> stmr = ignite.dataStreamer(cacheZipinfo.getName())) {
            stmr.allowOverwrite(true);
            for (ModuleClassZipinfo module : list) {
                //将module放入缓存
                stmr.addData(module.getKey(), module);
            }
        }
    }
    @Override
    public void destroy() {
        // The null check lets destroy still run the base-class cleanup when init failed before the
        // cache was obtained.
        if (cacheZipinfo != null) {
            cacheZipinfo.close();
        }
        super.destroy();
    }

}
