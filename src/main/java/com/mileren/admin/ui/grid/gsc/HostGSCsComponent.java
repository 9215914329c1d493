/*
 * A Swing panel that shows one host's Grid Service Containers and their deployed services: a
 * painted strip at the top with the host name, address and OS details, and a tree table of
 * containers and services below it. A single mouse handler, attached to both the panel and the
 * tree table, runs the user's actions. A double-click goes to a space or opens a web container's
 * URL, and a right-click builds a context menu. That menu can hold JConsole, VisualVM, dump,
 * restart and go-to-space items, or Refresh. Static helpers turn a processing-unit bean's service
 * details into descriptors and then into tree nodes, so other trees can build the same nodes. The
 * model and the table are created together in the constructor and hold a reference back to this
 * component.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.ServicesDumpDialog;
import com.mileren.admin.ui.grid.descriptor.AsyncPollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.DotNetPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.GatewayDelegatorServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.GatewayServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.GatewaySinkServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.MemcachedDescriptor;
import com.mileren.admin.ui.grid.descriptor.NotifyEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.PUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.PollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.RemotingServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.DotNetPUServiceNode;
import com.mileren.admin.ui.grid.treenode.EventContainersNode;
import com.mileren.admin.ui.grid.treenode.GatewayPUServiceNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.grid.treenode.MemcachedNode;
import com.mileren.admin.ui.grid.treenode.RemoteServicesNode;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.internal.dump.InternalDumpProvider;
import com.mileren.internal.os.OSDetails;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.id.Uuid;

import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.provision.ServiceBeanInstantiator;
import org.jini.rio.core.provision.ServiceRecord;
import org.openspaces.core.gateway.GatewayDelegatorServiceDetails;
import org.openspaces.core.gateway.GatewaySinkServiceDetails;
import org.openspaces.core.space.SpaceServiceDetails;
import org.openspaces.events.asyncpolling.AsyncPollingEventContainerServiceDetails;
import org.openspaces.events.notify.NotifyEventContainerServiceDetails;
import org.openspaces.events.polling.PollingEventContainerServiceDetails;
import org.openspaces.interop.DotnetContainerServiceDetails;
import org.openspaces.memcached.MemcachedServiceDetails;
import org.openspaces.pu.container.jee.JeeServiceDetails;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.openspaces.pu.service.PlainServiceDetails;
import org.openspaces.remoting.RemotingServiceDetails;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for Agent presentation under "Processing Units" type tree node.
 *  
 */
public class HostGSCsComponent extends JPanel {

	static final long serialVersionUID = 5445418132500799684L;

    // holds all this Grid Service Agent host services.
    private final ServiceTreeTable _serviceTreeTable;
    
    // holds Grid Service Containers.
    private ServiceTreeTableModel _serviceTreeTableModel;
    
    /**
     * Main window, used as the parent for dialogs and popups, the cursor owner during refresh, and
     * the target of space-node selection.
     */
    private MainUI _mainUI;
    /**
     * Only stored here and handed back by getGSCPanel.
     */
    private GSCPanel _gscPanel;
    private JPanel infoPanel;
    /**
     * Set once in the constructor. It supplies the host name and address returned by the getters
     * and the OS name, version and architecture painted by drawInfo.
     */
    private OSDetails _osDetails;
    // this member is true if the host component is removed from parent panel by user
    private boolean isManuallyRemovedFromPanel;
       
	
	/**
	 * Static so the static tree-building and menu helpers can share it. Failures of remote calls
	 * in menu actions are logged here rather than thrown to Swing.
	 */
	private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * X offset in pixels of both text lines drawn in the info strip.
     */
    private static final int LEFT_MARGIN = 2;
    /**
     * Vertical gap in pixels between the first and second text baselines in drawInfo.
     */
    private static final int LINE_HEIGHT = 16;

// 	Background color for information panel.
	private static final Color backgroundColor = new Color(230, 230, 230); 
//	Color of the start of the information panel.
	private static final Color startColor = Color.white;
//	Color of the end of the information panel.
	private static final Color endColor = new Color(220, 220, 220);
	
	
	/**
	 * Wraps the tree table, and addService revalidates and repaints it along with the table.
	 */
	private JScrollPane _serviceTreeScrollPane;
	/**
	 * Last preferred size set by the constructor, which makes it square, or by resize.
	 */
	private Dimension _curSize;
	 
