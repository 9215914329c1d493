/*
 * Shows, for one selected JEE processing-unit service, its static container settings in read-only
 * fields and its live web-request counters, with two rolling charts of throughput and average
 * latency. setJEEConfiguration stores the descriptor and bean, turns polling on and fills every
 * field. From then on a background thread calls updateRuntimeView about once per TIMEOUT while
 * _isRefresh is set. Each poll reads the WebRequestsServiceMonitors counters, writes them to the
 * fields, shifts them into the previous and previous-previous snapshots, and plots deltas between
 * those snapshots. The panel's monitor guards the shared state, so setJEEConfiguration, clear and
 * each poll never run at the same time.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.openspaces.pu.container.jee.stats.WebRequestsServiceMonitors;
import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sub-panel to display UI for Jee Configuration;
 */
@SuppressWarnings("deprecation")
public class JEEConfigurationPanel extends Box {

    static final long serialVersionUID = -3904136770526392556L;

    private JTextField _jeeContainerTextField;

    private JTextField _hostNameTextField;

    private JTextField _portTextField;

    private JTextField _sslPortTextField;

    private JTextField _modeTextField;

    private JTextField _contextPathTextField;

    private JTextField _totalDurationRequestsTextField;

    private JTextField _activeRequestsTextField;

    private JTextField _totalRequestsTextField;

    private JLabel _urlLabel;

    private MainUI _mainUI;

    /**
     * Descriptor of the service on show; it is null after clear, which updateView treats as
     * nothing to show.
     */
    private JEEPUServiceDescriptor _curJeeServiceDescriptor;

    /**
     * Cumulative request count from the latest poll; it is the base for the next throughput delta
     * and, with _prevPrevTotalRequests, gives the last interval's delta for the latency chart.
     */
    private long _prevTotalRequests;

    private long _prevTotalDuration;

    /**
     * Counts from the poll before the latest one; only updateAverageRequestsGraph reads these two.
     */
    private long _prevPrevTotalRequests;

    private long _prevPrevTotalDuration;

    /**
     * Labels are fixed at 170 wide by preferred and minimum size so the field columns line up
     * across rows; they may stretch to 470.
     */
    private final static Dimension labelSize = new Dimension(170, 21);

    private final static Dimension maxLabelSize = new Dimension(470, 21);

    /**
     * Fields prefer 140 wide and may grow to 750 or shrink to 20 within a row, always 23 high.
     */
    private final static Dimension textFieldSize = new Dimension(140, 23);

    private final static Dimension maxTextFieldSize = new Dimension(750, 23);

    private final static Dimension minTextFieldSize = new Dimension(20, 23);

    /**
     * Bean whose PUMonitors supply the live counters; it is set together with the descriptor and
     * nulled by clear.
     */
    private PUServiceBean _curPUServiceBean;

    /**
     * Whether the refresh thread polls on its next tick; setJEEConfiguration turns it on and clear
     * turns it off.
     */
    private boolean _isRefresh;

    /**
     * Width of the horizontal strut that indents every row.
     */
    private static final int LEFT_ALLIGN = 3;

    //After TIMEOUT the thread will perform a refresh operation again.
    private final static long TIMEOUT = 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Both traces are Trace2DLtd with capacity 300, so at one point per second they show about the
     * last five minutes and drop older points.
     */
    private Trace2DLtd _averageRequestLatencyTrace;

    private Trace2DLtd _requestsThroughputTrace;

    /**
     * Number of updateRuntimeView calls so far, used as the x coordinate of plotted points; zero
     * means no earlier snapshot exists yet.
     */
    private int _time;

    /**
     * Constructor.
     *
     * @param mainUI MainUI.
     */

    public JEEConfigurationPanel(MainUI mainUI) {
        // Stacks the summary, container, statistics and chart sections vertically.
        super(BoxLayout.Y_AXIS);
        _mainUI = mainUI;
        init();
        // Each panel starts its own refresh thread at construction; it idles until _isRefresh is
        // set.
        new RefreshThread("JEE-View-Refresh").start();
    }

