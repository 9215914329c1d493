/* Stand-in for the space server's blob store statistics (not served by any registry); written from its callers. */
package com.mileren.server.blobstore;

import java.io.Serializable;

/** Cache counters of a blob store (off-heap/disk) space. */
public class BlobStoreStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long cacheHitCount;
    private final long cacheMissCount;
    private final long hotDataCacheMissCount;
    private final long cacheSize;
    private final long offHeapCacheUsedBytes;

    public BlobStoreStatistics(long cacheHitCount, long cacheMissCount, long hotDataCacheMissCount, long cacheSize,
                               long offHeapCacheUsedBytes) {
        this.cacheHitCount = cacheHitCount;
        this.cacheMissCount = cacheMissCount;
        this.hotDataCacheMissCount = hotDataCacheMissCount;
        this.cacheSize = cacheSize;
        this.offHeapCacheUsedBytes = offHeapCacheUsedBytes;
    }

    public long getCacheHitCount() {
        return cacheHitCount;
    }

    public long getCacheMissCount() {
        return cacheMissCount;
    }

    public long getHotDataCacheMissCount() {
        return hotDataCacheMissCount;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getOffHeapCacheUsedBytes() {
        return offHeapCacheUsedBytes;
    }
}