	    /**
	     * The model must exist before the table because the table is built from it. Both receive
	     * this component so they can call back into it.
	     */
	    public HostGSCsComponent(
	            final MainUI mainUI,
	            final GSCPanel gscPanel,
	            final OSDetails osDetails) {
	                
	        setLayout(new BorderLayout());
	        
	        _mainUI = mainUI;
	        
	        _gscPanel = gscPanel; 
	        _osDetails = osDetails;
	        _serviceTreeTableModel = new ServiceTreeTableModel(this, mainUI);
	        _serviceTreeTable = new ServiceTreeTable(this, _serviceTreeTableModel);
	        	        	        
	        // Set the background color of the scroll pane viewport
	        _serviceTreeScrollPane = new JScrollPane(_serviceTreeTable);
	        // Gives the empty area below the last tree row a white background instead of the
	        // look-and-feel default.
	        _serviceTreeScrollPane.getViewport().setBackground(Color.WHITE);
	        
	        // The info strip always reports the fixed gray background and draws the gradient and
	        // host text after the normal painting.
	        infoPanel = new JPanel(){
				public Color getBackground() {
					return HostGSCsComponent.backgroundColor;
				}
				
				/**
				 * Updates UI code.
				 */
				public void paintComponent(Graphics g) {
					super.paintComponent(g);
					drawInfo(g);
			     }
			};
	        	        	        	        
	        // A height of 38 fits two text lines. With a font height of 15 the baselines fall at
	        // 14 and 14 + 16 = 30.
	        infoPanel.setPreferredSize(new Dimension(120, 38));
			infoPanel.setDoubleBuffered(true);
	                
	        add(infoPanel, BorderLayout.NORTH);
	        add(_serviceTreeScrollPane, BorderLayout.CENTER);
	               
	        // One handler serves both components. It tells them apart by e.getComponent(), so a
	        // click on the panel background leads to Refresh and a click on the table leads to
	        // service actions.
	        MouseAdapter ma = new GSCMouseHandler();
	        addMouseListener(ma);
	        _serviceTreeTable.addMouseListener(ma);
            // The host view is square and its side comes from the monitor panel's current setting.
            // For example, 300 gives a 300x300 preferred size and a column width of 295.
            int curSize = GSCMonitorPanel.getCurrentHostViewSize();

		_curSize = new Dimension(curSize,
                          curSize);
            setPreferredSize(_curSize);
                _serviceTreeTable.resizeColumnWidth(curSize-5);
            revalidate();
            repaint();
        }

    public Dimension getCurSize() {
        return _curSize;
    }

    /**
     * Unlike the constructor, this leaves a 3-pixel margin and calls updateTreeTableColumnWidth.
     * For example, a width of 400 gives a column width of 397. The height of newSize is kept as
     * given.
     */
    public void resize(Dimension newSize) {
                
		_curSize = newSize;
		this.setPreferredSize(newSize);
	
		_serviceTreeTable.updateTreeTableColumnWidth(newSize.width - 3);
        revalidate();
        repaint();
    }

    public ServiceTreeTable getServiceTreeTable() {
        return _serviceTreeTable;
    }

    public String getHostAddress() {

        // The value may be null. drawInfo guards against that, but this getter returns it
        // unchanged.
        return _osDetails.getHostAddress();
    }


    public String getHostName() {

        return _osDetails.getHostName();
    }
    

    public GSCPanel getGSCPanel() {
        return _gscPanel;
    }

    public List<ServiceItem> getGSCItemsList() {

        // The count getters below also delegate to the model, which holds the container and
        // service items.
        return _serviceTreeTableModel.getGSCItemsList();
    }

    public int getServicesCount()
    {
        return _serviceTreeTableModel.getServicesCount();
    }
    
    public int getGSCCount()
    {
        return _serviceTreeTableModel.getGSCCount();
    }
    
    public MainUI getParentFrame() {
        return _mainUI;
    }

    /**
     * Removes service item from this host GSCs if service owned.
     */
    public boolean removeService(ServiceID removedServiceID) {
		
    	// Delegates to the table rather than the model. The result is whatever the table reports
    	// about whether this host held the ID.
    	return _serviceTreeTable.removeService(removedServiceID);
	}

    /**
     * Adds one "Go to space" item per space URL listed by a processing-unit bean. A null ServiceID
     * is passed, so the item selects the space by host, container and space name. Any other
     * service gets a separator and an informational item with no action. Exceptions, including
     * RemoteException from listing the URLs, are logged, and items added before the failure stay
     * in the popup.
     */
    public static void addLaunchToSpacesMenuItems(JPopupMenu popup, Object serviceObj, MainUI mainUI) {
        try {
            if (serviceObj instanceof PUServiceBean) {
                final SpaceURL[] spacesUrls = HostGSCsComponent.getServices(serviceObj);
                if (spacesUrls.length > 0) {
                    for (int i = 0; i < spacesUrls.length; i++) {
                        SpaceURL spaceURL = spacesUrls[i];
                        String containerName = spaceURL.getContainerName();
                        String spaceName = spaceURL.getSpaceName();
                        // The host name is read from the URL's "machineHostname" property and cast
                        // to String, so a non-String value lands in the catch block.
                        String hostName = (String) spaceURL.getProperty("machineHostname");
                        addGoToSpaceMenuItem(containerName, spaceName, hostName, null, mainUI, popup);
                    }
                }
            } else {
                final JMenuItem notDeployedMenuItem = new JMenuItem("Service was not deployed using a Processing Unit");
                popup.addSeparator();
                popup.add(notDeployedMenuItem);
            }
        } catch (Exception exc) {
            _logger.error(exc.toString(), exc);
        }
    }
    
