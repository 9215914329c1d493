/*
 * Vertical box that stacks a service details box above a log component for one container service,
 * with no table and no polling thread of its own. setGSC gives the service item to both children
 * and then updates the details box. setInvokeRefresh forwards the refresh state to the details box
 * and cancels the log task when refreshing stops.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.utils.LogComponent;

import javax.swing.Box;
import javax.swing.BoxLayout;

import net.jini.core.lookup.ServiceItem;

public class GSCView extends Box {
    static final long serialVersionUID = 1332821070823593740L;

    private ServiceDetailsBox _serviceDetailsBox;
    private LogComponent _logComponent;

    public GSCView(MainUI mainUI) {
        super(BoxLayout.Y_AXIS);
        _serviceDetailsBox = new ServiceDetailsBox(mainUI, "GSC");

        //construct the log stuff
        _logComponent = new LogComponent(mainUI);

        this.add(_serviceDetailsBox);
        this.add(_logComponent);
    }

    public void setInvokeRefresh(boolean refresh) {
        _serviceDetailsBox.setInvokeRefresh(refresh);

        //cancel the log view refresh when refreshing stops
        if (!refresh) {
            _logComponent.cancelTask();
        }
    }

    /**
     * The owner ID, pid and security flag go only to the log component; the details box gets the
     * lookup and zone data.
     */
    public void setGSC(ServiceItem gscServiceItem, String serviceName, String lookupGroups, String lookupLocators,
                       String zones, String gsaOwnerID, long pid, boolean isSecuredService) {
        _serviceDetailsBox.setService(gscServiceItem, serviceName, lookupGroups, lookupLocators, zones, null);
        _logComponent.setService(gscServiceItem, serviceName, gsaOwnerID, pid, isSecuredService);
        this.updateView();
    }

    private void updateView() {
        _serviceDetailsBox.updateView();
    }

    private void clear() {
        this._serviceDetailsBox.clear();
        _logComponent.clear();
    }
}
