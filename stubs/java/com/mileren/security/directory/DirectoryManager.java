/* Stand-in for the security directory manager (not served by any registry); written from its callers.
 * The directory is a properties file: "password.<user>" and "roles.<user>" (role names, comma separated) per user,
 * "role.<role>" (authorities, comma separated) per role. Every change is written to the file at once. */
package com.mileren.security.directory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class DirectoryManager {

    private final Path _file;
    private final UserManager _userManager = new UserManager(this);
    private final RoleManager _roleManager = new RoleManager(this);
    private Properties _data;

    public DirectoryManager(Path file) {
        _file = file;
    }

    public UserManager getUserManager() {
        return _userManager;
    }

    public RoleManager getRoleManager() {
        return _roleManager;
    }

    /**
     * Drops what was read; the next call reads the file again.
     */
    public void close() {
        _data = null;
    }

    String get(String key) throws UserDataAccessException {
        return data().getProperty(key);
    }

    /** Sets (or, for a null value, removes) the entries, then writes the file. */
    void put(String... keysAndValues) throws UserDataAccessException {
        Properties data = data();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] == null)
                data.remove(keysAndValues[i]);
            else
                data.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (OutputStream out = Files.newOutputStream(_file)) {
            data.store(out, "Security directory");
        }
        catch (IOException e) {
            throw new UserDataAccessException("Failed to write " + _file, e);
        }
    }

    /** The sorted names of the entries whose key starts with the prefix. */
    List<String> names(String prefix) throws UserDataAccessException {
        List<String> names = new ArrayList<String>();
        for (String key : data().stringPropertyNames())
            if (key.startsWith(prefix))
                names.add(key.substring(prefix.length()));
        Collections.sort(names);
        return names;
    }

    static String[] split(String list) {
        return list == null || list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
    }

    private Properties data() throws UserDataAccessException {
        if (_data == null) {
            Properties data = new Properties();
            if (Files.exists(_file)) {
                try (InputStream in = Files.newInputStream(_file)) {
                    data.load(in);
                }
                catch (IOException e) {
                    throw new UserDataAccessException("Failed to read " + _file, e);
                }
            }
            _data = data;
        }
        return _data;
    }
}
