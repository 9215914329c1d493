/* Stand-in for the space API's statistics snapshot (not served by any registry); written from its callers. */
package com.torvelio.core.filters;

import com.mileren.server.blobstore.BlobStoreStatistics;

import java.io.Serializable;

public class StatisticsHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BlobStoreStatistics blobStoreStatistics;

    public StatisticsHolder(BlobStoreStatistics blobStoreStatistics) {
        this.blobStoreStatistics = blobStoreStatistics;
    }

    /** Null for a space without a blob store. */
    public BlobStoreStatistics getBlobStoreStatistics() {
        return blobStoreStatistics;
    }
}
