/*
 * Background thread that applies service discovery events to the browser tree. addService and
 * removeService only record events in two shared collections: a Hashtable of pending service items
 * keyed by their service proxy and a Vector of removed ServiceIDs. run polls both. For a new
 * service that has a ContainerName attribute it adds a space node, and for a removed ID it removes
 * the matching space node or container tree. The constructor starts the thread at once, so the
 * browser passed in must already be usable. Polling runs every 300 ms while work is pending and
 * every second when idle.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.tools.IServiceManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SrvManager service manager
 *
 * @see IServiceManager
 */

public class SrvManager extends GSThread implements IServiceManager {

    final SpaceBrowser m_browser;
    /**
     * IDs waiting to be taken out of the tree; duplicates are kept out by removeService.
     */
    final Vector<ServiceID> removedServices;
    /**
     * Pending additions keyed by the service proxy, so a second item for the same proxy replaces
     * the first until run consumes it.
     */
    final Hashtable<Object, ServiceItem> addedServices;

    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

    public SrvManager(String threadName, SpaceBrowser browser) {
        super(threadName);
        m_browser = browser;
        removedServices = new Vector<ServiceID>();
        addedServices = new Hashtable<Object, ServiceItem>();
        start();
    }

    public SrvManager(SpaceBrowser browser) {
        this("UI-service-manager", browser);
    }

    @Override
    public void addService(ServiceItem si) {
        // Items without a service proxy are only logged and never reach the pending table.
        if (si.service != null) {
            if (_logger.isDebugEnabled())
                _logger.debug("%%% IN IF Add to removed services internal list: " + si);

            addedServices.put(si.service, si);
            // A service that comes back before run has handled its removal has that removal
            // cancelled, so its node is not taken away.
            removedServices.remove(si.serviceID);
        }

        if (_logger.isDebugEnabled()) {
            _logger.debug("%%% ADD SERVICE ! Add to added services internal list: " + si);
            String callTrace = JSpaceUtilities.getStackTrace(new Exception());
            _logger.debug("%%% Before IF Debug call trace during adding service: " + callTrace);
        }
    }

    @Override
    public void removeService(ServiceID srvID, String clusterName) {
        // Drops any pending addition for the same ID, so a service that disappears before run has
        // added it is never added.
        Enumeration<ServiceItem> iter = addedServices.elements();
        for (; iter.hasMoreElements(); ) {
            ServiceItem si = iter.nextElement();
            if (si.serviceID.equals(srvID)) {
                if (_logger.isDebugEnabled())
                    _logger.debug("%%% SrvManager, REMOVE SERVICE, remove from added services: " + srvID);
                // Hashtable element enumerations do not throw ConcurrentModificationException, so
                // entries can be removed while this scan is running.
                addedServices.remove(si.service);
            }
        }

        // Keeps each ID at most once in the pending removal list.
        if (!removedServices.contains(srvID)) {
            if (_logger.isDebugEnabled()) {
                _logger.debug("%%% SrvManager, REMOVE SERVICE ! Add to removed services internal list: " + srvID);

                String callTrace = JSpaceUtilities.getStackTrace(new Exception());
                _logger.debug("%%% SrvManager, Debug call trace during removing service: " + callTrace);
            }
            removedServices.add(srvID);
        }
    }

