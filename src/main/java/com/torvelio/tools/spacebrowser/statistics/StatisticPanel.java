/*
 * Tabbed statistics panel holding an operations panel and a blob store panel, both created in the
 * constructor. setSpace reads the space's cache policy through Repository, and it enables the
 * second tab and passes the space to it only when the policy parses to 3. refresh follows the same
 * flag, while stopRefresh always reaches both panels. Each call is forwarded to the inner panels,
 * which do the actual work.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.statistics.blobstore.BlobStoreStatisticsPanel;
import com.torvelio.tools.spacebrowser.statistics.space_operations.ISpaceStatistics;
import com.torvelio.tools.spacebrowser.statistics.space_operations.SpaceStatisticsPanel;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticPanel extends JPanel implements IRefreshable, ISpaceStatistics {

    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");


    static final long serialVersionUID = -3748018274750645221L;

    private SpaceStatisticsPanel   _spaceStatisticsPanel;
    private BlobStoreStatisticsPanel _blobStoreStatisticsPanel;

    protected final JFrame         _parentFrame;
    private final boolean _enableStatisticsHistory;
    private JTabbedPane _tabPanel = new JTabbedPane();
    /**
     * Set by setSpace; until then it is false, so refresh only updates the operations panel.
     */
    private boolean _isBlobStoreEnabled;

    /**
     * Constructs a new instance of <code>StatisticPanel</code> and sets up the user interface.
     *
     * @param parentFrame The parent frame of this panel
     */
    public StatisticPanel(final JFrame parentFrame) {
        this(parentFrame, true);
    }

    /**
     * Constructs a new instance of <code>StatisticPanel</code> and sets up the user interface.
     *
     * @param parentFrame The parent frame of this panel
     */
    public StatisticPanel(final JFrame parentFrame, boolean enableStatisticsHistory) {
        _parentFrame = parentFrame;
        _enableStatisticsHistory = enableStatisticsHistory;
        initInnerStatisticsPanels();
    }

    private void initInnerStatisticsPanels(){
        setLayout(new BorderLayout());
        _spaceStatisticsPanel = new SpaceStatisticsPanel(_parentFrame, _enableStatisticsHistory);
        _blobStoreStatisticsPanel = new BlobStoreStatisticsPanel(_parentFrame, _enableStatisticsHistory);

        add(_tabPanel, BorderLayout.CENTER);
        _tabPanel.addTab( "Operations", _spaceStatisticsPanel );
        _tabPanel.addTab( "MemoryXtend", _blobStoreStatisticsPanel );
    }

    public void setSpace(IJSpace space, String spaceName) {
        // Stays -1 if the remote call fails, which disables the second tab.
        int cachePolicyValue = -1;
        try{
            Object adminObj = Repository.addSpaceAdminObjectToMap(space);
            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap((IRemoteJSpaceAdmin)adminObj);
            String cachePolicy = spaceConfig.getCachePolicy();
            cachePolicyValue = Integer.parseInt(cachePolicy);
        } catch (RemoteException e) {
            // Errors are only logged, and the panel goes on with the operations tab.
            if (_logger.isErrorEnabled()) {
                _logger.error(e.toString(), e);
            }
        }

        _isBlobStoreEnabled = (cachePolicyValue == 3) ? true : false;
        // The tab is looked up by component, so tab order does not matter; a disabled tab stays
        // visible but cannot be selected.
        _tabPanel.setEnabledAt(_tabPanel.indexOfComponent(_blobStoreStatisticsPanel), _isBlobStoreEnabled);
        _spaceStatisticsPanel.setSpace(space , spaceName);
        if (_isBlobStoreEnabled){
            _blobStoreStatisticsPanel.setSpace(space, spaceName);
        }
    }


    public void refresh() {
        _spaceStatisticsPanel.refresh();
        // Skips the blob store panel for spaces whose tab is disabled.
        if (_isBlobStoreEnabled){
            _blobStoreStatisticsPanel.refresh();
        }
    }

    public boolean isRunning() {
        return false;
    }


    public void start() {}


    public void stop() {}


    public void stopRefresh() {
        // Stops both panels, whichever tab is enabled.
        _spaceStatisticsPanel.stopRefresh();
        _blobStoreStatisticsPanel.stopRefresh();
    }

    public void setInvokeRefresh(boolean invokeRefresh) {

    }


    public JFrame getParentFrame() {
        return _parentFrame;
    }


}
