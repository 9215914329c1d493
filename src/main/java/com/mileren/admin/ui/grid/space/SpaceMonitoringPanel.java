package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.TreeWorker;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.jini.core.lookup.ServiceID;

/**
 * The "Space Monitoring" tab of a deployed space: the classes and counts table under its refresh
 * controls.
 */
public class SpaceMonitoringPanel extends JPanel {
    static final long serialVersionUID = -2471566906440117838L;

    private final SpaceMonitorClassesPanel _classesPanel;
    private final RefreshPanel _refreshPanel;

    public SpaceMonitoringPanel(MainUI mainUI, TreeWorker treeWorker) {
        super(new BorderLayout());
        // Given this panel so the classes panel can reach its container.
        _classesPanel = new SpaceMonitorClassesPanel(mainUI, treeWorker, this);
        _refreshPanel = new RefreshPanel(_classesPanel, false);
        add(_refreshPanel, BorderLayout.NORTH);
        add(_classesPanel, BorderLayout.CENTER);
    }

    /**
     * Shows the space once; a stopped refresh stays stopped, with its start button enabled.
     */
    public void setSpace(IJSpace space, ServiceID spaceID, IConnectionProvider connectionProvider) {
        // A stopped refresh is not restarted here. Enabling its start button leaves restarting to
        // the user.
        if (_refreshPanel.isStop())
            _refreshPanel.setStartButtonEnabled(true);
        // Called after the button check, so a stopped refresh shows the new space only once.
        _classesPanel.setSpace(space, spaceID, connectionProvider);
    }

    public void setInvokeRefresh(boolean refresh) {
        _classesPanel.setInvokeRefresh(refresh);
    }

    public void stopStatusRuntime() {
        _refreshPanel.stopStatusRuntime();
    }
}
