/*
 * Mutable bean pairing a zone name with a per-zone instance limit; ZoneInstancesTableModel keeps
 * one per table row and edits it in place through the setters when a table cell is committed.
 */
package com.mileren.admin.ui.grid.deploy.zone;

public class ZoneInstances {
    
    private String zone;
    
    private int maxInstancesNum;

    public ZoneInstances() {
        super();
    }

    public ZoneInstances(String zone, int maxInstancesNum) {
        super();
        this.zone = zone;
        this.maxInstancesNum = maxInstancesNum;
    }

    public String getZone() {
        return zone;
    }

    public int getMaxInstancesNum() {
        return maxInstancesNum;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setMaxInstancesNum(int maxInstancesNum) {
        this.maxInstancesNum = maxInstancesNum;
    }
}
