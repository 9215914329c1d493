/*
 * Opens the deployment wizard from toolbar buttons and Launch menu items, fills its panels,
 * presses Deploy, and checks both the progress card and the parameters stored in the GSM's
 * operational string. startConsole builds the console and the deployments tree once for every
 * test. One test provokes each validation warning in turn through warningOnDeploy and checks that
 * nothing was deployed. The last test builds a BeanLevelPropertiesPanel on its own and checks that
 * removing a bean level keeps the next level's properties. The helpers find controls by tooltip or
 * type; clusterFields returns the cluster definition fields in the order instances, backups, max
 * per machine, max per VM.
 */
package com.mileren.admin.ui.grid.deploy;

import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.deploy;
import static com.mileren.admin.ui.TestGrid.deployAdmin;
import static com.mileren.admin.ui.TestGrid.menuItem;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.TestGrid.dialog;
import static com.mileren.admin.ui.TestGrid.waitForDialog;
import static com.mileren.admin.ui.grid.DeployUITestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.grid.gsc.ui.PropertiesTable;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deployment wizard (DeployControl) opened from the toolbar and the Launch menu, deploying to
 * the stand-in GSM.
 */
public class DeployWizardTest {
    private static MainUI ui;
    private static JTree tree;

    /**
     * Runs once before the first test, so all tests share the console and the tree.
     */
    @BeforeClass
    public static void startConsole() throws Exception {
        ui = console();
        tree = showDeploymentsTab(ui);
    }

    @Test
    public void toolbarDeploysAProcessingUnitAndShowsItsProgress() throws Exception {
        File pu = puFolder("tdWizardPU");
        JDialog wizard = openWizard(toolbarButton("Deploy Application"));
        PUDeploymentPanel panel = find(wizard, PUDeploymentPanel.class);
        JComboBox<?> names = find(panel, JComboBox.class);
        // the GSM's list of processing units ("list-pu" under its deploy URL) fills the name list
        TestGrid.waitFor("PU list read from the GSM", TIMEOUT, () -> onEdt(() -> items(names).contains("templates/datagrid")));
        onEdt(() -> {
            // Selects the unit's folder path instead of a listed template; field 0 sets the number
            // of instances to 2.
            names.setSelectedItem(pu.getPath());
            clusterFields(panel).get(0).setText("2");
            return null;
        });
        press(wizard, "Deploy");

        // Waits for a progress bar that is actually showing, which means the wizard has moved on
        // to its status card.
        JProgressBar progress = waitFor(wizard, JProgressBar.class);
        TestGrid.waitFor("successful deployment", TIMEOUT, () -> onEdt(() -> "Successful Deployment".equals(progress.getString())));
        JTree status = onEdt(() -> find(find(wizard, DeployProgressPanel.class), com.mileren.admin.ui.jtreetable.JTreeTable.class).getTree());
        List<String> rows = onEdt(() -> rows(status));
        // The tree lists the unit first, then one row for each of the two instances, both expected
        // on this machine's address.
        assertEquals(Arrays.asList("tdWizardPU", "Provisioned to " + hostAddress(), "Provisioned to " + hostAddress()), rows);
        waitNode(tree, "tdWizardPU [2]");
        // The pu parameter stores the folder path that was chosen in the wizard.
        assertEquals(pu.getPath(), parameters("tdWizardPU").get("pu"));

        press(wizard, "Close");
        TestGrid.waitFor("wizard closed", TIMEOUT, () -> dialog("Deployment Wizard") == null);
        deployAdmin().undeploy("tdWizardPU");
    }

    // an instance no GSC may take is shown as a failure on the status card
    @Test
    public void statusCardShowsInstancesThatCannotBePlaced() throws Exception {
        File pu = puFolder("tdWizardVM");
        JDialog wizard = openWizard(menuItem(ui, "Launch", "SBA Application - Processing Unit..."));
        PUDeploymentPanel panel = find(wizard, PUDeploymentPanel.class);
        onEdt(() -> {
            find(panel, JComboBox.class).setSelectedItem(pu.getPath());
            clusterFields(panel).get(0).setText("3");
            // Three instances with at most 1 per VM (field 3). With two GSCs, only 2 can be placed
            // and the third fails.
            clusterFields(panel).get(3).setText("1");
            return null;
        });
        press(wizard, "Deploy");

        JProgressBar progress = waitFor(wizard, JProgressBar.class);
        JTree status = onEdt(() -> find(find(wizard, DeployProgressPanel.class), com.mileren.admin.ui.jtreetable.JTreeTable.class).getTree());
        // two GSCs, at most one instance in each (failures are not shown in a fixed place among the instances)
        List<String> expected = Arrays.asList("Provision Failure: Resubmitted", "Provisioned to " + hostAddress(),
                "Provisioned to " + hostAddress(), "tdWizardVM");
        // Rows are sorted because the failure's position is not fixed. "Provision Failure" sorts
        // before "Provisioned", because a space comes before e, and the lowercase "tdWizardVM"
        // comes after every row starting with P.
        TestGrid.waitFor("two placed, one failed", TIMEOUT, () -> onEdt(() -> "2 of 3 Deployed".equals(progress.getString())
                && rows(status).stream().sorted().collect(java.util.stream.Collectors.toList()).equals(expected)));
        // The limit is stored as the integer 1.
        assertEquals(1, parameters("tdWizardVM").get("max-instances-per-vm"));
        press(wizard, "Close");
        TestGrid.waitFor("wizard closed", TIMEOUT, () -> dialog("Deployment Wizard") == null);
        deployAdmin().undeploy("tdWizardVM");
    }