    public static void addGoToSpaceMenuItem(final String containerName, final String spaceName, final String hostName,
    						final ServiceID spaceID, final MainUI mainUI, final JPopupMenu popup) {
        // The label uses the combined container and space name built by JSpaceUtilities.
        String menuItemLabel = "Go to space <" + JSpaceUtilities.createFullSpaceName(containerName, spaceName) + ">";
        JMenuItem spaceMenuItem = new JMenuItem(menuItemLabel);
        spaceMenuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A known ServiceID selects the node directly. Otherwise the node is found by
                    // host, container and space name.
                    if (spaceID != null) {
                        mainUI.selectSpaceNode(spaceID);
                    } else {
                        mainUI.selectSpaceNode(hostName, containerName, spaceName);										
                    }
                }
            });    
        
        popup.add(spaceMenuItem);	
    }

    public boolean isManuallyRemovedFromPanel() {
        return isManuallyRemovedFromPanel;
    }

    public void setManuallyRemovedFromPanel(boolean isManuallyRemovedFromPanel) {
        this.isManuallyRemovedFromPanel = isManuallyRemovedFromPanel;
    }

    /**
     * Navigates to the first space the processing unit lists and ignores the rest. An empty list
     * or a non-PU service shows an information dialog instead. Exceptions are logged.
     */
    public static void navigateToSpace(Object serviceObj, MainUI mainUI) {
        try {
            if (serviceObj instanceof PUServiceBean) {
                SpaceURL[] spacesUrls = HostGSCsComponent.getServices(serviceObj);
                if (spacesUrls.length == 0) {
                    JOptionPane.showMessageDialog(mainUI,
                                                  "Unable to navigate to space.\nThere are no deployed spaces.",
                                                  "Navigation", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    SpaceURL spaceURL = spacesUrls[0];
                    String containerName = spaceURL.getContainerName();
                    String spaceName = spaceURL.getSpaceName();
                    String hostName = (String) spaceURL.getProperty("machineHostname");
                    mainUI.selectSpaceNode(hostName, containerName, spaceName);
                }
            } else {
                JOptionPane.showMessageDialog(mainUI,
                                              "Unable to navigate to space.\n" +
                                              "Service was not deployed using a Processing Unit.",
                                              "Navigation", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception exc) {
            _logger.error(exc.toString(), exc);
        }
    }

    /**
     * Returns null for anything that is not a PUServiceBean. Both callers in this class check the
     * type first, so they only receive the bean's array.
     */
    public static SpaceURL[] getServices(Object serviceObj) throws RemoteException {

        SpaceURL[] spacesUrls = null;
        if (serviceObj instanceof PUServiceBean) {
            spacesUrls = ((PUServiceBean) serviceObj).listSpacesURLs();
        }

        return spacesUrls;
    }

	/**
	 * Decides between a double-click action and a popup on each mouse press, not on release.
	 */
	class GSCMouseHandler extends MouseAdapter {

		public void mousePressed(final MouseEvent e) {			
			final int clickCount = e.getClickCount();
			final boolean serviceAction =
				(e.getComponent() instanceof ServiceTreeTable);
			// A double-click only acts when made with the left button on the tree table. A
			// double-click on the panel background does nothing.
			if (clickCount == 2
				&& SwingUtilities.isLeftMouseButton(e)) {
				if (serviceAction) {
					if (_serviceTreeTable.isSpaceSelected()) {
						final ServiceRecord rec = _serviceTreeTable.getSelectedServiceRecord();
						ServiceID serviceID = null;
						if (rec != null) {
            				// Converts the record's Uuid into a Jini ServiceID by copying both
            				// 64-bit halves, so Repository lookups, which are keyed by ServiceID,
            				// find the same service.
            				Uuid uuid = rec.getServiceID();
          					serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
						}
							ServiceItem item =  Repository.getInstance().getServiceItem(serviceID);
								// Only services the Repository still knows are navigated to. If
								// none is found, the double-click is silently ignored.
								if (item != null)
									navigateToSpace(item.service, _mainUI);
                    
					} 
					else if (_serviceTreeTable.isJ2eePUSelected()) {
						openBrowser();
					}
				}	
			} else {
				// Any other press, such as a single click or a double-click with another button,
				// first selects the row under the pointer so that the popup acts on that row.
				final Point mousePoint = e.getPoint();
				_serviceTreeTable.selectRow(mousePoint);
				maybeShowPopup(e, serviceAction);
			}
		}        
        
        void maybeShowPopup(MouseEvent e, boolean serviceAction){
			// Only right-button presses produce a menu, although the row selection above happens
			// for every button.
			if (!SwingUtilities.isRightMouseButton(e))
                return;

			JPopupMenu popup = null;
			if (serviceAction) {
				// Both the record and the user object are taken from the clicked point, not from
				// the earlier selection.
				ServiceRecord rec = _serviceTreeTable.getServiceRecordAt(e.getPoint());
				Object selectedUserObject = _serviceTreeTable.getSelectedUserObject(e.getPoint());
				// A plain service row gets JConsole, VisualVM and dump items, but only when the
				// service is not a lookup registrar.
				if (selectedUserObject instanceof ServiceTreeTableModel.ServiceUserObject) {
					final ServiceTreeTableModel.ServiceUserObject serviceUserObject = (ServiceTreeTableModel.ServiceUserObject)selectedUserObject;
					final ServiceItem serviceItem = serviceUserObject.getServiceItem();
					popup = new JPopupMenu();
					JMenuItem dumpMenuItem = new JMenuItem("Generate dump...");
					if (!(serviceItem.service instanceof ServiceRegistrar)) {
						String jmxServiceUrl = JSpaceUtilities.getJMXConnectionUrl(serviceItem);
						boolean isRemoteJmxPortDefined = JSpaceUtilities.isJMXRemotePortDefined(serviceItem);
						JMenuItem jConsoleMenuItem = new JMenuItem("Launch JConsole...");
						// The utilities wire each item to the JMX URL. Whether the items end up
						// enabled is decided just below, from security and URL availability.
						JConsoleUIUtils.manageJConsoleMenuItem(_mainUI, jConsoleMenuItem, jmxServiceUrl, !isRemoteJmxPortDefined, _logger, true, true, _mainUI);
						JMenuItem jVisualVmMenuItem = new JMenuItem("VisualVM...");
						JConsoleUIUtils.manageJVisualVmMenuItem(_mainUI, jVisualVmMenuItem, jmxServiceUrl, _logger, true, true, _mainUI, false);
											
						popup.add(jConsoleMenuItem);						
						popup.add(jVisualVmMenuItem);
						popup.add(dumpMenuItem);				
						
						// An unsecured service enables the JMX tools only when a JMX URL exists. A
						// secured one also needs the MONITOR_JVM privilege, and the same check
						// governs the dump item.
						if (!serviceUserObject.isSecured()) {
							if (jmxServiceUrl != null) {
								jConsoleMenuItem.setEnabled(true);
								jVisualVmMenuItem.setEnabled(true);
							}
						} else {
						    // This cast relies on the user object marking as secured only services
						    // that implement SecuredService.
						    SecuredService securedService = (SecuredService)serviceItem.service;
                            ServiceID securedServiceID = serviceItem.serviceID;
	                        boolean isMonitorJVMPermitted = JSpaceUIUtils.hasPermittedPermission(securedService, securedServiceID, MonitorAuthority.MonitorPrivilege.MONITOR_JVM, true);
	                    	if (jmxServiceUrl != null) {
	                    	    jConsoleMenuItem.setEnabled(isMonitorJVMPermitted);
	                    	    jVisualVmMenuItem.setEnabled(isMonitorJVMPermitted);
							}
	                    	dumpMenuItem.setEnabled(isMonitorJVMPermitted);				    
	                	}
            		}
	        		// The listener reads isSecured and the pid when clicked, so it uses the values
	        		// current at that moment.
	        		dumpMenuItem.addActionListener(
			            new ActionListener() {
			                public void actionPerformed(ActionEvent e) {
			                	openServicesDumpDialog(serviceItem, serviceUserObject.isSecured(), serviceUserObject.toString(),
			                			_osDetails.getHostName(), serviceUserObject.getPid());
							}
			            });
				} else if (selectedUserObject instanceof ServiceTreeTableModel.GSCHolder) {
					final ServiceTreeTableModel.GSCHolder gscHolder = (ServiceTreeTableModel.GSCHolder)selectedUserObject;
					JMenuItem jConsoleMenuItem = gscHolder.getJConsoleMenuItem();
					JMenuItem jVisualVmMenuItem = gscHolder.getJVisualVmMenuItem();
					popup = new JPopupMenu();
					popup.add(jConsoleMenuItem);
					popup.add(jVisualVmMenuItem);
					JMenuItem dumpMenuItem = new JMenuItem("Generate dump...");
					if (!gscHolder.isSecuredService()) {
    					if (gscHolder.isJmxEnabled()) {
	    					jConsoleMenuItem.setEnabled(true);
	    					jVisualVmMenuItem.setEnabled(true);
    					}
					} else {
						SecuredService securedService = (SecuredService)gscHolder.getServiceItem().service;
						ServiceID securedServiceID = gscHolder.getServiceItem().serviceID;
						boolean isMonitorJVMPermitted = JSpaceUIUtils.hasPermittedPermission(securedService, securedServiceID, MonitorAuthority.MonitorPrivilege.MONITOR_JVM, true);
						// Secured containers need both MONITOR_JVM and enabled JMX for the tools,
						// while the dump item needs only MONITOR_JVM.
						jConsoleMenuItem.setEnabled(isMonitorJVMPermitted && gscHolder.isJmxEnabled());
						jVisualVmMenuItem.setEnabled(isMonitorJVMPermitted && gscHolder.isJmxEnabled());
						dumpMenuItem.setEnabled(isMonitorJVMPermitted);
					}
					dumpMenuItem.addActionListener(
				            new ActionListener() {
				                public void actionPerformed(ActionEvent e) {
				                	openServicesDumpDialog(gscHolder.getServiceItem(), gscHolder.isSecuredService(),
				                			gscHolder.getPresentationName(false), gscHolder.hostName,
				                			Repository.getInstance().getJVMDetails(gscHolder.getServiceItem(),true).getPid());
								}
				            });
					popup.add(dumpMenuItem);
				}
				
				// When the clicked row maps to a service record that the Repository resolves, a
				// new popup replaces any popup built above. That popup offers restart for a
				// processing-unit instance, or go-to-space items otherwise.
				ServiceID serviceID = null;
				if (rec != null) {
            		Uuid uuid = rec.getServiceID();
          	  		serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
            		final ServiceItem item =  Repository.getInstance().getServiceItem(serviceID);
					if (item != null) {
						Object serviceObj = item.service;
						popup = new JPopupMenu();

                        if (_serviceTreeTable.isPUSelected()) {
                            DefaultMutableTreeNode selTreeNode = _serviceTreeTable.getSelectedTreeNode(e.getPoint());
                            // The instance node's parent holds the container's GSCHolder. Restart
                            // needs it to target the same container.
                            final ServiceTreeTableModel.GSCHolder gscHolder = (ServiceTreeTableModel.GSCHolder)((DefaultMutableTreeNode)selTreeNode.getParent()).getUserObject();
                            JMenuItem restartPUInstanceMenuItem = new JMenuItem("Restart " + rec.getPresentationName());
							if (gscHolder.isSecuredService()) {
		                        ServiceID gscServiceID = gscHolder.item.serviceID;
		                        SecuredService gsc = (SecuredService)gscHolder.item.service;
			                    JSpaceUIUtils.hasPermittedPermission(gsc, gscServiceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU, true);
			                    // For secured containers the restart item is enabled only with the
			                    // MANAGE_PU privilege. Unsecured ones leave it enabled.
			                    boolean isManagePUPermitted = JSpaceUIUtils.hasPermittedPermission(gsc, gscServiceID, GridAuthority.GridPrivilege.MANAGE_PU, true);
			                    restartPUInstanceMenuItem.setEnabled(isManagePUPermitted);	                    
		                	}
                            restartPUInstanceMenuItem.addActionListener(
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent actionEvent) {
                                        restartPUInstance(rec, gscHolder, rec.getPresentationName());
                                    }
                                });
                            popup.add(restartPUInstanceMenuItem);
                        } else {
                            addLaunchToSpacesMenuItems(popup, serviceObj, _mainUI);
						}
					}
				} else if (_serviceTreeTable.isJ2eePUSelected()) {
					popup = new JPopupMenu();
					JMenuItem openBrowserMenuItem = new JMenuItem("Open within browser");
					openBrowserMenuItem.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {				
								openBrowser();
							}
						});	
					popup.add(openBrowserMenuItem);				
				}
			}
			else {
				// A right-click on the panel itself offers Refresh. The finally block puts the
				// default cursor back even if the reload throws.
				popup = new JPopupMenu();
				final JMenuItem refresh = new JMenuItem("Refresh");
				refresh.addActionListener(
					new ActionListener() {

						public void actionPerformed(ActionEvent e) {
			                try {
			                    _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							    reloadServices();
			                } finally {
				                _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			                }
						}
					});
				popup.add(refresh);
      		}
            // The popup stays null when nothing matched, for example a row that is neither service
            // nor container, has no record and is not a web container. In that case no menu
            // appears.
            if (popup != null) {
                popup.pack();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
		}		
		
	}

    /**
     * The dialog takes an array of wrappers, here with a single element. A lookup registrar is
     * swapped for the object DiscoveryUtil returns before the cast to InternalDumpProvider. The
     * last wrapper argument tells the dialog whether the original service was a registrar.
     */
    private void openServicesDumpDialog(ServiceItem serviceItem, boolean isSecured, String descr, String hostName, long pid) {
    	final ServicesDumpDialog.DumpProviderWrapper[] dumpProviderWrappresArray = new ServicesDumpDialog.DumpProviderWrapper[1];
    	Object service = serviceItem.service;
    	if (service instanceof ServiceRegistrar)
    		service = DiscoveryUtil.getRegistrar((ServiceRegistrar) serviceItem.service);
		InternalDumpProvider dumpProvider = (InternalDumpProvider)service;
		ServicesDumpDialog.DumpProviderWrapper dumpProviderWrapper = new ServicesDumpDialog.DumpProviderWrapper(dumpProvider, serviceItem.serviceID,
				isSecured, descr, hostName, pid, serviceItem.service instanceof ServiceRegistrar);
		dumpProviderWrappresArray[0] = dumpProviderWrapper;

		ServicesDumpDialog dumpDialog = new ServicesDumpDialog(_mainUI, false,
				dumpProviderWrappresArray);
		dumpDialog.setVisible(true);
	}

	/**
	 * Asks for confirmation, then looks up the operational string manager for the record's service
	 * element. It finds the running instance whose bean ID equals the record's ID and relocates it
	 * with the owning container's instantiator Uuid as the target. If no instance matches, nothing
	 * happens. Remote failures are logged.
	 */
	private void restartPUInstance(ServiceRecord rec, ServiceTreeTableModel.GSCHolder gscHolder, String puInstanceName) {
        int returnValue = JOptionPane.showConfirmDialog(
            _mainUI,
            "<HTML>Are you sure you want to restart <FONT COLOR=BLUE>" +
            puInstanceName + "</FONT> Processing Unit Instance?<HTML>",
            "Restart Processing Unit Instance",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.INFORMATION_MESSAGE);
        if (returnValue != JOptionPane.YES_OPTION)
            return;
        
        ServiceElement sElem = rec.getServiceElement();
        OperationalStringManager opMgr = Repository.getInstance().getOperationalStringManager(sElem);
        try {
            // The holder's cybernode field is cast to ServiceBeanInstantiator to obtain the
            // container's instantiator Uuid.
            Uuid gscUuid = ((ServiceBeanInstantiator)gscHolder.cybernode).getInstantiatorUuid();
            ServiceBeanInstance instance = null;
            ServiceBeanInstance[] instances = opMgr.getServiceBeanInstances(sElem);
            for (int i = 0; i < instances.length; i++) {
                if (instances[i].getServiceBeanID().equals(rec.getServiceID())) {
                    instance = instances[i];
                    break;
                }
            }
            if (instance != null) {
                // The null argument leaves the remaining relocation parameter unset, so the
                // container Uuid is the only target information passed.
                opMgr.relocate(instance, null, gscUuid);
            }
        } catch (Exception exc) {
            if (_logger.isErrorEnabled())
                _logger.error(exc.toString(), exc);
        }
    }

    /**
     * Synchronized on this component, so reloads started from different threads run one at a time.
     */
    public synchronized void reloadServices() {
        _serviceTreeTable.reloadServices();
    }

    public String getGscOwnerName(ServiceID puInstanceServiceID) {
        return _serviceTreeTableModel.getGscOwnerName(puInstanceServiceID);
    }

    public ServiceID getGscOwnerServiceID(ServiceID puInstanceServiceID) {
        return _serviceTreeTableModel.getGscOwnerServiceID(puInstanceServiceID);
    }

    private void openBrowser() {
        // When the table returns no URL for the selected row, nothing is opened.
        String url = _serviceTreeTable.getSelectedURL();
        if (url != null) {
            JSpaceUIUtils.showInBrowser(_mainUI, url, _logger);
        }
    }

    public int getGSCsInUseCount()
    {
        return _serviceTreeTableModel.getGSCsInUseCount();
    }

	/**
	 * Builds one child node per service of a processing unit under puNode. All event containers
	 * are grouped under a single node, and a single remoting node is added when any remoting
	 * descriptor exists. Both group nodes are appended after the per-service nodes. Returns the
	 * IDs of embedded spaces only. When no descriptors come back, for example on a connection
	 * failure or a non-PU service, puNode is left unchanged and the list is empty.
	 */
	public static List<ServiceID> addDeployedServicesNodes(ServiceItem serviceItem, DefaultMutableTreeNode puNode, boolean isMainTree) throws Exception {
		PUServiceDescriptor[] servicesDescriptors = getSpaceServicesDetails(serviceItem.service);
		List<ServiceID> spacesServiceIDsList = new ArrayList<ServiceID>(2);
		if (servicesDescriptors != null) {
			EventContainersNode eventContainersTreeNode = null; 
			RemoteServicesNode remoteServicesTreeNode = null; 
			int count = servicesDescriptors.length;
			for (int i = 0; i < count; i++) {
				DefaultMutableTreeNode deployedServiceNode = null;
                PUServiceDescriptor serviceDescriptor = servicesDescriptors[i];
				// Array slots left null by unmatched gateway or event subtypes fail every
				// instanceof test and add no node.
				if (serviceDescriptor instanceof SpaceServiceDescriptor) {
					deployedServiceNode = new DeployedServiceNode((SpaceServiceDescriptor)serviceDescriptor);
                    if (serviceDescriptor.getType().equals("embedded"))
                        spacesServiceIDsList.add(((SpaceServiceDescriptor)serviceDescriptor).getServiceID());
                    // Space sub-nodes are only added to the main tree, and never for local cache
                    // or local view spaces.
                    if (isMainTree && !serviceDescriptor.getType().equals("localcache") && !serviceDescriptor.getType().equals("localview")) {
						SpaceServiceDescriptor spaceDescriptor = (SpaceServiceDescriptor) serviceDescriptor;
						addChildNodesToSpace(spaceDescriptor.getServiceID(), spaceDescriptor.iSClustered(),
								deployedServiceNode);
					}
				} else if (serviceDescriptor instanceof JEEPUServiceDescriptor) {
					deployedServiceNode = new JeePUServiceNode((JEEPUServiceDescriptor)serviceDescriptor);
				} else if (serviceDescriptor instanceof GatewayServiceDescriptor) {
					deployedServiceNode = new GatewayPUServiceNode((GatewayServiceDescriptor)serviceDescriptor);
				} else if (serviceDescriptor instanceof DotNetPUServiceDescriptor) {
					deployedServiceNode = new DotNetPUServiceNode((DotNetPUServiceDescriptor)serviceDescriptor);
				} else if (serviceDescriptor instanceof MemcachedDescriptor) {
				    deployedServiceNode = new MemcachedNode((MemcachedDescriptor)serviceDescriptor);
				} else if (serviceDescriptor instanceof EventContainerDescriptor) {
				    if (eventContainersTreeNode == null) {
				        eventContainersTreeNode = new EventContainersNode();
				    }
				    eventContainersTreeNode.addDescriptor((EventContainerDescriptor)serviceDescriptor);
				} else if (serviceDescriptor instanceof RemotingServiceDescriptor) {
					// Only the first remoting descriptor creates the node. Later remoting
					// descriptors leave it as it is.
					if (remoteServicesTreeNode == null) { 
						remoteServicesTreeNode = new RemoteServicesNode((RemotingServiceDescriptor)serviceDescriptor);
					}
				}  
				if (deployedServiceNode != null) {
					puNode.add(deployedServiceNode);
				}
			}
			if (eventContainersTreeNode != null) {
			    puNode.add(eventContainersTreeNode); 
			}			
			if (remoteServicesTreeNode != null) {
				puNode.add(remoteServicesTreeNode); 
			}
		}
		return spacesServiceIDsList;
	}
	
	
	/**
	 * Registers non-remote space nodes with the Repository, then adds leaves depending on
	 * clustering and mirror mode. A non-clustered space without a mirror gets Data Types,
	 * Transactions, Query, Statistics, Connections and Benchmark. A clustered space gets only
	 * Query and Statistics. A non-clustered mirror gets only Connections.
	 */
	public static void addChildNodesToSpace(final ServiceID spaceServiceID, boolean isClusteredSpace,
			final DefaultMutableTreeNode deployedSpaceNode) {
		boolean isMirrorEnabled = false;
		
		if (deployedSpaceNode.getUserObject() instanceof SpaceServiceDescriptor && 
				!((SpaceServiceDescriptor)deployedSpaceNode.getUserObject()).getType().equals("remote"))
			Repository.getInstance().addSpaceNode(spaceServiceID, deployedSpaceNode);
		
		DefaultMutableTreeNode statisticsLeaf = new DefaultMutableTreeNode("Statistics");
		DefaultMutableTreeNode queryLeaf = new DefaultMutableTreeNode("Query");
		if (!isClusteredSpace) {
			// The mirror check runs only for non-clustered spaces, so clustered ones are always
			// treated as non-mirror. If the lookup or the admin calls fail, the flag stays false.
			ServiceItem spaceServiceItem = MainUI.lookupServiceItem(spaceServiceID);
			if (spaceServiceItem != null) {
				IJSpace spaceProxy = (IJSpace)spaceServiceItem.service;
				try {
					// These Repository calls also cache the admin object and config, so later
					// views can reuse them.
					IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
					if(spaceAdmin !=null){
						SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
						if (spaceConfig != null)
							isMirrorEnabled = spaceConfig.isMirrorServiceEnabled();
					} 
				} catch(Exception e) {
					if (_logger.isErrorEnabled())
						_logger.error(e.toString(), e);
				}				
			}			
			if (!isMirrorEnabled) {
				final DefaultMutableTreeNode classesLeaf = new DefaultMutableTreeNode("Data Types");
				final DefaultMutableTreeNode transactionsLeaf = new DefaultMutableTreeNode("Transactions");
				deployedSpaceNode.add(classesLeaf);
				deployedSpaceNode.add(transactionsLeaf);				
			}
		}
		if (!isMirrorEnabled) {
			deployedSpaceNode.add(queryLeaf);
			deployedSpaceNode.add(statisticsLeaf);			
		}
		if (!isClusteredSpace) {
			DefaultMutableTreeNode connectionsLeaf = new DefaultMutableTreeNode("Connections");
			deployedSpaceNode.add(connectionsLeaf);		
			if (!isMirrorEnabled) {
				DefaultMutableTreeNode benchmarkLeaf = new DefaultMutableTreeNode("Benchmark");
				deployedSpaceNode.add(benchmarkLeaf);	
			}
		}
	}
	
	/**
	 * Maps each service detail of a processing-unit bean to a descriptor by its type string, and
	 * by its subtype for gateway and event containers. An unknown type falls back to the generic
	 * PUServiceDescriptor. An unknown gateway or event subtype leaves that slot null. The method
	 * returns null for non-PU services and when listing fails with a ConnectException cause. Every
	 * other failure is rethrown.
	 */
	public static PUServiceDescriptor[] getSpaceServicesDetails(Object serviceObj) throws Exception {
		PUServiceDescriptor[] serviceDescriptorsResult = null;
    	if (serviceObj instanceof PUServiceBean) {	    	
    		PUServiceBean puServiceBean = (PUServiceBean)serviceObj;
    		Object[] serviceDetailsArray = null;
    		try {
    			serviceDetailsArray = puServiceBean.listServiceDetails();
    			// The result array is sized to the listed details, so index i in the result
    			// matches index i in the details.
    			serviceDescriptorsResult = new PUServiceDescriptor[serviceDetailsArray.length];
    		} catch (Exception exc) {
    			if (exc.getCause() != null && exc.getCause() instanceof ConnectException) {
    				if (_logger.isTraceEnabled())
    					_logger.trace(exc.toString(), exc);
    				return null;
    			} else {
    				throw exc;
    			}
    		}			
			for (int i = 0; i < serviceDetailsArray.length; i++) {
				PlainServiceDetails serviceDetails = (PlainServiceDetails)serviceDetailsArray[i];
				String serviceType = serviceDetails.getServiceType();
				if (serviceType.equals("space"))
					serviceDescriptorsResult[i] = new SpaceServiceDescriptor((SpaceServiceDetails)serviceDetails); 
				else if (serviceType.equals("jee-container"))
					serviceDescriptorsResult[i] = new JEEPUServiceDescriptor((JeeServiceDetails)serviceDetails); 
				else if (serviceType.equals("gateway")) {
					String subType = serviceDetails.getServiceSubType();
					if (subType.equals("gateway-delegator"))
						serviceDescriptorsResult[i] = new GatewayDelegatorServiceDescriptor((GatewayDelegatorServiceDetails)serviceDetails);
					else if (subType.equals("gateway-sink"))
						serviceDescriptorsResult[i] = new GatewaySinkServiceDescriptor((GatewaySinkServiceDetails)serviceDetails);
				} else if (serviceType.equals("dotnet")) {
					// The cast goes through Object because the compiler does not allow a direct
					// cast from the details type to the .NET details type.
					serviceDescriptorsResult[i] = new DotNetPUServiceDescriptor((DotnetContainerServiceDetails)(Object)serviceDetails);
				} else if (serviceType.equals("event-container")) {
				    String serviceSubType = serviceDetails.getServiceSubType();
				    if (serviceSubType.equals("async-polling")) { 
				        serviceDescriptorsResult[i] = new AsyncPollingEventContainerDescriptor((AsyncPollingEventContainerServiceDetails)serviceDetails);
				    } else if (serviceSubType.equals("notify")) {
				        serviceDescriptorsResult[i] = new NotifyEventContainerDescriptor((NotifyEventContainerServiceDetails)serviceDetails);
				    } else if (serviceSubType.equals("polling")) {
                        serviceDescriptorsResult[i] = new PollingEventContainerDescriptor((PollingEventContainerServiceDetails)serviceDetails);
                    }
				} else if (serviceType.equals("remoting")) {
					serviceDescriptorsResult[i] = new RemotingServiceDescriptor((RemotingServiceDetails)serviceDetails);
				} else if (serviceType.equals("memcached")) {
				    serviceDescriptorsResult[i] = new MemcachedDescriptor((MemcachedServiceDetails)serviceDetails);
				} else 
					serviceDescriptorsResult[i] = new PUServiceDescriptor(serviceDetails); 
			}
        }
        return serviceDescriptorsResult;	
	}


	/**
	 * Adds input service to this host component if it managed by it.
	 */
	public void addService(ServiceItem serviceItem) {
		// After the model adds the item, column widths are recalculated and both the table and its
		// scroll pane are revalidated and repainted so the new rows and sizes appear.
		_serviceTreeTableModel.addService(serviceItem);
		_serviceTreeTable.updateTreeTableColumnWidth();       
		_serviceTreeTable.revalidate();
		_serviceTreeScrollPane.revalidate();
		_serviceTreeTable.repaint();
		_serviceTreeScrollPane.repaint();
	}

	void drawInfo(Graphics g) {							
					
		// Fills the strip with a diagonal gradient from white at the top left to light gray at the
		// bottom right, then draws two black lines of text.
		Graphics2D g2 = (Graphics2D)g;
		Dimension dim = infoPanel.getSize();
		// create the painter object
		GradientPaint gradient =
			new GradientPaint(0, 0, startColor, dim.width, dim.height, endColor);
		g2.setPaint(gradient);
		g2.fillRect(0, 0, dim.width, dim.height);

		final Font defaultFont = g.getFont();
		final FontMetrics fontMetrics = g.getFontMetrics(defaultFont);
        // The first baseline sits one pixel above the font height, and the second is LINE_HEIGHT
        // below it.
        int baseLine = fontMetrics.getHeight() - 1;
        g2.setColor(Color.BLACK);
        g2.setFont(defaultFont);
        // A null host name or address is drawn as empty text, giving a line of the form
        // name@address with an empty side when a part is missing.
        final String hostName =	_osDetails.getHostName() == null ? "" : _osDetails.getHostName();
        final String hostAddress = _osDetails.getHostAddress() == null ? "" : _osDetails.getHostAddress();
        // The OS fields are not guarded, so string concatenation prints "null" for any missing
        // value.
        final String osProps =	_osDetails.getName() + " " + _osDetails.getVersion() + ", " + _osDetails.getArch();
        g2.drawString(hostName + "@" + hostAddress, LEFT_MARGIN, baseLine);
        g2.drawString(osProps, LEFT_MARGIN, baseLine + LINE_HEIGHT);
											
	}
	
}
