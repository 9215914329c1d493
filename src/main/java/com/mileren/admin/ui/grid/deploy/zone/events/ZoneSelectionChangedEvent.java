package com.mileren.admin.ui.grid.deploy.zone.events;

import java.util.EventObject;

/**
 * Carries one zone name and its new selection state; the source is the widget that changed it.
 */
public class ZoneSelectionChangedEvent extends EventObject {
    static final long serialVersionUID = 669808203458502111L;

    private String zone;
    private boolean selected;

    /**
     * The selection state of a zone has changed.
     *
     * @param source the widget in which event occured
     * @param zone the zone
     * @param selected the new selection state
     */
    public ZoneSelectionChangedEvent(Object source, String zone, boolean selected) {
        super(source);
        this.zone      = zone;
        this.selected  = selected;
    }

    /**
     * @return the zone whose selection has changed
     */
    public String getZone() {
        return this.zone;
    }

    /**
     * @return true if the zone is now selected
     */
    public boolean isSelected() {
        return this.selected;
    }
}
