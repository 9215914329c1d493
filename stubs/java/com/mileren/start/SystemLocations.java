/* Stand-in for the grid's installation folders (not served by any registry); written from their callers. */
package com.mileren.start;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The platform's folders: home is the system property com.gs.home, or the working directory. */
public class SystemLocations {
    private static final SystemLocations SINGLETON = new SystemLocations();

    public static SystemLocations singleton() {
        return SINGLETON;
    }

    public Path home() {
        return Paths.get(System.getProperty("com.gs.home", System.getProperty("user.dir"))).toAbsolutePath();
    }

    public Path work() {
        return home().resolve("work");
    }

    public Path config() {
        return home().resolve("config");
    }

    public Path deploy() {
        return home().resolve("deploy");
    }
}