    public void run() {
        while (true) {
            try {
                DefaultMutableTreeNode serviceNode = null;
                Object proxy = null;
                Object service = null;
                // Addition pass: each pending item whose proxy is not yet in the browser's proxy
                // table is turned into a space node.
                if (!addedServices.isEmpty()) {
                    Enumeration<ServiceItem> iter = addedServices.elements();

                    for (; iter.hasMoreElements(); ) {
                        ServiceItem si = iter.nextElement();
                        if (_logger.isTraceEnabled())
                            _logger.trace("%%% WITHIN for() block, run method, service item: " + si);

                        service = si.service;

                        // Items already in the browser's table, or whose add fails, stay in
                        // addedServices and are checked again on every later pass.
                        if (!m_browser.m_proxyServiceTable.containsKey(service)) {
                            try
                            {
                                // A service without a readable ContainerName attribute ends in the
                                // null check or the outer catch and is not added.
                                String containerName = ((ContainerName) JSpaceUtilities.getServiceItemLookupAttributeName(si,
                                        ContainerName.class)).name;
                            
                                if (containerName != null) {
                                    try
                                    {
                                        if (_logger.isDebugEnabled())
                                            _logger.debug("%%%^^ ADD SPACE NODE, service ID: " + si);
                                        
                                        // The service is expected to be a direct space proxy; a
                                        // failed cast or add is logged and the item stays pending.
                                        IDirectSpaceProxy space = (IDirectSpaceProxy) service;
                                        m_browser.addSpaceNode(space.getContainer(), containerName, space, si.serviceID, "jini:");
                                        // Removed only after addSpaceNode returns without an
                                        // exception, so the service is retried later if that call
                                        // throws.
                                        removeServiceFromAddedServicesMap(si);
                                    }
                                    catch (Exception ex)
                                    {
                                        if (_logger.isErrorEnabled())
                                            _logger.error(ex.toString(), ex);
                                    }                                    
                                }
                            } catch (Exception ex) {
                                if (_logger.isErrorEnabled())
                                    _logger.error("Failed to add service to the browser space/cotainer tree: " + 
                                                  ex.toString(), ex);
                            }
                        }
                    }
                }

                // Enable Removed service handling

                if (!removedServices.isEmpty()) {
                    ServiceID srvID = null;
                    for (int i = 0; i < removedServices.size(); i++) {
                        // Each ID is taken out of the list as it is handled, so it is processed
                        // once.
                        srvID = (ServiceID) removedServices.remove(i);
                        // find the corresponding tree node
                        serviceNode = m_browser.getServiceTreeeNode(srvID);
                        if (_logger.isTraceEnabled())
                            _logger.trace("%%%^^ IN FOR FOR REMOVED SERVICES, service ID: " + srvID + " , serviceNode=" + serviceNode);
                        // With no tree node for the ID, both a container tree and a space node for
                        // it are removed.
                        if (serviceNode == null) {
                            removeServiceFromBrowser(srvID);
                        }
                        else
                        {
                            proxy = serviceNode.getUserObject();
                            // Nodes whose user object is not a space wrapper are handled as
                            // containers, so their whole subtree goes; space wrappers remove only
                            // their own node.
                            if (!(proxy instanceof JSpaceProxyWrapper)) {
                                removeServiceFromBrowser(srvID);
                            }
                            else
                            {
                                // space node: only the space node is removed
                                if (_logger.isTraceEnabled())
                                    _logger.trace("%%%^^ REMOVE SPACE NODE, service ID: " + srvID);
                                m_browser.removeSpaceNode(srvID);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Any failure in a pass is logged at debug level only, so the loop keeps running.
                if (_logger.isDebugEnabled())
                    _logger.debug(ex.toString(), ex);
            }
            finally
            {
                try {
                    // Polls quickly while either queue still holds work and slows to one second
                    // when both are empty.
                    if (addedServices.isEmpty() && removedServices.isEmpty()) {
                        sleep(1000); // 1 sec
                    }
                    else
                    {
                        sleep(300);  // 300 ms
                    }
                }
                catch (InterruptedException intEx) { }
            }
        }
    }

    /**
     * Used when the ID may belong to a container: clears its container tree and any space node
     * registered under the same ID.
     */
    private void removeServiceFromBrowser(ServiceID serviceID)
    {
        m_browser.removeContainerTree(serviceID);
        m_browser.removeSpaceNode(serviceID);            
    }    
    
    private void removeServiceFromAddedServicesMap(ServiceItem si)
    {
        ServiceItem removedServiceItem = addedServices.remove(si.service);
        if (_logger.isTraceEnabled())
            _logger.trace("--Service Item was successfully removed from addedServices hashtable: " + removedServiceItem);            
    }
}
