/*
 * Starts a console with StandInGrid.GSCS set to 0 and checks that performDeploy then shows a
 * message and opens no wizard. The test then starts a GSC, waits until the repository counts one,
 * and checks that the wizard opens.
 */
package com.mileren.admin.ui.grid.deploy;

import static com.mileren.admin.ui.TestGrid.dialog;
import static com.mileren.admin.ui.TestGrid.waitForDialog;
import static com.mileren.admin.ui.grid.DeployUITestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.grid.standin.StandInGrid;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Deploying needs a GSC; without one the user is told so and no wizard opens.
 */
public class DeployPreconditionTest {

    @Test
    public void deployingWithoutAGSCIsRefusedUntilOneRuns() throws Exception {
        // Set before the console is created.
        System.setProperty(StandInGrid.GSCS, "0");
        MainUI ui = TestGrid.console();
        // Waits until the GSM is known, so the refusal below can only come from the missing GSC.
        TestGrid.waitFor("the GSM", TIMEOUT, () -> Repository.getInstance().getProvisionMonitorHolders().length == 1);

        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        JDialog message = waitForDialog("Deployment");
        // The message text must match exactly.
        assertEquals("Unable to continue. Please make sure you have a running instance of GSC.",
                find(message, JOptionPane.class).getMessage());
        press(message, "OK");
        TestGrid.waitFor("message closed", TIMEOUT, () -> dialog("Deployment") == null);
        // After OK, no wizard may be open.
        assertNull(dialog("Deployment Wizard"));

        TestGrid.get().startGSC();
        // The test waits for exactly one GSC before trying again.
        TestGrid.waitFor("a GSC", TIMEOUT, () -> Repository.getInstance().getGSCCount() == 1);
        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        press(waitForDialog("Deployment Wizard"), "Cancel");
    }
}
