/* Stand-in for the space API's document entry (not served by any registry); written from its callers. */
package com.mileren.document;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** An entry without a class of its own: a type name and named properties. */
public class SpaceDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String typeName;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SpaceDocument(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public SpaceDocument setProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return typeName + properties;
    }
}
