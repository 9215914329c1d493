/* Stand-in for the LRMI transport's space stub type (not served by any registry); written from its callers. */
package com.mileren.internal.lrmi.stubs;

/** The stub type of spaces reached over LRMI; the stand-in space is reached over RMI, so none exist. */
public abstract class LRMISpaceImpl {
}
