/* Stand-in for the credentials provider factory (not served by any registry); written from its callers. */
package com.mileren.security.directory;

import java.util.Properties;

public class CredentialsProviderHelper {

    /**
     * Creates the named CredentialsProvider through its constructor taking the properties.
     */
    public static CredentialsProvider fromClassName(String className, Properties properties)
            throws ReflectiveOperationException {
        return Class.forName(className.trim()).asSubclass(CredentialsProvider.class)
                .getConstructor(Properties.class).newInstance(properties);
    }
}
