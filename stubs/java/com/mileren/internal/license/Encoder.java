/* Stand-in for the licence check's encoder hook (not served by any registry); written from its callers. */
package com.mileren.internal.license;

/**
 * Encodes the data a licence check sends out; the caller supplies the encoding.
 */
public abstract class Encoder {

    protected abstract byte[] encode(byte[] data);
}
