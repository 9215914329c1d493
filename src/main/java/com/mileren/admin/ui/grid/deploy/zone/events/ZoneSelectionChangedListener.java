package com.mileren.admin.ui.grid.deploy.zone.events;

/**
 * Listener interface for {@link ZoneSelectionChangedEvent} events.
 *
 */
public interface ZoneSelectionChangedListener {
    /**
     * called when a {@link ZoneSelectionChangedEvent} occurs.
     *
     * @param zoneSelectionChangedEvent the {@link ZoneSelectionChangedEvent} which occurred
     */
    void zoneSelectionChanged(ZoneSelectionChangedEvent zoneSelectionChangedEvent);
}
