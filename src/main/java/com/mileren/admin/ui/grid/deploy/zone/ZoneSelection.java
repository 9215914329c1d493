/*
 * Row object holding a zone name and whether it is ticked; selection starts false, and the zone is
 * fixed at construction because there is no setter.
 */
package com.mileren.admin.ui.grid.deploy.zone;

public class ZoneSelection {
    private String zone;
    private boolean selected = false;

    public ZoneSelection() {
        super();
    }

    public ZoneSelection(String zone) {
        super();
        this.zone = zone;
    }

    public String getZone() {
        return zone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
