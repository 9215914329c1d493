package com.mileren.admin.ui.grid;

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

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The deployments tab against a secured grid: what a user without the grid privileges may not do,
 * and the login the console offers before deploying.
 */
public class SecuredDeploymentTest {

    // D1, D3, D7, D8: privileges
    @Test
    public void privilegesGateDeployUndeployRestartAndInstanceViews() throws Exception {
        System.setProperty(StandInGrid.SECURED, "true");
        MainUI ui = console();
        JTree tree = tree(ui);
        showDeploymentsTab(ui);
        deploy("-override-name", "tdSecured", puFolder("tdSecured").getPath());
        DefaultMutableTreeNode puNode = waitNode(tree, "tdSecured");
        DefaultMutableTreeNode instance = waitNode(tree, "tdSecured [1]");
        JButton undeploy = ui.getUIComponent().getToolBarButtons()[0];

        // not logged in: no undeploy, no restart, no instance view
        select(tree, puNode);
        TestGrid.waitFor("configuration shown", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() instanceof com.mileren.admin.ui.grid.views.PUConfigurationPanel);
        assertFalse(undeploy.isEnabled());
        assertFalse(popup(tree, puNode, "Undeploy").isEnabled());
        assertFalse(popup(tree, instance, "Restart tdSecured [1]").isEnabled());
        select(tree, instance);
        TestGrid.waitFor("no-permissions view", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() instanceof NoPermissionsView);

        // deploying offers a login; refusing it opens no wizard
        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        JDialog offer = waitDialog("Deployment");
        assertEquals(ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM, find(offer, JOptionPane.class).getMessage());
        press(offer, "No");
        TestGrid.waitFor("offer closed", TIMEOUT, () -> dialog("Deployment") == null);
        assertNull(dialog("Deployment Wizard"));

        // accepting it logs in to the GSM; the views follow the new privileges
        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        press(waitDialog("Deployment"), "Yes");
        JDialog login = waitDialog("Login");
        onEdt(() -> {
            find(login, JTextField.class).setText("admin");
            find(login, JPasswordField.class).setText("admin");
            return null;
        });
        press(login, "OK");
        TestGrid.waitFor("instance view after login", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() instanceof PUInstancePropertiesPanel);
        assertNull(dialog("Deployment Wizard"));
        select(tree, puNode);
        TestGrid.waitFor("undeploy allowed", TIMEOUT, undeploy::isEnabled);

        SwingUtilities.invokeLater(() -> DeploymentActionsManager.getInstance(ui).performDeploy((short) 1));
        press(waitDialog("Deployment Wizard"), "Cancel");
    }

    private static javax.swing.JMenuItem popup(JTree tree, DefaultMutableTreeNode node, String text) throws Exception {
        Rectangle bounds = onEdt(() -> {
            tree.scrollPathToVisible(new TreePath(node.getPath()));
            return tree.getPathBounds(new TreePath(node.getPath()));
        });
        javax.swing.JMenuItem item = rightClick(tree, MouseEvent.MOUSE_RELEASED, bounds.x + 5, bounds.y + 5, text);
        if (item == null)
            throw new AssertionError("no popup item " + text);
        return item;
    }
}