    /**
     * Collects the labels of the tree's visible rows in row order; children of collapsed nodes are
     * not included.
     */
    private static List<String> rows(JTree tree) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++)
            labels.add(tree.getPathForRow(i).getLastPathComponent().toString());
        return labels;
    }

    @Test
    public void launchMenuDeploysAPartitionedDataGrid() throws Exception {
        JDialog wizard = openWizard(menuItem(ui, "Launch", "Enterprise Data Grid..."));
        DataGridDeploymentPanel panel = find(wizard, DataGridDeploymentPanel.class);
        onEdt(() -> {
            // The first text field in the panel is the data grid name, and the combo box sets the
            // schema.
            find(panel, JTextField.class).setText("tdWizardGrid");
            find(panel, JComboBox.class).setSelectedItem("persistent");
            clusterFields(panel).get(0).setText("2");
            clusterFields(panel).get(1).setText("1");
            return null;
        });
        press(wizard, "Deploy");

        // 2 partitions with 1 backup each give 2 × 2 = 4 instances, so a node "tdWizardGrid [4]"
        // must appear.
        waitNode(tree, "tdWizardGrid [4]");
        Map<String, Object> parameters = parameters("tdWizardGrid");
        assertEquals("templates/datagrid", parameters.get("pu"));
        assertEquals("tdWizardGrid", parameters.get("dataGridName"));
        assertEquals("partitioned", parameters.get("cluster.schema"));
        assertEquals(2, parameters.get("cluster.total_members"));
        assertEquals(1, parameters.get("cluster.number_of_backups"));
        // The chosen schema is stored under the space's URL argument key.
        assertEquals("persistent", parameters.get("space/gs.space.url.arg.schema"));
        TestGrid.waitFor("a space under each instance", TIMEOUT, () -> {
            // Each of the four instance nodes must get a child named after the grid.
            for (int i = 1; i <= 4; i++) {
                if (!children(node(tree, "tdWizardGrid [" + i + "]")).contains("tdWizardGrid"))
                    return false;
            }
            return true;
        });

        press(wizard, "Close");
        TestGrid.waitFor("wizard closed", TIMEOUT, () -> dialog("Deployment Wizard") == null);
        deployAdmin().undeploy("tdWizardGrid");
    }

    // what the wizard refuses before anything is deployed
    @Test
    public void wizardWarnsAndDeploysNothingOnBadEntries() throws Exception {
        // tdTaken is deployed first, so the wizard has a name that is already in use to refuse.
        deploy("-override-name", "tdTaken", puFolder("tdTaken").getPath());
        JDialog wizard = openWizard(toolbarButton("Deploy In-Memory-Data-Grid"));
        DataGridDeploymentPanel panel = find(wizard, DataGridDeploymentPanel.class);
        JTextField name = find(panel, JTextField.class);
        List<JTextField> cluster = onEdt(() -> clusterFields(panel));

        // With no name entered, the name check is the one that fails, under the title Data Grid
        // Deployment.
        assertEquals("A Data Grid Name must be provided", warningOnDeploy(wizard, "Data Grid Deployment"));
        onEdt(() -> {
            name.setText("tdBad");
            // A backup count without an instance count must be refused.
            cluster.get(1).setText("1");
            return null;
        });
        assertEquals("Number of Backups requires the Number of Instances", warningOnDeploy(wizard, "Cluster Definition"));
        onEdt(() -> {
            cluster.get(0).setText("0");
            return null;
        });
        // Only the start of this message is compared; the rest is left unchecked.
        assertTrue(warningOnDeploy(wizard, "Cluster Definition").startsWith("Number of Instances must be"));
        onEdt(() -> {
            cluster.get(0).setText("1");
            name.setText("tdTaken");
            return null;
        });
        assertTrue(warningOnDeploy(wizard, "Data Grid Deployment").contains("is already deployed"));
        // None of the refused attempts deployed tdBad.
        assertFalse(deployAdmin().hasDeployed("tdBad"));

        press(wizard, "Cancel");
        TestGrid.waitFor("wizard closed", TIMEOUT, () -> dialog("Deployment Wizard") == null);
        deployAdmin().undeploy("tdTaken");
    }

    // removing a selected bean level leaves the properties of the level that takes its row alone
    @Test
    public void removingABeanLevelKeepsTheNextLevelsProperties() throws Exception {
        // The whole panel is built and used on the EDT, with no grid involved.
        Properties b = onEdt(() -> {
            BeanLevelPropertiesPanel panel = new BeanLevelPropertiesPanel(".");
            BeanLevelTable beans = find(panel, BeanLevelTable.class);
            PropertiesTable properties = find(panel, PropertiesTable.class);
            ((BeanLevelTableModel) beans.getModel()).addWrapper(new BeanLevelWrapper("a", false));
            ((BeanLevelTableModel) beans.getModel()).addWrapper(new BeanLevelWrapper("b", false));
            // The two added levels take rows 1 and 2, so row 0 is a level that was there before;
            // kb=vb goes to b and ka=va goes to a.
            beans.setRowSelectionInterval(2, 2);
            properties.addMapping("kb", "vb");
            beans.setRowSelectionInterval(1, 1);
            properties.addMapping("ka", "va");
            // Only the "-" button whose grandparent contains the bean table is clicked, which
            // removes the selected level a.
            for (JButton minus : TestGrid.find(panel, JButton.class))
                if ("-".equals(minus.getText()) && SwingUtilities.isDescendingFrom(beans, minus.getParent().getParent()))
                    minus.doClick();
            // The selection is moved to row 0, away from b, before b's properties are read.
            beans.setRowSelectionInterval(0, 0);
            assertEquals("b", panel.getWrappersList().get(1).getBeanName());
            return panel.getWrappersList().get(1).getProperties();
        });
        // b holds only its own mapping; a's ka=va has not moved to the level that took its row.
        assertEquals("{kb=vb}", b.toString());
    }

    // ---------------------------------------------------------------- helpers

    private static JDialog openWizard(AbstractButton control) throws Exception {
        // toolbarButton returns null when no tooltip matches, and this makes the test fail here.
        assertNotNull(control);
        clickLater(control);
        JDialog wizard = waitForDialog("Deployment Wizard");
        return wizard;
    }

    /** Presses Deploy, returns the text of the warning it shows and closes the warning. */
    private static String warningOnDeploy(JDialog wizard, String title) throws Exception {
        press(wizard, "Deploy");
        JDialog warning = waitForDialog(title);
        String message = String.valueOf(find(warning, JOptionPane.class).getMessage());
        press(warning, "OK");
        // Waits until the warning is gone, so the next call cannot find the old dialog.
        TestGrid.waitFor("warning closed", TIMEOUT, () -> dialog(title) == null);
        return message;
    }

    private static <T extends Component> T waitFor(Container container, Class<T> type) throws Exception {
        // Hidden components of the given type are skipped; the first showing one is returned.
        TestGrid.waitFor(type.getSimpleName() + " shown", TIMEOUT, () -> onEdt(() ->
                TestGrid.find(container, type).stream().anyMatch(Component::isShowing)));
        return onEdt(() -> TestGrid.find(container, type).stream().filter(Component::isShowing).findFirst().get());
    }

    private static AbstractButton toolbarButton(String toolTip) {
        // Toolbar buttons are matched by their tooltip text.
        for (JButton button : TestGrid.find(ui.getContentPane(), JButton.class)) {
            if (toolTip.equals(button.getToolTipText()))
                return button;
        }
        return null;
    }

    private static List<String> items(JComboBox<?> combo) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++)
            items.add(String.valueOf(combo.getItemAt(i)));
        return items;
    }

    /** Instances, backups, max per machine, max per VM. */
    private static List<JTextField> clusterFields(Container panel) {
        // subList(1, 5) skips the first text field of the cluster component and returns the next
        // four.
        return TestGrid.find(find(panel, com.mileren.admin.ui.grid.deploy.utils.ClusterDefinitionComponent.class), JTextField.class)
                .subList(1, 5);
    }

    private static Map<String, Object> parameters(String opStringName) throws Exception {
        // Returns the parameters of the first service in the deployed operational string.
        return deployAdmin().getOperationalStringManager(opStringName).getOperationalString().getServices()[0]
                .getServiceBeanConfig().getParameters();
    }

    private static String hostAddress() {
        return com.mileren.internal.os.OSDetails.local().getHostAddress();
    }
}
