/* Stand-in for the grid's logging set-up (not served by any registry); written from its callers. */
package com.mileren.logger;

import com.mileren.start.SystemLocations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

/**
 * Sets up java.util.logging once per process: from the file named by java.util.logging.config.file
 * if set (the JDK reads it), else from config/log/NAME-logging.properties under the home folder if
 * present, else the JDK's defaults.
 */
public class GSLogConfigLoader {
    private static GSLogConfigLoader loader;

    private GSLogConfigLoader(String name) {
        if (System.getProperty("java.util.logging.config.file") != null)
            return;
        File file = SystemLocations.singleton().config().resolve("log").resolve(name + "-logging.properties").toFile();
        if (!file.isFile())
            return;
        try (InputStream in = new FileInputStream(file)) {
            LogManager.getLogManager().readConfiguration(in);
        } catch (IOException e) {
            System.err.println("Failed to read logging configuration " + file + ": " + e);
        }
    }

    public static synchronized GSLogConfigLoader getLoader(String name) {
        if (loader == null)
            loader = new GSLogConfigLoader(name);
        return loader;
    }
}
