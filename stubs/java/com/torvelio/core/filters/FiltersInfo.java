/* Stand-in for the space API's space filter description (not served by any registry); written from its callers. */
package com.torvelio.core.filters;

import java.io.Serializable;

/** A filter configured on a space; the stand-in spaces have none (their statistics are built in). */
public class FiltersInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
