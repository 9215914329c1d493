/*
 * Relays zone selection changes to registered listeners: fireZoneSelectionChanged builds one
 * ZoneSelectionChangedEvent and hands that same object to each listener in registration order.
 * ZonesDefinitionPanel creates one instance and passes it to both ZonesSelectionPanel and
 * ZoneInstancesPanel, and the latter registers itself as a listener.
 */
package com.mileren.admin.ui.grid.deploy.zone;

import com.mileren.admin.ui.grid.deploy.zone.events.ZoneSelectionChangedEvent;
import com.mileren.admin.ui.grid.deploy.zone.events.ZoneSelectionChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ZonesActionsMediator {
    private List<ZoneSelectionChangedListener> zoneSelectionEventListeners = new ArrayList<ZoneSelectionChangedListener>();

    /**
     * Package-private; the list allows duplicates, so a listener added twice is notified twice.
     */
    void addZoneSelectionChangeListener(ZoneSelectionChangedListener zoneSelectionChangedListener) {
        zoneSelectionEventListeners.add(zoneSelectionChangedListener);
    }
    
    void removeZoneSelectionChangeListener(ZoneSelectionChangedListener zoneSelectionChangedListener) {
        zoneSelectionEventListeners.remove(zoneSelectionChangedListener);
    }
    
    void fireZoneSelectionChanged(Object source, String zone, boolean selected) {
        ZoneSelectionChangedEvent zoneSelChangedEvent = new ZoneSelectionChangedEvent(source, zone, selected);
        for (ZoneSelectionChangedListener zoneSelectionChangedListener : zoneSelectionEventListeners) {
            zoneSelectionChangedListener.zoneSelectionChanged(zoneSelChangedEvent);
        }

    }
}
