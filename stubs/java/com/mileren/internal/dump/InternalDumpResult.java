/* Stand-in for the grid's dump result value (not served by any registry); written from its callers. */
package com.mileren.internal.dump;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A generated dump: its name and its files with their sizes; the files stay at the provider. */
public class InternalDumpResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int CHUNK_SIZE = 64 * 1024;

    private final String name;
    private final LinkedHashMap<String, Long> fileSizes;

    public InternalDumpResult(String name, Map<String, Long> fileSizes) {
        this.name = name;
        this.fileSizes = new LinkedHashMap<String, Long>(fileSizes);
    }

    /** Bytes of all the dump's files. */
    public long downloadSize() {
        long size = 0;
        for (long fileSize : fileSizes.values())
            size += fileSize;
        return size;
    }

    /** Fetches each file from the provider into the zip as "name/fileName", telling the listener of each piece. */
    public void download(InternalDumpProvider provider, ZipOutputStream zip, InternalDumpDownloadListener listener) throws IOException {
        for (String fileName : fileSizes.keySet()) {
            zip.putNextEntry(new ZipEntry(name + "/" + fileName));
            long position = 0;
            byte[] bytes;
            while ((bytes = provider.downloadDump(name, fileName, position, CHUNK_SIZE)).length > 0) {
                zip.write(bytes);
                position += bytes.length;
                listener.onDownload(bytes.length, name, fileName);
            }
            zip.closeEntry();
        }
    }
}