    /**
     * Init.
     */
    private void init() {
        _urlLabel = new JLabel();
        Box urlBox = new Box(BoxLayout.X_AXIS);
        urlBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        urlBox.add(_urlLabel);
        urlBox.add(Box.createHorizontalGlue());

        // Hovering changes the cursor of the whole main window, not just the label; a click opens
        // the URL of whichever descriptor is current at click time.
        _urlLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                JSpaceUIUtils.showInBrowser(_mainUI, _curJeeServiceDescriptor.getURL(), LOGGER);

            }
        });

        JLabel contextPathLabel = createLabel("Context Path:");
        _contextPathTextField = createTextField();
        Box contextPathBox = new Box(BoxLayout.X_AXIS);
        contextPathBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        contextPathBox.add(contextPathLabel);
        contextPathBox.add(_contextPathTextField);
        contextPathBox.add(Box.createHorizontalGlue());

        JLabel jeeContainerLabel = createLabel("JEE Profile:");
        _jeeContainerTextField = createTextField();
        Box jeeContainerBox = new Box(BoxLayout.X_AXIS);
        jeeContainerBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        jeeContainerBox.add(jeeContainerLabel);
        jeeContainerBox.add(_jeeContainerTextField);
        jeeContainerBox.add(Box.createHorizontalGlue());


        JLabel hostNameLabel = createLabel("Host name:");
        _hostNameTextField = createTextField();
        Box hostNameBox = new Box(BoxLayout.X_AXIS);
        hostNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        hostNameBox.add(hostNameLabel);
        hostNameBox.add(_hostNameTextField);
        hostNameBox.add(Box.createHorizontalGlue());

        JLabel portLabel = createLabel("Port:");
        _portTextField = createTextField();
        Box portVMBox = new Box(BoxLayout.X_AXIS);
        portVMBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        portVMBox.add(portLabel);
        portVMBox.add(_portTextField);
        portVMBox.add(Box.createHorizontalGlue());

        JLabel sslPortLabel = createLabel("HTTPS Port:");
        _sslPortTextField = createTextField();
        Box sslPortBox = new Box(BoxLayout.X_AXIS);
        sslPortBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        sslPortBox.add(sslPortLabel);
        sslPortBox.add(_sslPortTextField);
        sslPortBox.add(Box.createHorizontalGlue());

        JLabel modeLabel = createLabel("Mode:");
        _modeTextField = createTextField();
        Box modeBox = new Box(BoxLayout.X_AXIS);
        modeBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        modeBox.add(modeLabel);
        modeBox.add(_modeTextField);
        modeBox.add(Box.createHorizontalGlue());

        JLabel totalRequestsLabel = createLabel("Total Requests:");
        _totalRequestsTextField = createTextField();
        Box totalRequestsBox = new Box(BoxLayout.X_AXIS);
        totalRequestsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        totalRequestsBox.add(totalRequestsLabel);
        totalRequestsBox.add(_totalRequestsTextField);
        totalRequestsBox.add(Box.createHorizontalGlue());

        JLabel activeRequestsLabel = createLabel("Active Requests:");
        _activeRequestsTextField = createTextField();
        Box activeRequestsBox = new Box(BoxLayout.X_AXIS);
        activeRequestsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        activeRequestsBox.add(activeRequestsLabel);
        activeRequestsBox.add(_activeRequestsTextField);
        activeRequestsBox.add(Box.createHorizontalGlue());


        JLabel totalDurationLabel = createLabel("Total Duration:");
        _totalDurationRequestsTextField = createTextField();
        Box totalDurationBox = new Box(BoxLayout.X_AXIS);
        totalDurationBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        totalDurationBox.add(totalDurationLabel);
        totalDurationBox.add(_totalDurationRequestsTextField);
        totalDurationBox.add(Box.createHorizontalGlue());


        Box jeeApplicationSummaryBox = new Box(BoxLayout.Y_AXIS);
        Box jeeContainerDetailsBox = new Box(BoxLayout.Y_AXIS);
        Box webStatisticsBox = new Box(BoxLayout.Y_AXIS);
        jeeApplicationSummaryBox.setBorder(BorderFactory.createTitledBorder("JEE Application Summary"));
        jeeContainerDetailsBox.setBorder(BorderFactory.createTitledBorder("JEE Container Details"));
        webStatisticsBox.setBorder(BorderFactory.createTitledBorder("Web Requests Statistics"));

        jeeApplicationSummaryBox.add(urlBox);
        jeeApplicationSummaryBox.add(Box.createVerticalStrut(3));
        jeeApplicationSummaryBox.add(contextPathBox);
        jeeApplicationSummaryBox.add(Box.createVerticalStrut(3));

        jeeContainerDetailsBox.add(jeeContainerBox);
        jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
        jeeContainerDetailsBox.add(hostNameBox);
        jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
        jeeContainerDetailsBox.add(portVMBox);
        jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
        jeeContainerDetailsBox.add(sslPortBox);
        jeeContainerDetailsBox.add(Box.createVerticalStrut(3));
        jeeContainerDetailsBox.add(modeBox);
        jeeContainerDetailsBox.add(Box.createVerticalStrut(3));

        webStatisticsBox.add(Box.createVerticalStrut(2));
        webStatisticsBox.add(activeRequestsBox);
        webStatisticsBox.add(Box.createVerticalStrut(3));
        webStatisticsBox.add(totalRequestsBox);
        webStatisticsBox.add(Box.createVerticalStrut(3));
        webStatisticsBox.add(totalDurationBox);
        webStatisticsBox.add(Box.createVerticalStrut(3));

        // Each section gets a fixed preferred and maximum height so the vertical BoxLayout does
        // not stretch it; the chart row, which gets no cap here, takes the leftover height.
        jeeContainerDetailsBox.setPreferredSize(new Dimension(1000, 176));
        jeeContainerDetailsBox.setMaximumSize(new Dimension(2000, 176));
        jeeApplicationSummaryBox.setPreferredSize(new Dimension(1000, 82));
        jeeApplicationSummaryBox.setMaximumSize(new Dimension(2000, 82));
        webStatisticsBox.setPreferredSize(new Dimension(1000, 118));
        webStatisticsBox.setMaximumSize(new Dimension(2000, 118));

        Chart2D requestsThroughputChart = new Chart2D();
        requestsThroughputChart.setBorder(new TitledBorder(new LineBorder(new Color(127, 157, 185), 1, false), " Requests Throughput (requests/second)"));
        requestsThroughputChart.getAxisX().setPaintGrid(true);
        requestsThroughputChart.getAxisY().setPaintGrid(true);
        requestsThroughputChart.setGridColor(Color.LIGHT_GRAY);
        _requestsThroughputTrace = new Trace2DLtd(300, "");
        _requestsThroughputTrace.setColor(Color.RED);
        requestsThroughputChart.addTrace(_requestsThroughputTrace);

        Chart2D averageRequestLatencyChart = new Chart2D();
        averageRequestLatencyChart.setBorder(new TitledBorder(new LineBorder(new Color(127, 157, 185), 1, false), " Average Request Latency (in millis)"));
        averageRequestLatencyChart.getAxisX().setPaintGrid(true);
        averageRequestLatencyChart.getAxisY().setPaintGrid(true);
        averageRequestLatencyChart.setGridColor(Color.LIGHT_GRAY);
        _averageRequestLatencyTrace = new Trace2DLtd(300, "");
        _averageRequestLatencyTrace.setColor(Color.RED);
        averageRequestLatencyChart.addTrace(_averageRequestLatencyTrace);

        // Throughput and latency charts sit side by side with a 3 pixel gap.
        Box graphsBox = new Box(BoxLayout.X_AXIS);
        graphsBox.add(requestsThroughputChart);
        graphsBox.add(Box.createHorizontalStrut(3));
        graphsBox.add(averageRequestLatencyChart);

        add(jeeApplicationSummaryBox);
        add(jeeContainerDetailsBox);
        add(webStatisticsBox);
        add(Box.createVerticalStrut(3));
        add(graphsBox);
        add(Box.createVerticalStrut(3));
    }

    /**
     * Create JTextField.
     *
     * @return JTextField.
     */

    private JTextField createTextField() {
        JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        // Fields are not editable and are painted in the system control colour, so the values read
        // as display only.
        textField.setEditable(false);
        textField.setBackground(SystemColor.control);
        return textField;
    }

    /**
     * Create JLabel.
     *
     * @param text
     * @return JLabel.
     */
    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        return label;
    }

    /**
     * Set JEE Configuration.
     *
     * @param jeeServiceDescriptor JEEPUServiceDescriptor.
     */
    public synchronized void setJEEConfiguration(JEEPUServiceDescriptor jeeServiceDescriptor, PUServiceBean puServiceBean) {
        // Both fields are replaced together under the panel lock, so a poll never pairs a new
        // descriptor with an old bean.
        _curJeeServiceDescriptor = jeeServiceDescriptor;
        _curPUServiceBean = puServiceBean;
        // Polling is turned on before updateView; if the descriptor is null, updateView calls
        // clear, which turns it off again.
        setInvokeRefresh(true);
        updateView();
    }

    public void setInvokeRefresh(boolean refresh) {
        _isRefresh = refresh;
    }

    /**
     * Update View.
     */
    private void updateView() {
        if (_curJeeServiceDescriptor == null) {
            clear();
            return;
        }

        // Live counters are read first, so the first call after a selection also counts as a poll
        // and advances _time.
        updateRuntimeView();

        _hostNameTextField.setText(_curJeeServiceDescriptor.getHost());
        _portTextField.setText("" + _curJeeServiceDescriptor.getPort());
        _sslPortTextField.setText("" + _curJeeServiceDescriptor.getSslPort());
        _jeeContainerTextField.setText(_curJeeServiceDescriptor.getType());
        _contextPathTextField.setText(_curJeeServiceDescriptor.getContextPath());
        _modeTextField.setText(_curJeeServiceDescriptor.getMode());
        // The width is measured on the plain URL rather than the HTML markup around it, plus 5
        // pixels; setting both preferred and maximum size stops the horizontal glue from widening
        // the link area beyond its text.
        FontMetrics fontMetrics = _urlLabel.getFontMetrics(_urlLabel.getFont());
        _urlLabel.setText("<HTML><A HREF=\"" + _curJeeServiceDescriptor.getURL() + "\">" + _curJeeServiceDescriptor.getURL() + "</A></HTML>");
        int stringWidth = fontMetrics.stringWidth(_curJeeServiceDescriptor.getURL());
        _urlLabel.setPreferredSize(new Dimension(stringWidth + 5, 23));
        _urlLabel.setMaximumSize(new Dimension(stringWidth + 5, 23));
    }

    /**
     * Update RunTime View.
     */
    private void updateRuntimeView() {
        try {

            // If _curPUServiceBean is null this throws NullPointerException, which the catch below
            // logs, and _time still advances.
            PUMonitors puMonitors = _curPUServiceBean.getPUMonitors();
            if (puMonitors != null) {
                Object[] monitorsArray = puMonitors.getMonitors();
                // Every WebRequestsServiceMonitors entry in the array is handled in turn, so with
                // several entries the fields and snapshots end up holding the last one's values.
                for (Object monitor : monitorsArray) {
                    if (monitor instanceof WebRequestsServiceMonitors) {
                        WebRequestsServiceMonitors webRequestsServiceMonitors = ((WebRequestsServiceMonitors) monitor);
                        Long totalDuration = webRequestsServiceMonitors.getTotalDuration();
                        Long activeRequests = webRequestsServiceMonitors.getActive();
                        Long totalRequests = webRequestsServiceMonitors.getTotal();
                        _totalDurationRequestsTextField.setText(JSpaceUIUtils.getFullTimeRepresentation(totalDuration, true));
                        _totalRequestsTextField.setText(totalRequests.toString());
                        _activeRequestsTextField.setText(activeRequests.toString());

                        long curTotalRequests = totalRequests;
                        // Treats the gap between polls as exactly TIMEOUT milliseconds and scales
                        // the count delta to per second; e.g. counts 500 then 750 give 1000 * 250
                        // / 1000 = 250 requests/second, with integer division truncating.
                        long requestsThroughput = 1000 * (curTotalRequests - _prevTotalRequests) / (TIMEOUT);
                        long curTotalDuration = totalDuration;

                        // The shift must come after the throughput delta has used the old
                        // _prevTotalRequests and before updateAverageRequestsGraph, which reads
                        // the new pair of snapshots.
                        _prevPrevTotalDuration = _prevTotalDuration;
                        _prevPrevTotalRequests = _prevTotalRequests;
                        _prevTotalDuration = curTotalDuration;
                        _prevTotalRequests = curTotalRequests;

                        // At _time 0 the previous values are still their initial 0, so a delta
                        // would equal the whole cumulative total; those points are skipped.
                        if (_time != 0) {                       //don't update charts on first time (since prev values is 0).
                            updateRequestsThroughputGraph(requestsThroughput);
                            updateAverageRequestsGraph();
                        }

                    }
                }
            }
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.toString(), e);
        } finally {
            // Runs even when reading the monitors fails, so the x axis keeps advancing.
            _time++;
        }
    }

    /**
     * Update Throughput Graph.
     *
     * @param requestsThroughput long.
     */

    private void updateRequestsThroughputGraph(long requestsThroughput) {
        // Adds one point per poll at x = _time.
        _requestsThroughputTrace.addPoint(_time, requestsThroughput);
    }

    /**
     * Update Average Request Duration Graph
     */

    private void updateAverageRequestsGraph() {
        // Derives latency for the last interval as duration delta divided by request delta; e.g.
        // durations 4000 to 4600 and requests 100 to 130 give 600 / 30 = 20 ms. An interval with
        // no new requests plots 0, and requestsDelta is a float so the division keeps fractions.
        float averageRequestsDuration = -1;
        float requestsDelta = _prevTotalRequests - _prevPrevTotalRequests;          // no need of Math.abs() ,due to monotonically increasing variable.
        if (requestsDelta == 0)                          // no requests where made in the current time frame
            averageRequestsDuration = 0;
        long totalDurartionDelta = _prevTotalDuration - _prevPrevTotalDuration;     // no need of Math.abs() ,due to monotonically increasing variable.
        if (requestsDelta != 0)
            averageRequestsDuration = totalDurartionDelta / requestsDelta;
        // A negative quotient, which arises when a counter is lower than its earlier snapshot, is
        // not plotted.
        if (averageRequestsDuration >= 0) {
            _averageRequestLatencyTrace.addPoint(_time, averageRequestsDuration);
        }
    }

    /**
     * Clear all TextFields.
     */
    public synchronized void clear() {
        // Turns polling off first; since the method holds the panel lock, it cannot interleave
        // with a poll in progress. Snapshots, _time and chart traces are left as they are.
        _isRefresh = false;
        _curPUServiceBean = null;
        _curJeeServiceDescriptor = null;
        _jeeContainerTextField.setText("");
        _hostNameTextField.setText("");
        _portTextField.setText("");
        _sslPortTextField.setText("");
        _modeTextField.setText("");
        _contextPathTextField.setText("");
        _urlLabel.setText("");
        _totalDurationRequestsTextField.setText("");
        _totalRequestsTextField.setText("");
        _activeRequestsTextField.setText("");
    }

    /**
     * A Refresh Thread.
     */
    private class RefreshThread extends GSThread {

        public RefreshThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Loops for the life of the process; the lock is held only during the poll and the
            // sleep happens outside it, so setJEEConfiguration and clear wait at most one poll.
            while (true) {
                synchronized (JEEConfigurationPanel.this) {
                    if (_isRefresh)
                        updateRuntimeView();
                }

                try {
                    // An interrupt is logged and the loop continues, so interruption does not stop
                    // the thread.
                    Thread.sleep(TIMEOUT);
                } catch (InterruptedException ie) {
                    if (LOGGER.isErrorEnabled())
                        LOGGER.error(ie.toString(), ie);

                }
            }
        }
    }
}
