/* Stand-in for the grid's dump download listener (not served by any registry); written from its callers. */
package com.mileren.internal.dump;

/** Told of each piece of a dump written to the zip. */
public interface InternalDumpDownloadListener {
    void onDownload(long downloadedBytes, String name, String fileName);
}
