/* Stand-in for the grid's GSM processing units details value (not served by any registry); written from its callers. */
package com.mileren.grid.gsm;

import java.io.Serializable;

/** All processing units a GSM manages. */
public class PUsDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final PUDetails[] details;

    public PUsDetails(PUDetails[] details) {
        this.details = details;
    }

    public PUDetails[] getDetails() {
        return details;
    }
}
