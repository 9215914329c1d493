/* Stand-in for the grid's Java runtime helper (not served by any registry); written from its callers. */
package com.mileren.internal.jvm;

public class JavaUtils {
    /** The feature release of the running JVM, e.g. 17. */
    public static int getMajorJavaVersion() {
        return Runtime.version().feature();
    }
}
