package com.mileren.admin.ui;

import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.discovery.RecordingDiscoveryListener;
import com.mileren.admin.ui.views.hosts.HostsTree;
import com.mileren.internal.version.PlatformVersion;

import java.awt.Desktop;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's discovery settings, refresh, zones filter, layout reset and help against the stand-in grid. */
public class MainUIDiscoveryTest {
    /**
     * Sixty seconds for each wait.
     */
    private static final long TIMEOUT = 60000;
    private static MainUI ui;

    @BeforeClass
    public static void startConsole() throws Exception {
        ui = TestGrid.console();
        // Waits for six or more service nodes, so the tests below can count and compare them.
        TestGrid.waitFor("the grid's services in the hosts tree", TIMEOUT, () -> serviceLabels().size() >= 6);
    }

    /** The labels of the service nodes of the hosts tree. */
    private static List<String> serviceLabels() throws Exception {
        // Walks the Hosts tree in preorder on the EDT and keeps only nodes whose user object is a
        // ServiceTreeObject, so host nodes are left out; the list is empty once all services have
        // gone.
        JTree tree = TestGrid.tree(ui.getContentPane(), "Hosts");
        return onEdt(() -> {
            List<String> labels = new ArrayList<String>();
            for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof HostsTree.ServiceTreeObject)
                    labels.add(node.toString());
            }
            return labels;
        });
    }

    /**
     * Returns the first button in the main window whose tooltip equals the text exactly, and fails
     * the test if there is none.
     */
    private static JButton toolbarButton(String toolTip) {
        for (JButton button : TestGrid.find(ui.getContentPane(), JButton.class))
            if (toolTip.equals(button.getToolTipText()))
                return button;
        throw new AssertionError("No toolbar button " + toolTip);
    }

    /**
     * The discovery manager is used both as locator management, here, and as group management in
     * the group tests.
     */
    private static DiscoveryLocatorManagement locators() {
        return (DiscoveryLocatorManagement) ui.getDiscoveryManager();
    }

    @Test
    public void refreshEmptiesTheViewsRediscoversAndReenablesItself() throws Exception {
        JButton refresh = toolbarButton("Refresh");
        JMenuItem refreshItem = TestGrid.menuItem(ui, "View", "Refresh       F5");
        List<String> before = serviceLabels();
        // Refresh opens no modal dialog, so its click can run on the EDT and return.
        onEdt(() -> {
            refresh.doClick();
            return null;
        });
        // The toolbar button and the menu item are both disabled while a refresh runs.
        TestGrid.waitFor("both Refresh controls disabled", TIMEOUT, () -> !refresh.isEnabled() && !refreshItem.isEnabled());
        // The views are emptied first and then filled again as services are rediscovered.
        TestGrid.waitFor("the views emptied", TIMEOUT, () -> serviceLabels().isEmpty());
        TestGrid.waitFor("the services found again", TIMEOUT, () -> serviceLabels().size() == before.size());
        // The labels are compared as sets, since the services may come back in another order.
        assertEquals(new HashSet<String>(before), new HashSet<String>(serviceLabels()));
        // After the refresh the locators are exactly the grid's one.
        assertArrayEquals(new LookupLocator[]{new LookupLocator("jini://" + TestGrid.get().getLocators())}, locators().getLocators());
        TestGrid.waitFor("Refresh enabled again", TIMEOUT, () -> refresh.isEnabled() && refreshItem.isEnabled());
    }

    @Test
    public void groupSelectionSetsTheGroupsDiscovered() throws Exception {
        DiscoveryGroupManagement groups = (DiscoveryGroupManagement) ui.getDiscoveryManager();
        String gridGroup = TestGrid.get().getGroup();
        clickLater(toolbarButton("Group Management..."));
        JDialog dialog = TestGrid.waitForDialog("Discovery Group Selection");
        // The grid's group starts ticked.
        assertTrue(button(dialog, AbstractButton.class, gridGroup).isSelected());
        onEdt(() -> {
            // Types a second group and adds it; OK applies both groups to discovery.
            TestGrid.find(dialog.getContentPane(), JTextField.class).get(0).setText("other-group");
            button(dialog, AbstractButton.class, "Add").doClick();
            button(dialog, AbstractButton.class, "OK").doClick();
            return null;
        });
        assertEquals(new HashSet<String>(Arrays.asList(gridGroup, "other-group")), new HashSet<String>(Arrays.asList(groups.getGroups())));

        // all groups, then back to the grid's group only
        clickLater(TestGrid.menuItem(ui, "Settings", "Discovery", "Group Management..."));
        JDialog again = TestGrid.waitForDialog("Discovery Group Selection");
        onEdt(() -> {
            // All groups disables the single-group boxes; applying it leaves getGroups null, which
            // in the discovery API means all groups.
            button(again, AbstractButton.class, "All groups").doClick();
            assertFalse(button(again, AbstractButton.class, "other-group").isEnabled());
            button(again, AbstractButton.class, "OK").doClick();
            return null;
        });
        assertNull(groups.getGroups());
        clickLater(TestGrid.menuItem(ui, "Settings", "Discovery", "Group Management..."));
        JDialog last = TestGrid.waitForDialog("Discovery Group Selection");
        onEdt(() -> {
            // Unticks All groups and adds the grid's group by name; the assert below expects that
            // single group.
            button(last, AbstractButton.class, "All groups").doClick();
            TestGrid.find(last.getContentPane(), JTextField.class).get(0).setText(gridGroup);
            button(last, AbstractButton.class, "Add").doClick();
            button(last, AbstractButton.class, "OK").doClick();
            return null;
        });
        assertArrayEquals(new String[]{gridGroup}, groups.getGroups());
    }

    @Test
    public void locatorDialogRemovesAndAddsTheLookupLocators() throws Exception {
        LookupLocator gridLocator = new LookupLocator("jini://" + TestGrid.get().getLocators());
        clickLater(TestGrid.menuItem(ui, "Settings", "Discovery", "Locator Management..."));
        JDialog dialog = TestGrid.waitForDialog("Locator Management");
        @SuppressWarnings("unchecked")
        JList<LookupLocator> list = TestGrid.find(dialog.getContentPane(), JList.class).get(0);
        // The grid's locator is the first entry in the list.
        assertEquals(gridLocator, list.getModel().getElementAt(0));
        List<String> before = serviceLabels();

        // without its locator (and its group, by which multicast finds it too) the grid's lookup
        // service is discarded and its services leave the views
        selectGridGroup(false);
        onEdt(() -> {
            list.setSelectedIndex(0);
            button(dialog, AbstractButton.class, "Remove").doClick();
            return null;
        });
        // Remove applies at once, leaving no locators.
        assertEquals(0, locators().getLocators().length);
        TestGrid.waitFor("the services gone", TIMEOUT, () -> serviceLabels().isEmpty());

        // a malformed locator is refused
        onEdt(() -> TestGrid.find(dialog.getContentPane(), JTextField.class).get(0)).setText("jini://:bad:port");
        // clickLater, because the error message is a modal option pane.
        clickLater(button(dialog, AbstractButton.class, "Add"));
        TestGrid.waitFor("the error message", TIMEOUT, () -> errorDialog() != null);
        // The refused text is quoted in angle brackets at the start of the message.
        assertTrue(TestGrid.message(errorDialog()).startsWith("Invalid locator <jini://:bad:port>"));
        clickLater(button(errorDialog(), AbstractButton.class, "OK"));
        TestGrid.waitFor("the error closed", TIMEOUT, () -> errorDialog() == null);

        onEdt(() -> {
            TestGrid.find(dialog.getContentPane(), JTextField.class).get(0).setText(TestGrid.get().getLocators());
            button(dialog, AbstractButton.class, "Add").doClick();
            return null;
        });
        assertArrayEquals(new LookupLocator[]{gridLocator}, locators().getLocators());
        // With the locator back, the same number of services shows again.
        TestGrid.waitFor("the services back", TIMEOUT, () -> serviceLabels().size() == before.size());
        onEdt(() -> {
            button(dialog, AbstractButton.class, "Close").doClick();
            return null;
        });
        // Ticks the grid's group again, leaving discovery as the other tests expect.
        selectGridGroup(true);
    }

    /** Ticks or clears the grid's group in Group Management and applies it. */
    private static void selectGridGroup(boolean selected) throws Exception {
        // setSelected sets the box to the wanted state whatever it was, where a click would toggle
        // it; the wait for the dialog to close means OK has applied the groups.
        String gridGroup = TestGrid.get().getGroup();
        clickLater(toolbarButton("Group Management..."));
        JDialog dialog = TestGrid.waitForDialog("Discovery Group Selection");
        onEdt(() -> {
            button(dialog, AbstractButton.class, gridGroup).setSelected(selected);
            button(dialog, AbstractButton.class, "OK").doClick();
            return null;
        });
        TestGrid.waitFor("the groups applied", TIMEOUT, () -> !dialog.isShowing());
    }

    /** The showing error message dialog over the locator dialog, or null. */
    private static JDialog errorDialog() {
        // Any showing dialog whose content holds a JOptionPane counts; the first in
        // Window.getWindows order is returned.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && !TestGrid.find(((JDialog) w).getContentPane(), JOptionPane.class).isEmpty())
                return (JDialog) w;
        return null;
    }

    // the console's group discovery finds the grid's lookup service by multicast (so may other
    // grids on this host, in their own groups); a discard comes only minutes after a lookup service
    // stops announcing itself, so the discard is fed as it would come
    @Test
    public void discoveryStatisticsListTheLookupServicesDiscoveredAndDiscarded() throws Exception {
        // The grid's registrar is fetched directly from its locator, to compare service IDs and
        // groups.
        ServiceRegistrar registrar = new LookupLocator("jini://" + TestGrid.get().getLocators()).getRegistrar();
        RecordingDiscoveryListener recording = ui.getRecordingDiscoveryListener();
        // Maps the registrar to its groups, as the faked discard event below needs.
        Map<ServiceRegistrar, String[]> groups = Collections.singletonMap(registrar, registrar.getGroups());
        // Waits until the recorded discovery events include the grid's lookup service.
        TestGrid.waitFor("the grid's lookup service discovered", TIMEOUT, () -> recording.getRecords().stream()
                .anyMatch(r -> r.getServiceID().equals(registrar.getServiceID())));

        clickLater(TestGrid.menuItem(ui, "Settings", "Discovery", "Discovery Statistics..."));
        JDialog dialog = TestGrid.waitForDialog("Discovery Statistics");
        JTable table = TestGrid.find(dialog.getContentPane(), JTable.class).get(0);
        // Other grids may be listed too, so the row is found by service ID in column 2; -1 when it
        // is not listed.
        int row = onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (registrar.getServiceID().equals(table.getValueAt(i, 2)))
                    return i;
            return -1;
        });
        assertEquals(TestGrid.get().getLocators(), table.getValueAt(row, 0));
        assertEquals(TestGrid.get().getGroup(), table.getValueAt(row, 1));
        assertEquals(registrar.getServiceID(), table.getValueAt(row, 2));
        // Column 4 is empty while the lookup service has not been discarded.
        assertEquals("", table.getValueAt(row, 4));

        // Calls the recording listener's discarded method directly, with an event sourced from the
        // console's lookup discovery.
        recording.discarded(new DiscoveryEvent(ui.getLookupDiscovery(), groups));
        onEdt(() -> {
            button(dialog, AbstractButton.class, "Refresh").doClick();
            return null;
        });
        // After Refresh, column 4 starts with a yyyy-mm-dd date and ends with a count of seconds
        // in parentheses, such as "(+12 s)".
        assertTrue(String.valueOf(table.getValueAt(row, 4)).matches("\\d{4}-\\d\\d-\\d\\d .* \\(\\+\\d+ s\\)"));
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
    }

    @Test
    public void hidingAZoneRemovesItsServicesUnlessAnotherShownZoneHoldsThem() throws Exception {
        // startGSC returns the GSC's number; its label in the tree starts with "gsc-", that number
        // and "[".
        int zoneA = TestGrid.get().startGSC("zoneA");
        int zoneAB = TestGrid.get().startGSC("zoneA", "zoneB");
        TestGrid.waitFor("the zoned GSCs shown", TIMEOUT, () -> serviceLabels().stream().anyMatch(l -> l.startsWith("gsc-" + zoneA + "["))
                && serviceLabels().stream().anyMatch(l -> l.startsWith("gsc-" + zoneAB + "[")));
        // This count includes both zoned GSCs.
        int count = serviceLabels().size();
        clickLater(toolbarButton("Zones Management..."));
        JDialog dialog = TestGrid.waitForDialog("Zones Management");
        onEdt(() -> {
            assertTrue(button(dialog, AbstractButton.class, "zoneA").isSelected() && button(dialog, AbstractButton.class, "zoneB").isSelected());
            // Both zones start ticked, so this click unticks zoneA.
            button(dialog, AbstractButton.class, "zoneA").doClick();
            button(dialog, AbstractButton.class, "OK").doClick();
            return null;
        });
        // Exactly one fewer: the zoneA-only GSC is hidden, while the zoneA and zoneB one stays
        // because zoneB still shows.
        TestGrid.waitFor("the zoneA-only GSC hidden", TIMEOUT, () -> serviceLabels().size() == count - 1);
        assertFalse(serviceLabels().stream().anyMatch(l -> l.startsWith("gsc-" + zoneA + "[")));
        assertTrue(serviceLabels().stream().anyMatch(l -> l.startsWith("gsc-" + zoneAB + "[")));
        assertFalse(ui.isDisplayZone("zoneA"));

        // a service that arrives in a hidden zone is not shown
        int late = TestGrid.get().startGSC("zoneA");
        // A hidden arrival gives no event to wait for, so a fixed three-second pause gives it time
        // to show if it were going to.
        Thread.sleep(3000);
        assertFalse(serviceLabels().stream().anyMatch(l -> l.startsWith("gsc-" + late + "[")));

        clickLater(TestGrid.menuItem(ui, "Settings", "Zones Management..."));
        JDialog again = TestGrid.waitForDialog("Zones Management");
        onEdt(() -> {
            assertFalse(button(again, AbstractButton.class, "zoneA").isSelected());
            button(again, AbstractButton.class, "zoneA").doClick();
            button(again, AbstractButton.class, "OK").doClick();
            return null;
        });
        // One more than before hiding, since the late zoneA GSC now shows too.
        TestGrid.waitFor("the zoneA GSCs shown again", TIMEOUT, () -> serviceLabels().size() == count + 1);
        TestGrid.get().stopGSC(zoneA);
        TestGrid.get().stopGSC(zoneAB);
        TestGrid.get().stopGSC(late);
        // Two fewer than the count taken while both first zoned GSCs showed, as all three are
        // stopped.
        TestGrid.waitFor("the zoned GSCs gone", TIMEOUT, () -> serviceLabels().size() == count - 2);
    }

    @Test
    public void resetLayoutBringsBackTheClosedTabsKeepingTheSelectedOne() throws Exception {
        // The docking root's top window is the TabWindow holding the three views.
        RootWindow root = TestGrid.find(ui.getContentPane(), RootWindow.class).get(0);
        onEdt(() -> {
            TabWindow tabs = (TabWindow) root.getWindow();
            // Selects Space Browser and closes Hosts, leaving two tabs.
            tabs.setSelectedTab(MainUI.TAB_INDEX_SPACE_BROWSER);
            ((View) tabs.getChildWindow(MainUI.TAB_INDEX_HOSTS)).close();
            assertEquals(2, tabs.getChildWindowCount());
            return null;
        });
        onEdt(() -> {
            // Reset Layout brings back all three tabs in their order and keeps Space Browser
            // selected.
            toolbarButton("Reset Layout").doClick();
            return null;
        });
        TabWindow tabs = (TabWindow) root.getWindow();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildWindowCount(); i++)
            titles.add(tabs.getChildWindow(i).getTitle());
        assertEquals(Arrays.asList("Hosts", "Deployed Processing Units", "Space Browser"), titles);
        assertEquals("Space Browser", tabs.getSelectedWindow().getTitle());
        onEdt(() -> {
            // Selects Hosts again, restoring the tab selection for the other tests that share this
            // console.
            tabs.setSelectedTab(MainUI.TAB_INDEX_HOSTS);
            return null;
        });
    }

    @Test
    public void documentationOpensTheProductHelp() throws Exception {
        // Skipped when the desktop can browse, so the test never starts a real browser.
        Assume.assumeFalse("no browser may be started", Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        clickLater(TestGrid.menuItem(ui, "Help", "Documentation"));
        // this display has no browser: the console says which address it could not open
        JDialog dialog = TestGrid.waitForDialog("Browser Error");
        // The address appears with a space before it and a line break after it in the message.
        assertTrue(TestGrid.message(dialog).contains(" " + PlatformVersion.getProductHelpUrl() + "\n"));
        clickLater(button(dialog, AbstractButton.class, "OK"));
        TestGrid.waitFor("the message closed", TIMEOUT, () -> !dialog.isShowing());
        // the toolbar's Help button does the same
        clickLater(TestGrid.find(TestGrid.find(ui.getContentPane(), JToolBar.class).get(0), JButton.class).stream()
                .filter(b -> b.getToolTipText() == null).findFirst().get());
        JDialog again = TestGrid.waitForDialog("Browser Error");
        assertTrue(TestGrid.message(again).contains(PlatformVersion.getProductHelpUrl()));
        clickLater(button(again, AbstractButton.class, "OK"));
    }
}
