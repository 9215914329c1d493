/*
 * Draws a two-column diagram of GSMs and deployments: one box per known GSM on the left, one box
 * per deployment name on the right, and a line from each GSM to every deployment it reports.
 * Deployment names from all GSMs are merged and sorted, so a deployment known to several GSMs gets
 * a single box that several lines meet. Each GSMEntry holds a map from deployment name to whether
 * that GSM manages it, and load replaces that map whole, so painting always reads a complete
 * snapshot without locking. display reloads every entry, either inline or on the shared pool, then
 * queues revalidate and repaint on the event thread.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.internal.os.OSDetails;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The graph of the GSMs (left) and the deployments they know (right). A solid line joins a
 * deployment to the GSM that manages it, a dashed line to a backup GSM; a deployment with
 * provision failures is drawn red.
 */
public class OpStringGraph extends JPanel {
    static final long serialVersionUID = -1191208573613546620L;

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Pixel layout units: boxes are BOX_HEIGHT tall and rows are BOX_HEIGHT + GAP apart, so row i
     * starts at GAP + i * 40, e.g. row 2 at 96.
     */
    private static final int BOX_HEIGHT = 24;
    private static final int GAP = 16;
    private static final Color GSM_COLOR = new Color(200, 220, 245);
    private static final Color PU_COLOR = new Color(215, 240, 215);
    /**
     * Five pixels drawn, five skipped; used for the line to a GSM whose manager reports that it is
     * not managing the deployment.
     */
    private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
            10f, new float[]{5f, 5f}, 0f);

    /**
     * Copy-on-write, so paintComponent, the reload task and add/remove can iterate while another
     * thread changes the list.
     */
    private final List<GSMEntry> _gsms = new CopyOnWriteArrayList<GSMEntry>();
    private DisplayControl _displayControl;

    public OpStringGraph(MainUI mainUI) {
        setBackground(Color.WHITE);
    }

    public void setDisplayControl(DisplayControl displayControl) {
        _displayControl = displayControl;
    }

    /**
     * Adds a GSM and reads its deployments.
     */
    public void addMonitor(ServiceItem item) throws Exception {
        // The label falls back to "Unknown Host" when no OS details are found for the service.
        OSDetails osDetails = Repository.getInstance().getOSDetails(item, true);
        String host = osDetails == null ? "Unknown Host" : osDetails.getHostName() + "/" + osDetails.getHostAddress();
        GSMEntry entry = new GSMEntry(item, "GSM @ " + host);
        // Loaded before it is added, so the entry never shows up empty; a failing load only logs,
        // and the GSM is then added with no deployments.
        entry.load();
        // Any earlier entry for the same monitor is dropped first, so adding a GSM again replaces
        // its entry instead of duplicating it.
        removeMonitor((ProvisionMonitor) item.service);
        _gsms.add(entry);
    }

    public void removeMonitor(ProvisionMonitor monitor) {
        // Removing inside the loop is possible because the iterator of a CopyOnWriteArrayList
        // walks a snapshot of the list.
        for (GSMEntry entry : _gsms) {
            if (entry.item.service.equals(monitor))
                _gsms.remove(entry);
        }
    }

    /**
     * Drops the deployment and its nested deployments from every GSM until they are read again.
     */
    public void undeploy(OperationalString opString) {
        // Entries are keyed by deployment name, so the deployment vanishes from every GSM at once;
        // a later load brings it back if a GSM still reports it.
        for (GSMEntry entry : _gsms)
            entry.deployments.remove(opString.getName());
        // Recursion removes nested deployments at any depth.
        for (OperationalString nested : opString.getNestedOperationalStrings())
            undeploy(nested);
    }

    /**
     * Reads the deployments of every GSM again and repaints. Called from a worker thread the
     * reading is done at once; otherwise it is done on the UI thread pool, and only while the
     * graph is the displayed view.
     */
    public void display(boolean isPerformedWithinThread) {
        Runnable reload = new Runnable() {
            public void run() {
                for (GSMEntry entry : _gsms)
                    entry.load();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        revalidate();
                        repaint();
                    }
                });
            }
        };
        // From the event thread nothing happens unless a DisplayControl is set and the graph is
        // the current display; the data is then read on a pool thread so the remote calls never
        // block the UI.
        if (isPerformedWithinThread)
            reload.run();
        else if (_displayControl != null && _displayControl.getCurrentDisplay() == this)
            AdminUIThreadPool.getThreadPool().execute(reload);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g2.getFontMetrics();
        // A fixed copy, so the index-based loops below see one list even if GSMs are added or
        // removed while painting.
        List<GSMEntry> gsms = new ArrayList<GSMEntry>(_gsms);
        if (gsms.isEmpty()) {
            g2.setColor(Color.GRAY);
            g2.drawString("No Grid Service Manager discovered", GAP, GAP + fm.getAscent());
            return;
        }
        List<String> names = new ArrayList<String>();
        int gsmWidth = 0;
        for (GSMEntry entry : gsms) {
            // The left column is as wide as the widest GSM label plus GAP.
            gsmWidth = Math.max(gsmWidth, fm.stringWidth(entry.label) + GAP);
            // Names are merged without duplicates; e.g. GSM A reporting {b, a} and GSM B reporting
            // {a, c} gives [a, b, c] after sorting, one right-hand row each.
            for (String name : entry.deployments.keySet()) {
                if (!names.contains(name))
                    names.add(name);
            }
        }
        Collections.sort(names);
        int puWidth = GAP;
        for (String name : names)
            puWidth = Math.max(puWidth, fm.stringWidth(name) + GAP);
        // The right column sits flush right with a two-gap margin, but never closer than six gaps
        // to the left column; e.g. gsmWidth 100, puWidth 80, panel width 600 gives max(196, 488) =
        // 488.
        int puX = Math.max(gsmWidth + 6 * GAP, getWidth() - puWidth - 2 * GAP);

        for (int i = 0; i < gsms.size(); i++) {
            GSMEntry entry = gsms.get(i);
            int gsmY = GAP + i * (BOX_HEIGHT + GAP);
            for (Map.Entry<String, Boolean> deployment : entry.deployments.entrySet()) {
                // The row comes from the index in the sorted names, so every GSM's line to the
                // same deployment ends at the same box.
                int puY = GAP + names.indexOf(deployment.getKey()) * (BOX_HEIGHT + GAP);
                g2.setColor(Color.DARK_GRAY);
                Stroke stroke = g2.getStroke();
                // false means this GSM is a backup for the deployment; the previous stroke is
                // restored right after drawing.
                if (!deployment.getValue())
                    g2.setStroke(DASHED);
                g2.drawLine(GAP + gsmWidth, gsmY + BOX_HEIGHT / 2, puX, puY + BOX_HEIGHT / 2);
                g2.setStroke(stroke);
            }
            // Boxes are drawn after the lines so they cover the line ends.
            drawBox(g2, entry.label, GAP, gsmY, gsmWidth, GSM_COLOR);
        }
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            // A deployment with at least one recorded provision failure event is filled pink
            // instead of green.
            boolean hasFailures = Repository.getInstance().getNumProvisionFailureEvents(name) > 0;
            drawBox(g2, name, puX, GAP + i * (BOX_HEIGHT + GAP), puWidth, hasFailures ? Color.PINK : PU_COLOR);
        }
    }

    private static void drawBox(Graphics2D g2, String text, int x, int y, int width, Color color) {
        g2.setColor(color);
        g2.fillRoundRect(x, y, width, BOX_HEIGHT, 8, 8);
        g2.setColor(Color.DARK_GRAY);
        g2.drawRoundRect(x, y, width, BOX_HEIGHT, 8, 8);
        FontMetrics fm = g2.getFontMetrics();
        g2.setColor(Color.BLACK);
        // Centres the text vertically: the baseline is at y + (24 + ascent - descent) / 2.
        g2.drawString(text, x + GAP / 2, y + (BOX_HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
    }

    /**
     * A GSM and its deployments, by name, each marked true when this GSM manages it.
     */
    private static class GSMEntry {
        final ServiceItem item;
        final String label;
        /**
         * volatile because load, running on a worker thread, replaces the whole map that the event
         * thread paints from.
         */
        volatile Map<String, Boolean> deployments = new ConcurrentSkipListMap<String, Boolean>();

        GSMEntry(ServiceItem item, String label) {
            this.item = item;
            this.label = label;
        }

        void load() {
            // Built in a fresh map and published only after every manager was read, so a failure
            // midway keeps the previous map and painters never see a half-filled one.
            Map<String, Boolean> loaded = new ConcurrentSkipListMap<String, Boolean>();
            try {
                ProvisionMonitor monitor = (ProvisionMonitor) item.service;
                Repository.ProvisionMonitorHolder pmh = Repository.getInstance().getProvisionMonitorHolder(monitor);
                // The DeployAdmin held by the repository is preferred; only without it is the
                // admin fetched from the monitor.
                DeployAdmin deployAdmin = pmh != null && pmh.getDeployAdmin() != null ?
                        pmh.getDeployAdmin() : (DeployAdmin) monitor.getAdmin();
                for (OperationalStringManager manager : deployAdmin.getOperationalStringManagers())
                    loaded.put(manager.getOperationalString().getName(), manager.isManaging());
                deployments = loaded;
            } catch (Exception e) {
                if (LOGGER.isWarnEnabled())
                    LOGGER.warn("Reading the deployments of " + label, e);
            }
        }
    }
}
