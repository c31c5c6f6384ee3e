/*
 * Stand-in for the host framework (not part of the tool): the frame's cache helper over ehcache 2
 * (the singleton CacheManager of this web app).
 */
package com.quaralia.core.utils.memory;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

public class EHCacheUtil {

    public static CacheManager getCacheManager() {
        return CacheManager.create();
    }

    /**
     * The cache of that name, created when missing; a null setting takes the default (10000
     * elements in memory, no expiry, no disk).
     */
    public static Cache createCache(String cacheName, Long maxElementsInMemory, Long timeToLiveSeconds,
            Long timeToIdleSeconds, Boolean eternal, Boolean overflowToDisk, Boolean diskPersistent) {
        CacheManager manager = getCacheManager();
        synchronized (manager) {
            if (!manager.cacheExists(cacheName)) {
                manager.addCache(new Cache(cacheName,
                        maxElementsInMemory == null ? 10000 : maxElementsInMemory.intValue(),
                        Boolean.TRUE.equals(overflowToDisk), Boolean.TRUE.equals(eternal),
                        timeToLiveSeconds == null ? 0 : timeToLiveSeconds,
                        timeToIdleSeconds == null ? 0 : timeToIdleSeconds, Boolean.TRUE.equals(diskPersistent), 120));
            }
        }
        return manager.getCache(cacheName);
    }

    /** Drops the cache of that name with all its elements. */
    public static void remove(String cacheName) {
        getCacheManager().removeCache(cacheName);
    }
}
