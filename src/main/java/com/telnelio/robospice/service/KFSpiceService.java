package com.telnelio.robospice.service;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

/**
 * Runs the app's network requests; results of requests with a cache key are kept in memory, one
 * cache for each result class.
 */
public class KFSpiceService extends SpiceService {

    /** Entries kept for each result class. */
    private static final int CACHE_SIZE = 50;

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new ObjectPersisterFactory(application) {
            @Override
            public <DATA> ObjectPersister<DATA> createObjectPersister(Class<DATA> clazz) {
                return new LruCacheObjectPersister<DATA>(clazz, new LruCache<Object, CacheItem<DATA>>(CACHE_SIZE));
            }
        });
        return cacheManager;
    }
}
