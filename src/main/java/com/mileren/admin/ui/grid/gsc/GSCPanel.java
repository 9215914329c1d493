package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.os.OSDetails;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The grid map: one box ({@link HostGSCsComponent}) per host, holding the host's GSCs with the PU
 * instances they run and its other grid services. Boxes wrap to the width of the view.
 */
public class GSCPanel extends JPanel implements Scrollable {

    static final long serialVersionUID = -4387468451290432925L;

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
    private static final int GAP = 5;

    private final MainUI _mainUI;
    private final ServiceRelocationHelper _serviceRelocator;
    /** Host boxes by host address, in the order they appeared. */
    private final Map<String, HostGSCsComponent> _hosts = new LinkedHashMap<String, HostGSCsComponent>();

    public GSCPanel(MainUI mainUI, Configuration config) {
        super(new FlowLayout(FlowLayout.LEFT, GAP, GAP));
        _mainUI = mainUI;
        _serviceRelocator = new ServiceRelocationHelper(mainUI, config);
        Repository.getInstance().setGSCPanel(this);
    }

    public ServiceRelocationHelper getServiceRelocator() {
        return _serviceRelocator;
    }

    private List<HostGSCsComponent> getHosts() {
        synchronized (_hosts) {
            // A copy is taken under the lock, so callers iterate without holding it and may remove
            // boxes while they loop.
            return new ArrayList<HostGSCsComponent>(_hosts.values());
        }
    }

    /**
     * Adds a GSC, GSM, GSA, LUS or ESM to the box of its host, creating the box if needed.
     */
    public void addService(ServiceItem serviceItem) {
        OSDetails osDetails = Repository.getInstance().getOSDetails(serviceItem, true);
        // A service whose host details are unknown is skipped.
        if (osDetails == null) {
            if (LOGGER.isWarnEnabled())
                LOGGER.warn("No host details for " + serviceItem.serviceID + ", not shown in the grid map");
            return;
        }
        HostGSCsComponent hostComponent;
        synchronized (_hosts) {
            hostComponent = _hosts.get(osDetails.getHostAddress());
        }
        if (hostComponent == null) {
            // built and added outside the lock: Swing takes the AWT tree lock, which painting holds while it reads the hosts
            HostGSCsComponent created = new HostGSCsComponent(_mainUI, this, osDetails);
            synchronized (_hosts) {
                // Looked up again, since another thread may have created the box after the first
                // check. Only the thread whose box went into the map adds it to the panel; any
                // other new box is dropped.
                hostComponent = _hosts.get(osDetails.getHostAddress());
                if (hostComponent == null)
                    _hosts.put(osDetails.getHostAddress(), hostComponent = created);
            }
            if (hostComponent == created)
                add(hostComponent);
        }
        // the host's tree model is changed under the host box's lock, which its reload holds too
        synchronized (hostComponent) {
            hostComponent.addService(serviceItem);
        }
        revalidate();
        repaint();
        _mainUI.repaintServicesInstancesInfo();
    }

    /**
     * Removes the service (or PU instance) from the box holding it; an emptied box goes away.
     */
    public void remove(ServiceItem serviceItem) {
        for (HostGSCsComponent hostComponent : getHosts()) {
            boolean removed;
            synchronized (hostComponent) {
                removed = hostComponent.removeService(serviceItem.serviceID);
            }
            if (removed && hostComponent.getServicesCount() == 0) {
                synchronized (_hosts) {
                    _hosts.remove(hostComponent.getHostAddress());
                }
                // This is Container.remove(Component), taking the box off the panel; it does not
                // call back into this method.
                remove(hostComponent);
            }
        }
        revalidate();
        repaint();
        _mainUI.repaintServicesInstancesInfo();
    }

