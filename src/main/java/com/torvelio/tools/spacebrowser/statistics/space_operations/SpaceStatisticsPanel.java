/*
 * Shows operation statistics for one space in a Swing panel: a pie of current totals and a history
 * graph. The history graph can be swapped between cumulative counts and throughput. setSpace must
 * first bind a StatisticsAdmin that reports statistics as available; until then refresh fetches
 * nothing. Each refresh pulls counters and hands them to updateGraph, which fills the pie and
 * scales the values. It then feeds updateHistoryGraphs, which derives throughput from the previous
 * sample held in the *ValueTP fields. apply and saveStatisticsHistoryToFile set _isApplyInvoked so
 * refresh skips its work while they change or export the graphs.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.utils.excel.ExcelWorkbook;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.statistics.GraphElements;
import com.torvelio.tools.spacebrowser.statistics.IStatisticsPanelManager;
import com.torvelio.tools.spacebrowser.statistics.PieGraph;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceStatisticsPanel extends JPanel implements IRefreshable, ISpaceStatistics, IStatisticsPanelManager {
    static final long serialVersionUID = -5384614496157130012L;

    /**
     * Redrawn from pieData on every refresh in which statistics are available.
     */
    protected PieGraph              pie;
    /**
     * History of cumulative (scaled) counts per operation, and the graph shown by default in the
     * lower half of chartsPanel.
     */
    protected SpaceLineGraph        lineGraph;
    /**
     * Throughput history in operations per second; built in the constructor but only placed in
     * chartsPanel by replaceGraph when the throughput radio is selected.
     */
    protected SpaceLineGraph        tpGraph;
    private JPanel                  chartsPanel;
    protected GraphElements         graphElements;    
    /**
     * Raw list rebuilt at the start of each refresh, so it only ever holds the slices of the
     * latest sample.
     */
    protected ArrayList             pieData;

    /**
     * Null until setSpace finds a StatisticsAdmin; refresh reads it only when
     * _isStatisticsAvailable is true, which setSpace sets only after assigning it.
     */
    private StatisticsAdmin stats;
    /**
     * Scaled counts from the previous sample, one per operation; updateHistoryGraphs subtracts
     * them from the current sample to get throughput, and updateGraph overwrites them afterwards.
     */
    protected long          readValueTP             = 0L;
    protected long          writeValueTP            = 0L;
    protected long          updateValueTP           = 0L;
    protected long          takeValueTP             = 0L;
    protected long          notifyRegistrationValueTP = 0L;
    protected long          notifySentValueTP = 0L;
    protected long          notifyAckValueTP        = 0L;
    protected long          executorsValueTP        = 0L;
    protected long          changeValueTP           = 0L;
    
    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
    
    /**
     * Set after the first unexpected refresh error and never cleared here, so at most one error
     * dialog appears per panel.
     */
    protected boolean isExceptionShown = false;
    
    protected RefreshPanel refreshPanel;
    
    protected JFrame _parentFrame;
    
    private final SpaceTracesDefinition _spaceTracesDefinition;
    
    private boolean _isStatisticsAvailable;
    
    /**
     * True while apply or saveStatisticsHistoryToFile runs; refresh returns at once while it is
     * set, so no points are added to graphs being rebuilt or exported.
     */
    private boolean _isApplyInvoked = false;
    
    /**
     * The first throughput pass has no earlier sample to subtract, so it only records the refresh
     * rate.
     */
    private boolean isFirstTPGraphUpdate = true;
    
    /**
     * Refresh interval in whole seconds from the previous history update; throughput is plotted
     * only when the current interval matches it.
     */
    private long _prevRefreshRate;
    
    
    public SpaceStatisticsPanel(JFrame parentFrame, boolean enableStatisticsHistory) {
        _parentFrame = parentFrame;
        setBackground(Color.WHITE);
        
        // Two rows: the pie panel above, and one history graph below (line or throughput, see
        // replaceGraph).
        chartsPanel = new JPanel();
        chartsPanel.setLayout(new GridLayout(2,1));

        _spaceTracesDefinition = new SpaceTracesDefinition(parentFrame);
        // The controls receive this panel as their IStatisticsPanelManager, which is how apply,
        // clearStatisticsHistoryGraphs and saveStatisticsHistoryToFile get invoked.
        graphElements = new GraphElements(parentFrame, _spaceTracesDefinition, this, enableStatisticsHistory);

        setPreferredSize(new Dimension(800, 600));
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        
        //PIE
        pie = new PieGraph(SpaceColorMap.instance());
        
        //LINE GRAPH
        String shortLineGraphName = "Operations Statistics History";
        String lineGraphName      = " Operations Statistics History (total operations) ";
        lineGraph = new SpaceLineGraph(shortLineGraphName);
        lineGraph.setBorder( new TitledBorder( lineGraphName ) );

        //THROUGHPUT GRAPH
        String shortTpGraphName = "Throughput Statistics History";
        String tpGraphName      = " Throughput Statistics History (operations/sec.) ";
        tpGraph = new SpaceLineGraph(shortTpGraphName);
        tpGraph.setBorder( new TitledBorder( tpGraphName ) );

        setBackground(Color.WHITE);
        pie.setBackground(Color.WHITE);
        chartsPanel.setBackground(Color.WHITE);

        JPanel chartControlPanel = new JPanel(new BorderLayout());
        chartControlPanel.add(graphElements, BorderLayout.CENTER);
        
        // The refresh panel is given this panel as its IRefreshable; its sleep interval (3000 ms
        // here) is also read by updateGraph as the divisor for throughput.
        refreshPanel = new RefreshPanel(this, false);
        refreshPanel.setSelectedRefreshRate(3000);
        
        JPanel barPanel = new JPanel();
        barPanel.setLayout(new BorderLayout());
        barPanel.setBackground(Color.WHITE);
        barPanel.setBorder( new TitledBorder( " Operations Statistics Status " ) );
        barPanel.add(pie, BorderLayout.CENTER);
        chartsPanel.add(barPanel);
        chartsPanel.add(lineGraph);
        
        //to enable scroll bar
        chartsPanel.setPreferredSize(new Dimension(650, 100));
        // The fixed preferred size of chartsPanel lets the scroll pane show scroll bars when the
        // window is smaller than that.
        JScrollPane scrollPane = new JScrollPane(chartsPanel);
        
        add(scrollPane, BorderLayout.CENTER);
        add(refreshPanel, BorderLayout.NORTH);
        add(chartControlPanel, BorderLayout.EAST);
    }

    /**
     * Binds the admin for the given space and starts periodic refresh. If the admin is not a
     * StatisticsAdmin, it returns silently and keeps the previous binding. If statistics are off,
     * it shows a dialog and leaves refresh stopped. A RemoteException is swallowed, leaving the
     * panel unchanged.
     */
    public void setSpace(IJSpace space, String spaceName) {
        try {
            Object admin = Repository.addSpaceAdminObjectToMap( space );
            if ( !(admin instanceof StatisticsAdmin) )
                return;
                
            stats = (StatisticsAdmin) admin;
            
            _isStatisticsAvailable = stats.isStatisticsAvailable();
            if (!_isStatisticsAvailable) {
                String message = "Statistics for Space \"" + spaceName + "\" not Available. Please Start the Statistics Filter.";
                JOptionPane.showMessageDialog(_parentFrame, message, "Space Statistics", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            
            // Starts the refresh cycle only if it is stopped, so calling setSpace again does not
            // start a second one.
            if ( refreshPanel.isStop() ) {
                refreshPanel.startStatusRuntime();
            }
        }
        catch ( RemoteException e ) {
            //do nothing
        }
    }

    /**
     * Swaps the lower row of chartsPanel between the cumulative and throughput graphs. The swap is
     * gated on the outgoing graph reporting isValid(). validate() relays out the panel after the
     * remove/add pair.
     */
    public void replaceGraph(boolean tpOn)
    {
        if(tpOn)
        {
            if(lineGraph.isValid())
            {
                chartsPanel.remove(lineGraph);
                chartsPanel.add(tpGraph);
                chartsPanel.validate();
            }
        }
        else
        {
            if(tpGraph.isValid())
            {
                chartsPanel.remove(tpGraph);
                chartsPanel.add(lineGraph);
                chartsPanel.validate();
            }
        }
    }

    @Override
    public void refresh() {
        
        // Apply or export is rebuilding the graphs; skip this sample entirely, including the graph
        // swap below.
        if (_isApplyInvoked) {
            return;
        }
        
        pieData = new ArrayList();
        
        try {
            graphElements.updateBackgrounds();
            if (_isStatisticsAvailable) {
                // Fetches every statistic code in one call; codes missing from the returned map
                // are treated as zero below.
                Map<Integer, StatisticsContext> statisticsMap = stats.getStatistics(_statisticsCodes);
                
                StatisticsContext readStat              = statisticsMap.get(OC_BEFORE_READ);
                StatisticsContext readMStat             = statisticsMap.get(OC_AFTER_READ_MULTIPLE);
                StatisticsContext writeStat             = statisticsMap.get(OC_BEFORE_WRITE);
                StatisticsContext updateStat            = statisticsMap.get(OC_BEFORE_UPDATE);
                StatisticsContext notifyRegistrationStat = statisticsMap.get(OC_BEFORE_NOTIFY);
                StatisticsContext notifySentStat        = statisticsMap.get(OC_BEFORE_NOTIFY_TRIGGER);
                StatisticsContext notifyAcknowledgeStat = statisticsMap.get(OC_AFTER_NOTIFY_TRIGGER);
                StatisticsContext takeStat              = statisticsMap.get(OC_BEFORE_TAKE);
                StatisticsContext takeMStat             = statisticsMap.get(OC_AFTER_TAKE_MULTIPLE);
                StatisticsContext executorsStat         = statisticsMap.get(OC_BEFORE_EXECUTE);
                StatisticsContext changeStat            = statisticsMap.get(OC_AFTER_CHANGE);

                long readValue              = (readStat == null) ? 0L : readStat.getCurrentCount();
                long readMValue             = (readMStat == null) ? 0L : readMStat.getCurrentCount();
                long writeValue             = (writeStat == null) ? 0L : writeStat.getCurrentCount();
                long updateValue            = (updateStat == null) ? 0L : updateStat.getCurrentCount();
                long takeValue              = (takeStat == null) ? 0L : takeStat.getCurrentCount();
                long takeMValue             = (takeMStat == null) ? 0L : takeMStat.getCurrentCount();
                long notifyRegistrationValue= (notifyRegistrationStat == null) ? 0L : notifyRegistrationStat.getCurrentCount();
                long notifySentValue        = (notifySentStat == null) ? 0L : notifySentStat.getCurrentCount();
                long notifyAckValue         = (notifyAcknowledgeStat == null) ? 0L : notifyAcknowledgeStat.getCurrentCount();
                long executorsValue         = (executorsStat == null) ? 0L : executorsStat.getCurrentCount();
                long changeValue            = (changeStat == null) ? 0L : changeStat.getCurrentCount();
                
                //add the corresponding multiple oper count to statistics
                takeValue += takeMValue;
                readValue += readMValue;
                
                updateGraph(readValue, writeValue, updateValue, takeValue, notifyRegistrationValue, notifySentValue, 
                        notifyAckValue, executorsValue, changeValue, false);
            }
        } catch (NoSuchObjectException e) {
            if(_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
        } catch (ConnectException e) {
            if(_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
        } catch (ConnectIOException e) {
            if(_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
        } catch (Exception e) { 
            if(_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
            //to prevent showing the same exception every time
            if(!isExceptionShown) {
                SpaceBrowser.showException(e.toString(), e);
                isExceptionShown = true;
            }
        } 

        // Runs after the try even when fetching failed, so the throughput radio choice is honoured
        // on every refresh.
        if (graphElements.tpRadio.isSelected()){
            replaceGraph(true);
        }
        else{
            replaceGraph(false);
        }
    }
    
    /**
     * Fills the pie from the raw counts unless updtateOnlyThroughput is set. It then applies the
     * per-operation scaling and feeds the history graphs when they are enabled. Finally it stores
     * the scaled values as the previous sample and advances the line graph one step.
     */
    protected void updateGraph(long readValue, long writeValue, long updateValue, long takeValue, 
            long notifyRegistrationValue, long notifySentValue, long notifyAckValue, 
            long executorsValue, long changeValue, boolean updtateOnlyThroughput)
    {
        // Integer seconds, e.g. a 3000 ms sleep interval gives 3; this is the divisor for
        // throughput.
        int refreshRate = refreshPanel.getSleepInterval() / 1000;

        if(!updtateOnlyThroughput)
        {
            // Only operations whose checkbox is selected become slices. Colors come from
            // SpaceColorMap by label, so those labels must match its keys.
            Map<String, Color> mapping = SpaceColorMap.instance().getColorMapping();
            if (_spaceTracesDefinition.writeCBox.isSelected())
                pieData.add(pie.getPieValue(writeValue, mapping.get("Write")));
            if (_spaceTracesDefinition.updateCBox.isSelected())
                pieData.add(pie.getPieValue(updateValue, mapping.get("Update")));
            if (_spaceTracesDefinition.readCBox.isSelected())
                pieData.add(pie.getPieValue(readValue, mapping.get("Read")));
            if (_spaceTracesDefinition.takeCBox.isSelected())
                pieData.add(pie.getPieValue(takeValue, mapping.get("Take")));
            if (_spaceTracesDefinition.notifySentCBox.isSelected())
                pieData.add(pie.getPieValue(notifySentValue, mapping.get("Notify sent")));
            if (_spaceTracesDefinition.notifyAcknowledgedCBox.isSelected())
                pieData.add(pie.getPieValue(notifyAckValue, mapping.get("Notify ack.")));
            if (_spaceTracesDefinition.notifyRegistrationCBox.isSelected())
                pieData.add(pie.getPieValue(notifyRegistrationValue, mapping.get("Notify reg.")));
            if (_spaceTracesDefinition.executorsCBox.isSelected())
                pieData.add(pie.getPieValue(executorsValue, mapping.get("Execute")));
            if (_spaceTracesDefinition.changeCBox.isSelected())
                pieData.add(pie.getPieValue(changeValue, mapping.get("Change")));
            
            pie.setPie(pieData, refreshRate);
        }

        //enable scalling
        readValue              = (long) (_spaceTracesDefinition.readScalling.getSelected() * readValue);
        writeValue             = (long) (_spaceTracesDefinition.writeScalling.getSelected() * writeValue);
        updateValue            = (long) (_spaceTracesDefinition.updateScalling.getSelected() * updateValue);
        takeValue              = (long) (_spaceTracesDefinition.takeScalling.getSelected() * takeValue);
        notifyRegistrationValue= (long) (_spaceTracesDefinition.notifyRegistrationScalling.getSelected() * notifyRegistrationValue);
        notifySentValue        = (long) (_spaceTracesDefinition.notifySentScalling.getSelected() * notifySentValue);
        notifyAckValue         = (long) (_spaceTracesDefinition.notifyAckScalling.getSelected() * notifyAckValue);
        executorsValue         = (long) (_spaceTracesDefinition.executorsScalling.getSelected() * executorsValue);
        changeValue            = (long) (_spaceTracesDefinition.changeScalling.getSelected() * changeValue);

        if(graphElements.isHistoryGraphsEnabled()) {

            if (_logger.isDebugEnabled()) {
                _logger.debug(">>>>> readValue=" + readValue + ", writeValue=" + writeValue + ", updateValue=" + updateValue + ", takeValue=" + 
                        takeValue + ", notifyRegistrationValue=" + notifyRegistrationValue + 
                        ", notifySentValue=" + notifySentValue + ", notifyAckValue=" + notifyAckValue +
                        ", refreshRate=" + refreshRate +
                        ", executorsValue=" + executorsValue + ", changeValue=" + changeValue);
            }

            // Must run before the *ValueTP fields are overwritten below, because throughput is the
            // difference between these values and the stored ones.
            updateHistoryGraphs(readValue, writeValue, updateValue, takeValue, notifyRegistrationValue, notifySentValue, 
                    notifyAckValue, refreshRate, executorsValue, changeValue);
        }
    
        // The previous sample is stored even when history graphs are disabled. Throughput is
        // therefore always measured against the latest refresh, not the latest plotted one.
        readValueTP = readValue;
        writeValueTP = writeValue;
        updateValueTP = updateValue;
        takeValueTP = takeValue;
        notifyRegistrationValueTP = notifyRegistrationValue;
        notifySentValueTP = notifySentValue;
        notifyAckValueTP = notifyAckValue;
        executorsValueTP = executorsValue;
        changeValueTP = changeValue;

        // The line graph advances here on every call, while tpGraph advances only inside
        // updateHistoryGraphs.
        lineGraph.updateColors();
        lineGraph.doStep(1, true);

    }
    
    /**
     * Plots per-second throughput and cumulative counts for the nine operations. Trace indices are
     * 0 read, 1 write, 2 update, 3 take, 4 notify registration, 5 notify sent, 6 notify ack, 7
     * execute and 8 change, the same indices apply reads from its map. Each trace's visibility
     * follows its checkbox.
     */
    private void updateHistoryGraphs(long readValue, long writeValue, long updateValue, long takeValue, 
            long notifyRegistrationValue, long notifySentValue, long notifyAckValue, long refreshRate, 
            long executorsValue, long changeValue) {
        //skip the first update of ThroughPut Graph since there is no previuos value  to count TP (operations/sec)
        if (!isFirstTPGraphUpdate) {
            
            if (_logger.isDebugEnabled()) {
                _logger.debug("----TP------, refreshRate=" + refreshRate + ", prevRefreshRate=" + _prevRefreshRate);
            }
            
            //add to TP graph only in case the refreshRate value is the same as previous refreshRate
            if (_prevRefreshRate == refreshRate) {
                // Throughput is the change since the last sample divided by the interval, with
                // integer division. Example: 1000 reads now, 940 before, interval 3 gives 60 / 3 =
                // 20 per second. A negative change is plotted as 0.
                long tp = (readValue - readValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(0, tp < 0 ? 0 : tp, _spaceTracesDefinition.readCBox.isSelected(), null);
                
                if (_logger.isDebugEnabled()) {
                    _logger.debug("-READ TP=" + tp + ", time=" + tpGraph.getTime() + ",readValue=" + readValue + ", readValueTP=" +
                            readValueTP + ",refreshRate=" + refreshRate);
                }
                tp = (writeValue - writeValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(1, tp < 0 ? 0 : tp, _spaceTracesDefinition.writeCBox.isSelected(), null);
                tp = (updateValue - updateValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(2, tp < 0 ? 0 : tp, _spaceTracesDefinition.updateCBox.isSelected(), null);
                tp = (takeValue - takeValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(3, tp < 0 ? 0 : tp, _spaceTracesDefinition.takeCBox.isSelected(), null);
                tp = (notifyRegistrationValue - notifyRegistrationValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(4, tp < 0 ? 0 : tp, _spaceTracesDefinition.notifyRegistrationCBox.isSelected(), null);
                tp = (notifySentValue - notifySentValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(5, tp < 0 ? 0 : tp, _spaceTracesDefinition.notifySentCBox.isSelected(), null);
                tp = (notifyAckValue - notifyAckValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(6, tp < 0 ? 0 : tp, _spaceTracesDefinition.notifyAcknowledgedCBox.isSelected(), null);
                tp = (executorsValue - executorsValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(7, tp < 0 ? 0 : tp, _spaceTracesDefinition.executorsCBox.isSelected(), null);
                tp = (changeValue - changeValueTP);
                tp = tp / refreshRate;
                tpGraph.addTracepoint(8, tp < 0 ? 0 : tp, _spaceTracesDefinition.changeCBox.isSelected(), null);
            }            
        } else {
            isFirstTPGraphUpdate = false;
        }
        
        // Recorded on every call, including the first, so the next call can compare intervals.
        _prevRefreshRate = refreshRate;

        // The line graph receives the cumulative scaled counts themselves, not differences.
        lineGraph.addTracepoint(0, readValue, _spaceTracesDefinition.readCBox.isSelected(), null);
        lineGraph.addTracepoint(1, writeValue, _spaceTracesDefinition.writeCBox.isSelected(), null);
        lineGraph.addTracepoint(2, updateValue, _spaceTracesDefinition.updateCBox.isSelected(), null);
        lineGraph.addTracepoint(3, takeValue, _spaceTracesDefinition.takeCBox.isSelected(), null);
        lineGraph.addTracepoint(4, notifyRegistrationValue, _spaceTracesDefinition.notifyRegistrationCBox.isSelected(), null);
        lineGraph.addTracepoint(5, notifySentValue, _spaceTracesDefinition.notifySentCBox.isSelected(), null);
        lineGraph.addTracepoint(6, notifyAckValue, _spaceTracesDefinition.notifyAcknowledgedCBox.isSelected(), null);
        lineGraph.addTracepoint(7, executorsValue, _spaceTracesDefinition.executorsCBox.isSelected(), null);
        lineGraph.addTracepoint(8, changeValue, _spaceTracesDefinition.changeCBox.isSelected(), null);

        // tpGraph advances one step here even when no throughput points were added above.
        tpGraph.updateColors();
        tpGraph.doStep(1, true);
    }

    /**
     * Lifecycle hooks that hold no state: isRunning always reports false and start/stop do
     * nothing; refresh timing lives in refreshPanel.
     */
    @Override
    public boolean isRunning()      { return false; }
    @Override
    public void start()             {}
    @Override
    public void stop()              {}
    
    /**
     * Stops the periodic refresh that setSpace started; the null check covers a call on a partly
     * built panel.
     */
    public void stopRefresh() {
        if (refreshPanel != null) {
            refreshPanel.stopStatusRuntime();
        }
    }
    
    @Override
    public void setInvokeRefresh(boolean invokeRefresh) {
        
    }

    /**
     * Exports both history graphs into one workbook at filePath. The wait cursor and
     * _isApplyInvoked are set for the duration. The finally block closes the workbook if it was
     * created, restores the cursor and clears the flag even when the export throws. The exception
     * itself still propagates to the caller.
     */
    @Override
    public void saveStatisticsHistoryToFile(String filePath) {
        ExcelWorkbook excelWorkbook = null;
        _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Keeps refresh from adding points while the graphs are being read out.
            _isApplyInvoked = true;
            excelWorkbook = new ExcelWorkbook(filePath);
            lineGraph.exportToFile(excelWorkbook);
            tpGraph.exportToFile(excelWorkbook);
        } finally {
            if (excelWorkbook != null) {
                excelWorkbook.close();
            }
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            _isApplyInvoked = false;
        }
    }

    @Override
    public JFrame getParentFrame() {
        return _parentFrame;
    }

    @Override
    public void clearStatisticsHistoryGraphs(int maxMinutesDuration) {
        int refreshInterval = refreshPanel.getSleepInterval() / 1000;
        lineGraph.clearGraph(refreshInterval, maxMinutesDuration);
        tpGraph.clearGraph(refreshInterval, maxMinutesDuration);
    }

    @Override
    public void apply(int maxMinutesDuration, Map<Integer, Boolean> operationsSelectionMap) {
        try {
            _isApplyInvoked = true;

            // Keys follow the trace indices used in updateHistoryGraphs (0 read, 1 write, 2
            // update, 3 take, 4 notify registration, 5 notify sent, 6 notify ack, 7 execute, 8
            // change).
            boolean isReadTraceDrop = operationsSelectionMap.get(0);
            boolean isWriteTraceDrop = operationsSelectionMap.get(1);
            boolean isTakeTraceDrop = operationsSelectionMap.get(3);
            boolean isUpdateTraceDrop = operationsSelectionMap.get(2);
            boolean isNotifyRegistrDrop = operationsSelectionMap.get(4);
            boolean isNotifyAckDrop = operationsSelectionMap.get(6);
            boolean isNotifySentDrop = operationsSelectionMap.get(5);
            boolean isExecutorDrop = operationsSelectionMap.get(7);
            boolean isChangeDrop = operationsSelectionMap.get(8);

            // The flags are passed in a different order from their keys (take before update, ack
            // before sent), so keep this argument order when editing either call; both graphs get
            // the same list.
            lineGraph.apply(refreshPanel.getSleepInterval() / 1000, maxMinutesDuration, 
                    isReadTraceDrop, isWriteTraceDrop, isTakeTraceDrop, isUpdateTraceDrop, 
                    isNotifyRegistrDrop, isNotifyAckDrop, isNotifySentDrop, isExecutorDrop, isChangeDrop);
            
            tpGraph.apply(refreshPanel.getSleepInterval() / 1000, maxMinutesDuration, 
                    isReadTraceDrop, isWriteTraceDrop, isTakeTraceDrop, isUpdateTraceDrop, 
                    isNotifyRegistrDrop, isNotifyAckDrop, isNotifySentDrop, isExecutorDrop, isChangeDrop);
        } finally {
            _isApplyInvoked = false;
        }
        
    }
    
}
