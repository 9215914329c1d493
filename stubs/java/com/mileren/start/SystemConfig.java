/* Stand-in for the grid's start-up configuration (not served by any registry); written from its callers. */
package com.mileren.start;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;

/**
 * The Jini configuration named in the start arguments: the first argument ending in ".config"
 * (a file path, else a file in the config folder, else a class path resource); arguments holding
 * "=" are entry overrides.
 */
public class SystemConfig {
    private static SystemConfig instance;

    private final String location;
    private final String[] parms;
    private Configuration configuration;

    private SystemConfig(String[] args) {
        String location = null;
        List<String> parms = new ArrayList<String>();
        for (String arg : args) {
            if (arg.endsWith(".config")) {
                if (location == null)
                    location = resolve(arg);
            } else {
                parms.add(arg);
            }
        }
        if (location != null)
            parms.add(0, location);
        this.location = location;
        this.parms = parms.toArray(new String[0]);
    }

    public static synchronized SystemConfig getInstance(String[] args) {
        instance = new SystemConfig(args);
        return instance;
    }

    /** The instance made by the last getInstance(args); with none, one without a configuration file. */
    public static synchronized SystemConfig getInstance() {
        if (instance == null)
            instance = new SystemConfig(new String[0]);
        return instance;
    }

    /** The resolved configuration location (when named) followed by the other arguments. */
    public String[] getConfigurationParms() {
        return parms.clone();
    }

    public synchronized Configuration getConfiguration() throws ConfigurationException {
        if (configuration == null) {
            List<String> options = new ArrayList<String>();
            if (location != null) {
                options.add(location);
                for (int i = 1; i < parms.length; i++)
                    if (parms[i].contains("="))
                        options.add(parms[i]);
            }
            configuration = ConfigurationProvider.getInstance(options.toArray(new String[0]));
        }
        return configuration;
    }

    private static String resolve(String name) {
        if (new File(name).isFile())
            return name;
        File inConfig = SystemLocations.singleton().config().resolve(name).toFile();
        if (inConfig.isFile())
            return inConfig.getPath();
        URL resource = Thread.currentThread().getContextClassLoader().getResource(name);
        return resource != null ? resource.toString() : name;
    }
}
