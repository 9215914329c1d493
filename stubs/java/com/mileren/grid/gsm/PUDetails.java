/* Stand-in for the grid's GSM processing unit details value (not served by any registry); written from its callers. */
package com.mileren.grid.gsm;

import java.io.Serializable;

/** A deployed processing unit as its GSM plans it: name, planned instances and backups per instance. */
public class PUDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int numberOfInstances;
    private final int numberOfBackups;

    public PUDetails(String name, int numberOfInstances, int numberOfBackups) {
        this.name = name;
        this.numberOfInstances = numberOfInstances;
        this.numberOfBackups = numberOfBackups;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfInstances() {
        return numberOfInstances;
    }

    public int getNumberOfBackups() {
        return numberOfBackups;
    }
}
