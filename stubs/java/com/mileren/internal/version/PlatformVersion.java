/* Stand-in for the grid's version information (not served by any registry); written from its callers. */
package com.mileren.internal.version;

import com.mileren.start.SystemLocations;

/** The platform's version and build; its documentation lies in docs/ under the home folder. */
public class PlatformVersion {
    private static final String VERSION = "1.0";
    private static final String BUILD = "1";
    private static final PlatformVersion INSTANCE = new PlatformVersion();

    public static PlatformVersion getInstance() {
        return INSTANCE;
    }

    /** Identifies the build, e.g. "1.0-1". */
    public String getId() {
        return VERSION + "-" + BUILD;
    }

    public static String getOfficialVersion() {
        return "MileRen " + VERSION + " (build " + BUILD + ")";
    }

    public static String getProductHelpUrl() {
        return SystemLocations.singleton().home().resolve("docs").resolve("index.html").toUri().toString();
    }
}