    /**
     * Reloads the PU instances of the host's GSCs, first dropping the removed one if given.
     */
    public void update(String hostAddress, ServiceID removedServiceID) {
        HostGSCsComponent hostComponent;
        synchronized (_hosts) {
            hostComponent = _hosts.get(hostAddress);
        }
        if (hostComponent == null)
            return;
        if (removedServiceID != null) {
            synchronized (hostComponent) {
                hostComponent.removeService(removedServiceID);
            }
        }
        hostComponent.reloadServices();
        hostComponent.repaint();
        _mainUI.repaintServicesInstancesInfo();
    }

    /**
     * Reloads the PU instances of every host, or of the host running the given GSC only.
     */
    public void reloadServices(ServiceID gscID) {
        for (HostGSCsComponent hostComponent : getHosts()) {
            // A null ID reloads every host.
            if (gscID == null || containsGSC(hostComponent, gscID)) {
                hostComponent.reloadServices();
                hostComponent.repaint();
            }
        }
        _mainUI.repaintServicesInstancesInfo();
    }

    private static boolean containsGSC(HostGSCsComponent hostComponent, ServiceID gscID) {
        for (ServiceItem gscItem : hostComponent.getGSCItemsList()) {
            if (gscItem.serviceID.equals(gscID))
                return true;
        }
        return false;
    }

    /** Makes every host box the given size. */
    void resizeHosts(int size) {
        for (HostGSCsComponent hostComponent : getHosts())
            hostComponent.resize(new Dimension(size, size));
        revalidate();
        repaint();
    }

    public List<ServiceItem> getGSCItemsList() {
        List<ServiceItem> list = new ArrayList<ServiceItem>();
        for (HostGSCsComponent hostComponent : getHosts())
            list.addAll(hostComponent.getGSCItemsList());
        return list;
    }

    public int getGSCCount() {
        int count = 0;
        for (HostGSCsComponent hostComponent : getHosts())
            count += hostComponent.getGSCCount();
        return count;
    }

    public int getGSCsInUseCount() {
        int count = 0;
        for (HostGSCsComponent hostComponent : getHosts())
            count += hostComponent.getGSCsInUseCount();
        return count;
    }

    /** Name of the GSC running the PU instance, or null. */
    public String getGscOwnerName(ServiceID puInstanceID) {
        for (HostGSCsComponent hostComponent : getHosts()) {
            String name = hostComponent.getGscOwnerName(puInstanceID);
            if (name != null)
                return name;
        }
        return null;
    }

    /** Service ID of the GSC running the PU instance, or null. */
    public ServiceID getGscOwnerServiceD(ServiceID puInstanceID) {
        for (HostGSCsComponent hostComponent : getHosts()) {
            ServiceID serviceID = hostComponent.getGscOwnerServiceID(puInstanceID);
            if (serviceID != null)
                return serviceID;
        }
        return null;
    }

    /**
     * As wide as the view; as tall as the rows of boxes that fit in that width.
     */
    @Override
    public Dimension getPreferredSize() {
        Container parent = getParent();
        // Inside a viewport the width follows the view, so the boxes wrap. Otherwise FlowLayout's
        // single-row width is used.
        int width = parent instanceof JViewport ? parent.getWidth() : super.getPreferredSize().width;
        int boxWidth = GSCMonitorPanel.getCurrentHostViewSize() + GAP;
        // At least one box per row, which also avoids dividing by zero when the view is narrower
        // than a box. Example: width 1000 and size 320 give a box step of 325, so (1000-5)/325 = 3
        // per row.
        int perRow = Math.max(1, (width - GAP) / boxWidth);
        // Division rounded up: 7 boxes at 3 per row make 3 rows, so the height is 5 + 3*325 = 980.
        int rows = (getComponentCount() + perRow - 1) / perRow;
        return new Dimension(width, GAP + rows * boxWidth);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 20;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // One block scroll moves by a full visible page.
        return visibleRect.height;
    }

    public boolean getScrollableTracksViewportWidth() {
        // Tracking the width makes the boxes wrap. Height is not tracked, so a tall map scrolls
        // vertically.
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
