/* Stand-in for the space API's notify template info (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import java.io.Serializable;

/** A notify template registered in a space. */
public class TemplateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String uid;
    private final long expirationTime;
    private final boolean fifo;
    private final Object[] values;

    public TemplateInfo(String uid, long expirationTime, boolean fifo, Object[] values) {
        this.uid = uid;
        this.expirationTime = expirationTime;
        this.fifo = fifo;
        this.values = values;
    }

    public String getUID() {
        return uid;
    }

    /** When the registration ends, in ms (Long.MAX_VALUE: never). */
    public long getExpirationTime() {
        return expirationTime;
    }

    public boolean isFIFO() {
        return fifo;
    }

    /** The template's values, parallel to its type's getPropertiesNames(); null matches anything. */
    public Object[] getValues() {
        return values;
    }
}
