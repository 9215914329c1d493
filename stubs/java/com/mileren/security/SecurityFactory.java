/* Stand-in for the security factory (not served by any registry); written from its callers.
 * A security properties file names the directory file with "directory.file" (relative to the properties file).
 * Without it, the directory is "security/directory.properties" in the work folder, first copied there from the
 * sample shipped on the class path. */
package com.mileren.security;

import com.mileren.start.SystemLocations;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class SecurityFactory {

    public static final String DIRECTORY_FILE = "directory.file";

    /**
     * Reads the properties; a relative directory file is resolved against the properties file's folder.
     */
    public static Properties loadSecurityProperties(String path) throws IOException {
        Path file = Paths.get(path).toAbsolutePath();
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        String directory = properties.getProperty(DIRECTORY_FILE);
        if (directory != null)
            properties.setProperty(DIRECTORY_FILE, file.resolveSibling(directory.trim()).toString());
        return properties;
    }

    public static SecurityManager createSecurityManager(Properties properties) throws IOException {
        String directory = properties.getProperty(DIRECTORY_FILE);
        return new SecurityManager(directory != null ? Paths.get(directory) : defaultDirectory());
    }

    private static Path defaultDirectory() throws IOException {
        Path file = SystemLocations.singleton().work().resolve("security").resolve("directory.properties");
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            try (InputStream in = SecurityFactory.class.getResourceAsStream("/security/directory.properties")) {
                Files.copy(in, file);
            }
        }
        return file;
    }
}
