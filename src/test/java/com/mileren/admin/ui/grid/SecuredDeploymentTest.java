/*
 * Checks the deployments tab against a grid started with the StandInGrid.SECURED property set.
 * Before anyone logs in, the undeploy button and the Undeploy and Restart popup items are
 * disabled, and an instance node shows NoPermissionsView. performDeploy first asks whether to log
 * in to the GSM. Refusing leaves the wizard closed; accepting opens a Login dialog, and after it
 * the views follow the new privileges. performDeploy is queued with invokeLater each time, so the
 * test thread stays free to answer the dialogs it opens.
 */
package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.TestGrid.deploy;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.TestGrid.dialog;
import static com.mileren.admin.ui.TestGrid.waitForDialog;
import static com.mileren.admin.ui.grid.DeployUITestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.grid.views.NoPermissionsView;
import com.mileren.admin.ui.grid.views.PUInstancePropertiesPanel;
import com.mileren.grid.standin.StandInGrid;
import com.mileren.internal.utils.ValidationUtils;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The deployments tab against a secured grid: what a user without the grid privileges may not do,
 * and the login the console offers before deploying.
 */
public class SecuredDeploymentTest {

    @Test
    public void privilegesGateDeployUndeployRestartAndInstanceViews() throws Exception {
        // The property is set before the console is created.
        System.setProperty(StandInGrid.SECURED, "true");
        MainUI ui = console();
        JTree tree = showDeploymentsTab(ui);
        // TestGrid.deploy does not go through the console, so this deployment works without a
        // console login.
        deploy("-override-name", "tdSecured", puFolder("tdSecured").getPath());
        DefaultMutableTreeNode puNode = waitNode(tree, "tdSecured");
        DefaultMutableTreeNode instance = waitNode(tree, "tdSecured [1]");
        // The first toolbar button is used as the undeploy button.
        JButton undeploy = ui.getUIComponent().getToolBarButtons()[0];

        // not logged in: no undeploy, no restart, no instance view
        select(tree, puNode);
        // Waits for the PU panel, so the button's state reflects the PU node selection before it
        // is checked.
        TestGrid.waitFor("configuration shown", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() instanceof com.mileren.admin.ui.grid.views.PUConfigurationPanel);
        assertFalse(undeploy.isEnabled());
        assertFalse(popupItem(puNode, "Undeploy").isEnabled());
        assertFalse(popupItem(instance, "Restart tdSecured [1]").isEnabled());
        select(tree, instance);
        TestGrid.waitFor("no-permissions view", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() instanceof NoPermissionsView);

        // deploying offers a login; refusing it opens no wizard
        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        JDialog offer = waitForDialog("Deployment");
        // The question must be exactly the message held in ValidationUtils.
        assertEquals(ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM, find(offer, JOptionPane.class).getMessage());
        press(offer, "No");
        TestGrid.waitFor("offer closed", TIMEOUT, () -> dialog("Deployment") == null);
        // Answering No must leave the wizard closed.
        assertNull(dialog("Deployment Wizard"));

        // accepting it logs in to the GSM; the views follow the new privileges
        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        press(waitForDialog("Deployment"), "Yes");
        JDialog login = waitForDialog("Login");
        // The user name and password fields are filled on the EDT before OK is pressed.
        onEdt(() -> {
            find(login, JTextField.class).setText("admin");
            find(login, JPasswordField.class).setText("admin");
            return null;
        });
        press(login, "OK");
        // The instance node is still selected, and after the login it shows the properties panel
        // instead of NoPermissionsView.
        TestGrid.waitFor("instance view after login", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() instanceof PUInstancePropertiesPanel);
        assertNull(dialog("Deployment Wizard"));
        select(tree, puNode);
        // Selecting the PU node again must enable the undeploy button.
        TestGrid.waitFor("undeploy allowed", TIMEOUT, undeploy::isEnabled);

        // Once logged in, performDeploy opens the wizard directly; it is cancelled so nothing is
        // deployed.
        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        press(waitForDialog("Deployment Wizard"), "Cancel");
    }
}
