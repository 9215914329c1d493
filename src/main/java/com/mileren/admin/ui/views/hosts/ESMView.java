/*
 * ESM card: a ServiceDetailsBox stacked above a LogComponent in a vertical box, both fed from the
 * same service item. setESM gives the service to both and then calls updateView on the details
 * box. setInvokeRefresh forwards the flag to the details box and, when refresh is turned off, also
 * cancels the log component's task.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.utils.LogComponent;

import javax.swing.Box;
import javax.swing.BoxLayout;

import net.jini.core.lookup.ServiceItem;

/**
 * Card of an ESM node: the service details above its log.
 */
public class ESMView extends Box {
    static final long serialVersionUID = -1794561286307462117L;

    private final ServiceDetailsBox _serviceDetailsBox;
    private final LogComponent _logComponent;

    public ESMView(MainUI mainUI) {
        super(BoxLayout.Y_AXIS);
        _serviceDetailsBox = new ServiceDetailsBox(mainUI, "ESM");
        _logComponent = new LogComponent(mainUI);
        add(_serviceDetailsBox);
        add(_logComponent);
    }

    public void setInvokeRefresh(boolean refresh) {
        _serviceDetailsBox.setInvokeRefresh(refresh);
        if (!refresh)
            _logComponent.cancelTask();
    }

    public void setESM(ServiceItem esmServiceItem, String serviceName, String lookupGroups, String lookupLocators,
                       String zones, String gsaOwnerID, long pid, boolean isSecuredService) {
        // The details box gets the lookup groups, locators and zones, with null for its last
        // parameter; the owner ID, pid and secured flag go only to the log.
        _serviceDetailsBox.setService(esmServiceItem, serviceName, lookupGroups, lookupLocators, zones, null);
        _logComponent.setService(esmServiceItem, serviceName, gsaOwnerID, pid, isSecuredService);
        _serviceDetailsBox.updateView();
    }
}
