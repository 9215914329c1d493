/*
 * Runnable that keeps the browser tree free of dead services. Producers queue tree nodes holding
 * StaleSpaceService or StaleContainerService through addServiceNode. Each pass of run removes
 * those nodes from the tree model and their entries from the browser tables, repairs the selection
 * if it pointed at a removed node, then pings every direct space proxy and removes those that
 * fail. Passes are separated by a wait of up to five seconds on this object's monitor, which
 * wakeUp cuts short. gotoSleep and wakeUp pause and resume the loop through m_pause.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.client.JSpaceContainerProxyWrapper;
import com.torvelio.kernel.JSpaceUtilities;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes stale space and container nodes from the browser tree
 * and pings the registered space proxies.
 */

public class StaleServiceCleanerThread
        implements Runnable {
    private SpaceBrowser m_browser;
    private MainUI _mainUI;
    /**
     * Checked under this object's monitor at the start of each pass; when set, the thread blocks
     * until wakeUp.
     */
    boolean m_pause; // tell the container to pause

    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

    /**
     * Queue of DefaultMutableTreeNode instances filled by producers and drained by run; Vector
     * methods are synchronized, so adds from other threads do not need extra locking.
     */
    private Vector staleServiceTable = new Vector();

    public StaleServiceCleanerThread(SpaceBrowser sb) {
        m_browser = sb;
        _mainUI = m_browser.getParentFrame();
    }

    public synchronized void wakeUp() {
        m_pause = false; // unpause the thread
        // Also ends the five-second wait between passes early, so a wake-up starts the next pass
        // at once.
        notify();
    }

    public void gotoSleep() {
        // Takes effect only at the start of the next pass; the current pass runs to completion.
        m_pause = true; // set the flag so the thread pauses.
    }

    public void addServiceNode(DefaultMutableTreeNode staleNode) {
        staleServiceTable.add(staleNode);
    }

    @SuppressWarnings("unchecked")
    public void pingRegisteredProxy() {
        // Pings go through a shallow copy of the table, so proxies registered or removed meanwhile
        // do not disturb the iteration.
        Hashtable proxyTable = (Hashtable) m_browser.m_proxyServiceTable.clone();

        List staleSrv = new ArrayList(proxyTable.size());

        Object serviceProxy;

        for (Iterator iter = proxyTable.keySet().iterator(); iter.hasNext(); ) {
            serviceProxy = iter.next();

            // Only direct space proxies are pinged; other keys in the table are left alone.
            if (serviceProxy instanceof IDirectSpaceProxy) {
                try {
                    ((IJSpace) serviceProxy).ping();
                } catch (Exception ex) {
                    m_browser.debug(ex);

                    // Only runtime, remote and lost-connection failures mark the proxy stale; any
                    // other exception is only passed to the browser's debug output.
                    if (ex instanceof RuntimeException ||
                        ex instanceof RemoteException ||
                        ex instanceof LostConnectionException) {
                        staleSrv.add(serviceProxy);
                    }
                }
            }
        }

        IJSpace space;
        ServiceID spaceServiceID;
        ServiceItem spaceServiceItem;

        for (Iterator iter = staleSrv.iterator(); iter.hasNext(); ) {
            space = (IJSpace) iter.next();

            spaceServiceID = JSpaceUtilities.getSpaceServiceID(space);

            spaceServiceItem = Repository.getInstance().getServiceItem(spaceServiceID);

            if (_logger.isDebugEnabled())
                _logger.debug(">>> StaleServiceContainer, ping failed for space, service ServiceID=" +
                        spaceServiceID + ", space service item=" + spaceServiceItem);

            // A space known to the repository is removed through the main UI's service-removed
            // path; otherwise only its node is taken out of the browser.
            if (spaceServiceItem != null)
                _mainUI.serviceRemoved(spaceServiceItem, true, false);
            else
                m_browser.removeSpaceNode(space);
        }

        staleSrv.clear();
        proxyTable.clear();
        proxyTable = null;
        staleSrv = null;
    }

    public void run() {
        IJSpaceContainerAdmin conProxy;
        Hashtable spaceProxyTable;
        while (true) {
            try {
                synchronized (this) {
                    if (m_pause) // if you are supposed to pause
                    {
                        // Releases the monitor while paused; wakeUp clears the flag and notifies.
                        wait(); // pause, and don't do anything.
                    }
                }

                if (staleServiceTable.size() > 0) {
                    DefaultMutableTreeNode removedNode;
                    DefaultMutableTreeNode parentOfRemovedNode = null;
                    DefaultTreeModel model = (DefaultTreeModel) m_browser.conTree.getModel();
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

                    for (int i = 0; i < staleServiceTable.size(); ) {
                        //remove one by one
                        removedNode = (DefaultMutableTreeNode) staleServiceTable.remove(i);

                        Object staleService = removedNode.getUserObject();
                        // For a stale space, its entry is dropped from that container's space
                        // table; a container with no table is skipped.
                        if (staleService instanceof StaleSpaceService) {
                            spaceProxyTable = (Hashtable)
                                    m_browser.spaceConfigPanel.conConfigTable.get(((StaleSpaceService) staleService).getContainerName());

                            if (spaceProxyTable != null) {
                                spaceProxyTable.remove(((StaleSpaceService) staleService).getSpaceName());
                            }

                            m_browser.showStatus("<" + ((StaleSpaceService) staleService).getSpaceName() +
                                    "> space was destroyed in <" + ((StaleSpaceService) staleService).getContainerName() +
                                    "> container.");
                        } else {
                            // Any user object that is not a stale space is cast as a stale
                            // container; any other type throws ClassCastException, which the outer
                            // catch logs.
                            m_browser.cleanContainerTables(((StaleContainerService) staleService).getContainerName(), removedNode, true);

                            m_browser.showStatus("<" + ((StaleContainerService) staleService).getContainerName() +
                                    "> container was shutdowned.");
                        }

                        // Tree changes are made under the model's monitor; a node already detached
                        // from its parent is skipped, so queuing it twice is harmless.
                        synchronized (model) {
                            parentOfRemovedNode = (DefaultMutableTreeNode) removedNode.getParent();
                            if (parentOfRemovedNode != null) {
                                if (_logger.isTraceEnabled()) {
                                    int childCount = parentOfRemovedNode.getChildCount();
                                    _logger.trace("1. CHILD COUNT:" + childCount);
                                    _logger.trace("%%%^^ REMOVE NODE FROM TREE MODEL:" + removedNode + " , hashCode:" + removedNode.hashCode());
                                    if (childCount > 0) {
                                        _logger.trace("%%%^^ CURRENT CHILD NODE HASH CODE:" + parentOfRemovedNode.getChildAt(0).hashCode());
                                    }
                                }

                                model.removeNodeFromParent(removedNode);

                                if (_logger.isTraceEnabled())
                                    _logger.trace("2. CHILD COUNT:" + parentOfRemovedNode.getChildCount());
                            }
                        }

                        i++;
                    }

                    // Selection repair uses parentOfRemovedNode, which holds the parent of the
                    // last node handled in this pass.
                    DefaultMutableTreeNode selectedNode = m_browser.getSelectedTreeNode();

                    // The selection is repaired only if nothing is selected or it points at a
                    // stale node or at a child of a stale space; otherwise the loop continues at
                    // once, skipping this pass's ping and wait.
                    if (selectedNode == null
                            || selectedNode.getUserObject() instanceof StaleContainerService
                            || selectedNode.getUserObject() instanceof StaleSpaceService
                            || ((DefaultMutableTreeNode) selectedNode.getParent()).getUserObject() instanceof StaleSpaceService) {
                        // Empty tree: the root shows the localhost entry again and the container
                        // config panel is cleared.
                        if (root.getChildCount() == 0) {
                            synchronized (model) {
                                root.removeAllChildren();
                                root.setUserObject(m_browser.localhost);
                                m_browser.conTree.setRootVisible(true);
                                model.reload();

                                m_browser.updateContainerConfig(null);
                            }

                            m_browser.showStatus("Connection with Server lost! Reason: The Server may be shudowned or restarted.");
                        }
                        else if (!parentOfRemovedNode.isRoot()) {
                            m_browser.setSelectedTreeNode(parentOfRemovedNode, true, true);

                            Object parentUserObject = parentOfRemovedNode.getUserObject();

                            if (parentUserObject instanceof JSpaceContainerProxyWrapper) {
                                conProxy = (IJSpaceContainerAdmin) ((JSpaceContainerProxyWrapper) parentUserObject).proxy();

                                // getName is used as a liveness probe; if it fails, null is passed
                                // to updateContainerConfig.
                                try {
                                    conProxy.getName();
                                } catch (Exception ex) {
                                    conProxy = null;
                                }

                                m_browser.updateContainerConfig(conProxy);
                            }
                        } else {
                            // The root has at least one child here, so the first child becomes the
                            // selection.
                            DefaultMutableTreeNode firstNode =
                                    (DefaultMutableTreeNode) root.getFirstChild();

                            m_browser.setSelectedTreeNode(firstNode, true, true);

                            Object firstUserObject = firstNode.getUserObject();

                            if (firstUserObject instanceof JSpaceContainerProxyWrapper) {
                                conProxy = (IJSpaceContainerAdmin) ((JSpaceContainerProxyWrapper) firstUserObject).proxy();

                                m_browser.updateContainerConfig(conProxy);
                            }
                        }
                    } else {
                        // selection is still valid, start the next round right away
                        continue;
                    }
                }

                // Runs after stale-node cleanup, including on passes with nothing queued.
                pingRegisteredProxy();

                m_browser.getParentFrame().repaint();

                synchronized (this) {
                    // Waits up to five seconds between passes; wakeUp's notify ends the wait
                    // early.
                    wait(5000);
                }
            }
            catch (Exception ex) {
                // An exception anywhere in a pass skips the wait, so the next pass starts right
                // away.
                if (_logger.isDebugEnabled())
                    _logger.debug(ex.toString(), ex);
            }
        }
    }


    /**
     * Returns true when node equals any element of treePath, root included; for a null path, or a
     * path of root then container where node is neither, it returns false.
     */
    private boolean isNodeInPath(TreePath treePath, DefaultMutableTreeNode node) {
        if (treePath != null) {
            Object[] selPath = treePath.getPath();

            for (int i = 0; i < selPath.length; ++i) {
                if (node.equals(selPath[i]))
                    return true;
            }
        }

        return false;
    }
}
