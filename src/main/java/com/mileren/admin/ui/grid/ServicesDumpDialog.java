/*
 * Builds a dialog where the user picks a zip path, an optional cause and the dump types, then
 * collects one dump from each wrapped provider into a single zip file. Clicking Generate runs
 * isDataValid and then processRetrievingDump, which starts a background thread. That thread asks
 * every provider to generate its dump in parallel and waits for all of them. It then drops LUS
 * results whose process also had a GSM provider fail authentication, and queues one DownloadThread
 * per remaining result on a single-thread executor. Those tasks write in order into one shared zip
 * stream, and the last task closes it. The progress bar has two phases: it first counts finished
 * generations, then counts downloaded kilobytes reported through onDownload.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.dump.InternalDumpDownloadListener;
import com.mileren.internal.dump.InternalDumpProvider;
import com.mileren.internal.dump.InternalDumpResult;
import com.mileren.security.AuthenticationException;
import com.mileren.security.authorities.MonitorAuthority.MonitorPrivilege;
import com.mileren.security.service.SecuredService;
import com.mileren.start.SystemLocations;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jini.core.lookup.ServiceID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the listener for its own Generate and Close buttons, and as the download listener that
 * InternalDumpResult.download calls back through onDownload.
 */
public class ServicesDumpDialog extends EscapeDialog implements
        ActionListener, InternalDumpDownloadListener {
    static final long serialVersionUID = 1057637180392268631L;

    private JButton _executeButton;

    private JButton _closeButton;

    /**
     * Static, so every instance of this dialog shares it; it is created lazily on the first browse
     * click and reused afterwards, and it keeps the directory the user last browsed to.
     */
    private static JFileChooser _fileChooser;

    /**
     * Read twice: on the event thread during validation and again inside the background thread,
     * where ".zip" is appended if missing.
     */
    protected JTextField _zipFilePathTextField = new JTextField();

    protected JTextField _causeTextField = new JTextField();

    /**
     * Shared height for labels, buttons and text fields; the text field size adds one pixel to it.
     */
    private final int _componentHeight = 22;

    private JCheckBox _threadsDumpCheckBox;

    private JCheckBox _networkDumpCheckBox;

    private JCheckBox _heapDumpCheckBox;

    private JCheckBox _logsDumpCheckBox;

    /**
     * Stays null unless a machine services dump was selected, so each use of it is guarded by a
     * null check.
     */
    private JCheckBox _onlyLiveServicesLogsDumpCheckBox;

    private JCheckBox _pusDumpCheckBox;

    private JProgressBar _progressBar = new JProgressBar();

    private JLabel _explLabel = new JLabel();

    /**
     * Holds the service being downloaded so that setProgressBarFileName can name it in every
     * file-level progress message.
     */
    private String _curServiceName = "";

    /**
     * Sum in kilobytes of the download sizes of successful generations; it becomes the bar maximum
     * for the download phase, and the last download sets the bar to it.
     */
    private AtomicInteger _fileSize;

    /**
     * Number of generation tasks that have finished successfully; the value after each increment
     * becomes the bar position during generation.
     */
    private AtomicInteger _generateGlobalCounter;

    /**
     * Shown both when no providers were passed in and when every generation failed or was filtered
     * out.
     */
    private static final String SERVICES_ARE_NOT_AVAILABLE_MESSAGE = "Dump cannot be generated because the required services are not available.";

    /**
     * Running kilobyte total fed by onDownload; resetProgressBar sets it back to zero at the start
     * of each run.
     */
    private int _currentDownloadProgressValue = 0;

    /**
     * Providers given to the constructor; their order sets the order in which generation tasks are
     * submitted.
     */
    private DumpProviderWrapper[] _dumpProviderWrappers;

    private final Dimension _labelSize = new Dimension(160, _componentHeight);

    private final Dimension _buttonSize = new Dimension(90, _componentHeight);

    private final Dimension _textFieldSize = new Dimension(500,
            _componentHeight + 1);

    /**
     * Accepts only ASCII letters and digits, of any length including zero; isDataValid checks it
     * only when the cause is not empty.
     */
    private static final Pattern causePattern = Pattern
            .compile("[0-9A-Za-z]*");

    /**
     * A single thread runs the downloads one after another in submission order, so they can share
     * one zip stream and the last submitted task can close it after all the others have finished.
     * The executor lives as long as the dialog and is reused by each run.
     */
    private ExecutorService _executorService = Executors
            .newSingleThreadExecutor();

    /**
     * When true, the options box gets the nested only-live-services checkbox, and getDumpOptions
     * may add the all-agents logs option.
     */
    private boolean _isMachineServicesDumpSelected;

    private static final Logger LOGGER = LoggerFactory
            .getLogger("com.mileren.admin.ui");

    /**
     * Stays hidden until the first Generate click, which makes it visible and keeps it visible
     * afterwards.
     */
    private Component _progressBarBox;

    public ServicesDumpDialog(JFrame parentFrame,
            boolean isMachineServicesDumpSelected,
            DumpProviderWrapper... dumpProviderWrappers) {
        super(parentFrame, false);
        // With one provider the title uses its description, for example "Generate X service Dump";
        // with any other count, including zero, a generic title is used.
        if (dumpProviderWrappers.length == 1)
            setTitle("Generate " + dumpProviderWrappers[0].getDescr()
                    + " service Dump");
        else
            setTitle("Generate Services Dump");

        _isMachineServicesDumpSelected = isMachineServicesDumpSelected;
        _dumpProviderWrappers = dumpProviderWrappers;
        // init sets the dialog size, so it has to run before setLocationRelativeTo; otherwise the
        // centering would be computed from an unsized window.
        init();
        setLocationRelativeTo(parentFrame);
    }

    /**
     * Places the option boxes in the centre, the buttons at the bottom and, when some secured
     * provider lacks a permission, a warning label at the top. The window is taller when that
     * warning is present.
     */
    private void init() {
        Container contentPane = getContentPane();

        Box buttonsBox = createButtonsBox();

        Box centralBox = new Box(BoxLayout.Y_AXIS);

        centralBox.add(Box.createVerticalStrut(3));

        centralBox.add(createZipFilePathBox());

        centralBox.add(Box.createVerticalStrut(5));

        centralBox.add(createCauseBox());

        centralBox.add(Box.createVerticalStrut(5));

        centralBox.add(createDumpOptionsBox());

        centralBox.add(Box.createVerticalStrut(15));

        _progressBarBox = createProgressBarBox();

        centralBox.add(_progressBarBox);

        _progressBarBox.setVisible(false);

        centralBox.add(Box.createVerticalStrut(40));

        centralBox.add(new JSeparator());

        // createDumpOptionsBox has already run above, so _pusDumpCheckBox exists and can be
        // disabled here; moving this block earlier would dereference null.
        if (hasSecuredNotAuthenticatedService()) {
            String cbText = "";
            // With one provider, only a missing MONITOR_PU permission turns the processing unit
            // option off and disables it. The warning text is still shown when only the JVM
            // permission is missing.
            if (_dumpProviderWrappers.length == 1) {
                boolean hasMonitorPUPermission = JSpaceUIUtils
                        .hasPermittedPermission(
                                (SecuredService) _dumpProviderWrappers[0]
                                        .getDumpProvider(),
                                _dumpProviderWrappers[0].getServiceId(),
                                MonitorPrivilege.MONITOR_PU, true);
                if (!hasMonitorPUPermission) {
                    _pusDumpCheckBox.setSelected(false);
                    _pusDumpCheckBox.setEnabled(false);
                }
                cbText = "<HTML>You do not have sufficient permissions to generate a processing unit dump for the selected service. ";
            } else {
                cbText = "<HTML>You do not have sufficient permissions to generate the requested service dumps for (some of) the selected service.<BR>";
            }

            // The privilege names are wrapped in escaped angle brackets so the HTML label shows
            // them literally instead of reading them as tags.
            cbText += "This operation requires the <FONT color=\"blue\">&lt;"
                    + MonitorPrivilege.MONITOR_JVM
                    + "&gt;</FONT> / <FONT color=\"blue\">&lt;"
                    + MonitorPrivilege.MONITOR_PU
                    + "&gt;</FONT> permission(s).</HTML>";

            JLabel securityWarningLabel = new JLabel(cbText, IconsRepository
                    .getInstance().getIcon(100), SwingConstants.LEADING);

            securityWarningLabel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(3, 3, 2, 3),
                    BorderFactory.createTitledBorder("")));
            contentPane.add(securityWarningLabel, BorderLayout.NORTH);
        }
        contentPane.add(centralBox, BorderLayout.CENTER);
        contentPane.add(buttonsBox, BorderLayout.SOUTH);

        // The extra 50 pixels (410 versus 360) make room for the warning label in the north slot.
        int width = 650;
        if (hasSecuredNotAuthenticatedService())
            setSize(width, 400 + 10);
        else
            setSize(width, 400 - 40);
    }

    /**
     * Returns true as soon as one secured wrapper lacks either MONITOR_JVM or MONITOR_PU.
     * Unsecured wrappers are skipped, so an empty array or an array with only unsecured wrappers
     * gives false.
     */
    private boolean hasSecuredNotAuthenticatedService() {
        boolean hasSecuredNotAuthenticatedService = false;
        for (DumpProviderWrapper dumpProviderWrapper : _dumpProviderWrappers) {
            if (!dumpProviderWrapper.isSecured())
                continue;

            // Secured wrappers are expected to hold providers that also implement SecuredService;
            // any other provider would make this cast throw ClassCastException.
            SecuredService securedService = (SecuredService) dumpProviderWrapper
                    .getDumpProvider();
            ServiceID serviceId = dumpProviderWrapper.getServiceId();
            boolean hasMonitorJVMPermission = JSpaceUIUtils
                    .hasPermittedPermission(securedService, serviceId,
                            MonitorPrivilege.MONITOR_JVM, true);
            boolean hasMonitorPUPermission = JSpaceUIUtils
                    .hasPermittedPermission(securedService, serviceId,
                            MonitorPrivilege.MONITOR_PU, true);
            if (!hasMonitorJVMPermission || !hasMonitorPUPermission) {
                hasSecuredNotAuthenticatedService = true;
                break;
            }

        }
        return hasSecuredNotAuthenticatedService;
    }

    private Component createProgressBarBox() {
        // This local shadows the _labelSize field and uses a wider size for the progress text.
        Dimension _labelSize = new Dimension(580, 20);
        Dimension _progressBarSize = new Dimension(640, 20);

        _explLabel.setPreferredSize(_labelSize);
        _explLabel.setMaximumSize(_labelSize);
        _explLabel.setMinimumSize(_labelSize);

        _progressBar.setPreferredSize(_progressBarSize);
        _progressBar.setMaximumSize(_progressBarSize);
        _progressBar.setMinimumSize(_progressBarSize);

        Box vertBox = new Box(BoxLayout.Y_AXIS);

        Box labelBox = new Box(BoxLayout.X_AXIS);

        labelBox.add(Box.createHorizontalStrut(3));
        labelBox.add(_explLabel);
        labelBox.add(Box.createHorizontalGlue());

        Box progressBarBox = new Box(BoxLayout.X_AXIS);

        progressBarBox.add(Box.createHorizontalStrut(3));
        progressBarBox.add(_progressBar);
        progressBarBox.add(Box.createHorizontalStrut(3));

        vertBox.add(Box.createHorizontalStrut(2));
        vertBox.add(labelBox);
        vertBox.add(Box.createHorizontalStrut(2));

        vertBox.add(progressBarBox);
        vertBox.add(Box.createHorizontalStrut(2));

        // The minimum is fixed at zero here; each phase of processRetrievingDump sets its own
        // maximum.
        setProgressBarMinVal(0);

        return vertBox;
    }

    /**
     * Builds the dump type checkboxes. Threads, network, logs and processing units start selected,
     * and the heap dump starts unselected.
     */
    private Component createDumpOptionsBox() {
        Box logsDumpBox = new Box(BoxLayout.X_AXIS);
        Box onlyLiveServicesLogsBox = null;

        Box threadsDumpBox = new Box(BoxLayout.X_AXIS);
        Box networkDumpBox = new Box(BoxLayout.X_AXIS);
        Box pusDumpBox = new Box(BoxLayout.X_AXIS);
        Box heapDumpBox = new Box(BoxLayout.X_AXIS);

        _threadsDumpCheckBox = new JCheckBox("JVM Thread Dump", true);
        _networkDumpCheckBox = new JCheckBox("Network Dump", true);
        _logsDumpCheckBox = new JCheckBox("Log Dump", true);
        _pusDumpCheckBox = new JCheckBox("Processing Unit Dump", true);
        _heapDumpCheckBox = new JCheckBox("JVM Heap Dump", false);

        JLabel heapDumpExplanationLabel = new JLabel(
                "(Note that this operation consumes a lot of resources and may take a while to complete)");
        // The heap note is drawn one point smaller than the label's default font, keeping its
        // family and style.
        Font curFont = heapDumpExplanationLabel.getFont();
        heapDumpExplanationLabel.setFont(new Font(curFont.getName(), curFont
                .getStyle(), curFont.getSize() - 1));

        logsDumpBox.add(Box.createHorizontalStrut(3));
        logsDumpBox.add(_logsDumpCheckBox);
        logsDumpBox.add(Box.createHorizontalGlue());

        // The only-live checkbox is indented 25 pixels under the log checkbox and exists only for
        // machine services dumps.
        if (_isMachineServicesDumpSelected) {
            onlyLiveServicesLogsBox = new Box(BoxLayout.X_AXIS);
            _onlyLiveServicesLogsDumpCheckBox = new JCheckBox(
                    "Only Live Services Log Dump", true);
            onlyLiveServicesLogsBox.add(Box.createHorizontalStrut(25));
            onlyLiveServicesLogsBox.add(_onlyLiveServicesLogsDumpCheckBox);
            onlyLiveServicesLogsBox.add(Box.createHorizontalGlue());
        }

        threadsDumpBox.add(Box.createHorizontalStrut(3));
        threadsDumpBox.add(_threadsDumpCheckBox);
        threadsDumpBox.add(Box.createHorizontalGlue());

        networkDumpBox.add(Box.createHorizontalStrut(3));
        networkDumpBox.add(_networkDumpCheckBox);
        networkDumpBox.add(Box.createHorizontalGlue());

        pusDumpBox.add(Box.createHorizontalStrut(3));
        pusDumpBox.add(_pusDumpCheckBox);
        pusDumpBox.add(Box.createHorizontalGlue());

        heapDumpBox.add(Box.createHorizontalStrut(3));
        heapDumpBox.add(_heapDumpCheckBox);
        heapDumpBox.add(Box.createHorizontalStrut(3));
        heapDumpBox.add(heapDumpExplanationLabel);
        heapDumpBox.add(Box.createHorizontalGlue());

        // Keeps the only-live checkbox enabled only while logs are selected; getDumpOptions
        // ignores it while it is disabled.
        _logsDumpCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (_onlyLiveServicesLogsDumpCheckBox != null) {
                    _onlyLiveServicesLogsDumpCheckBox
                            .setEnabled(_logsDumpCheckBox.isSelected());
                }
            }
        });

        Box vertBox = new Box(BoxLayout.Y_AXIS);

        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(threadsDumpBox);

        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(networkDumpBox);

        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(logsDumpBox);

        if (onlyLiveServicesLogsBox != null) {
            vertBox.add(Box.createVerticalStrut(3));
            vertBox.add(onlyLiveServicesLogsBox);
        }

        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(pusDumpBox);

        vertBox.add(Box.createVerticalStrut(3));
        vertBox.add(heapDumpBox);

        vertBox.add(Box.createVerticalStrut(1));

        // An outer empty border of three pixels on each side separates the titled frame from the
        // dialog edges.
        vertBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(0, 3, 0, 3), BorderFactory
                .createTitledBorder("Select Dump Types")));

        return vertBox;
    }

    /**
     * Both buttons report to this dialog's actionPerformed, which tells them apart by the event
     * source.
     */
    private Box createButtonsBox() {
        Box vertBox = new Box(BoxLayout.Y_AXIS);

        Box horizontalBox = new Box(BoxLayout.X_AXIS);
        _executeButton = new JButton("Generate");
        _closeButton = new JButton("Close");

        _executeButton.setMnemonic('G');
        _closeButton.setMnemonic('C');
        _executeButton.setPreferredSize(_buttonSize);
        _closeButton.setPreferredSize(_buttonSize);
        _executeButton.setMinimumSize(_buttonSize);
        _closeButton.setMinimumSize(_buttonSize);
        _executeButton.addActionListener(this);
        _closeButton.addActionListener(this);

        horizontalBox.add(Box.createHorizontalGlue());
        horizontalBox.add(_executeButton);
        horizontalBox.add(Box.createHorizontalStrut(17));
        horizontalBox.add(_closeButton);
        horizontalBox.add(Box.createHorizontalGlue());

        vertBox.add(Box.createVerticalStrut(10));
        vertBox.add(horizontalBox);
        vertBox.add(Box.createVerticalStrut(10));
        return vertBox;
    }

    /**
     * Called by init. The cause typed here is sent to every provider's generateDump and must pass
     * the alphanumeric check in isDataValid.
     */
    protected Box createCauseBox() {
        JLabel explLabel = new JLabel("Cause for dump retrieval:");
        explLabel.setPreferredSize(_labelSize);
        explLabel.setMaximumSize(_labelSize);
        explLabel.setMinimumSize(_labelSize);
        _causeTextField.setPreferredSize(_textFieldSize);
        _causeTextField.setMaximumSize(_textFieldSize);

        Box causeBox = new Box(BoxLayout.X_AXIS);

        causeBox.add(Box.createHorizontalStrut(3));

        causeBox.add(explLabel);
        causeBox.add(Box.createHorizontalStrut(3));
        causeBox.add(_causeTextField);
        causeBox.add(Box.createHorizontalStrut(3));
        return causeBox;
    }

    /**
     * Called by init. The path can be typed directly or filled in by the browse button; validation
     * requires that its parent directory already exists.
     */
    protected Box createZipFilePathBox() {
        JLabel explLabel = new JLabel("Dump zip file location:");
        explLabel.setPreferredSize(_labelSize);
        explLabel.setMaximumSize(_labelSize);
        explLabel.setMinimumSize(_labelSize);
        _zipFilePathTextField.setPreferredSize(_textFieldSize);
        _zipFilePathTextField.setMaximumSize(_textFieldSize);
        JButton browseButton = new JButton("...");
        Dimension browseButtonSize = new Dimension(22, _componentHeight);
        browseButton.setPreferredSize(browseButtonSize);
        browseButton.setMaximumSize(browseButtonSize);
        browseButton.setMinimumSize(browseButtonSize);

        Box zipFileBox = new Box(BoxLayout.X_AXIS);

        zipFileBox.add(Box.createHorizontalStrut(3));

        zipFileBox.add(explLabel);
        zipFileBox.add(Box.createHorizontalStrut(3));
        zipFileBox.add(_zipFilePathTextField);
        zipFileBox.add(Box.createHorizontalStrut(2));
        zipFileBox.add(browseButton);
        zipFileBox.add(Box.createHorizontalStrut(3));

        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The wait cursor covers the possibly slow first creation of the chooser, and the
                // finally block restores the default cursor even if that creation throws.
                if (_fileChooser == null) {
                    try {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // The chooser starts in the home location reported by SystemLocations. The
                        // zip filter only affects which files are listed and does not add an
                        // extension; the ".zip" suffix is added later, at run time.
                        _fileChooser = new JFileChooser(SystemLocations
                                .singleton().home().toString());
                        FileFilterExt zipFilter = new FileFilterExt("zip",
                                "Zip file");
                        _fileChooser.addChoosableFileFilter(zipFilter);
                    } finally {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }

                int state = _fileChooser.showDialog(ServicesDumpDialog.this,
                        "Select");
                File file = _fileChooser.getSelectedFile();
                // sets the text of the File text field
                if (file != null && state == JFileChooser.APPROVE_OPTION) {
                    _zipFilePathTextField.setText(file.getPath());
                    _zipFilePathTextField.setToolTipText(file.getPath());
                }
            }
        });

        return zipFileBox;
    }

    /**
     * With no providers it only shows the unavailable message and returns, leaving Generate
     * enabled. Otherwise it disables Generate and does all remote work on a new thread. Every path
     * that ends the run turns Generate back on, either through the failure handler, the
     * empty-results branch or the last download task.
     */
    private void processRetrievingDump()
    {
        final int dumpProvidersAmount = _dumpProviderWrappers.length;
        if (dumpProvidersAmount == 0) {
            _progressBarBox.setVisible(true);
            setProgressBarText(SERVICES_ARE_NOT_AVAILABLE_MESSAGE);
            return;
        }
        _executeButton.setEnabled(false);
        resetProgressBar();
        _progressBarBox.setVisible(true);
        setProgressBarValue(0);
        setProgressBarText("Generating dump...");

        // Fresh counters for each run, so totals from an earlier run never carry over.
        _generateGlobalCounter = new AtomicInteger(0);
        _fileSize = new AtomicInteger(0);

        // Options are read from the checkboxes now, on the calling thread, and then shared
        // read-only by all generation tasks.
        final String[] dumpOptions = getDumpOptions();

        // Collects only providers whose generation threw AuthenticationException; other exceptions
        // are logged, and those providers end up in neither this list nor the results.
        final List<DumpProviderWrapper> failedDumpsList = new ArrayList<DumpProviderWrapper>();

        Thread processRetrieveDumpThread = new Thread(new Runnable() {
            public void run() {
                String zipFilePath = _zipFilePathTextField.getText();
                // The suffix check ignores case: "C:\dumps\a" becomes "C:\dumps\a.zip", while
                // "A.ZIP" is left unchanged.
                if (!zipFilePath.toLowerCase().endsWith(".zip")) {
                    zipFilePath += ".zip";
                }
                File zipFile = new File(zipFilePath);

                try {
                    // During generation the bar goes from 0 up to the number of providers, one
                    // step per success.
                    setProgressBarMaxVal(dumpProvidersAmount);
                    List<InternalDumpResult> dumpResultsList = new ArrayList<InternalDumpResult>(
                            dumpProvidersAmount);
                    final List<DumpProviderWrapper> dumpProviderWrappersList = new ArrayList<DumpProviderWrapper>(
                            dumpProvidersAmount);
                    final String cause = _causeTextField.getText();

                    // One thread per provider, so all dumps are generated at the same time. The
                    // pool size is never zero because of the early return above.
                    ExecutorService threadPool = Executors
                            .newFixedThreadPool(dumpProvidersAmount);
                    List<Future> futuresList = new ArrayList<Future>(
                            dumpProvidersAmount);

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Begining generating dump ...");

                    for (final DumpProviderWrapper dumpProviderWrapper : _dumpProviderWrappers) {
                        Runnable generateDumpThread = new Runnable() {
                            public void run() {
                                InternalDumpProvider dumpProvider = dumpProviderWrapper
                                        .getDumpProvider();

                                if (LOGGER.isDebugEnabled())
                                    LOGGER.debug("Begining generating dump from "
                                            + dumpProviderWrapper.getHostName()
                                            + " " + dumpProviderWrapper.getDescr()
                                            + "...");

                                try {
                                    InternalDumpResult dumpResult = dumpProvider
                                            .generateDump(cause, null,
                                                    dumpOptions);
                                    if (LOGGER.isDebugEnabled())
                                        LOGGER.debug("After generating dump from "
                                                + dumpProviderWrapper
                                                        .getHostName() + " "
                                                + dumpProviderWrapper.getDescr()
                                                + "...");
                                    // Only successful tasks advance the counter, so failures can
                                    // leave the bar short until it is set to full after all tasks
                                    // finish.
                                    int index = _generateGlobalCounter
                                            .incrementAndGet();
                                    setProgressBarValue(index);
                                    // results and wrappers are matched by index, so add both together
                                    synchronized (dumpResultsList) {
                                        dumpResultsList.add(dumpResult);
                                        dumpProviderWrappersList
                                                .add(dumpProviderWrapper);
                                    }

                                    // add downloaded file size
                                    _fileSize
                                            .addAndGet((int) (dumpResult
                                                    .downloadSize() / 1024));
                                } catch (AuthenticationException ae) {
                                    if (LOGGER.isWarnEnabled())
                                        LOGGER.warn("Authentication fails for "
                                                + dumpProviderWrapper.getDescr() + "\n" + ae.toString(), ae);
                                    synchronized (failedDumpsList) {
                                        failedDumpsList.add(dumpProviderWrapper);
                                    }
                                } catch (Exception re) {
                                    if (LOGGER.isErrorEnabled())
                                        LOGGER.error(re.toString(), re);
                                }
                            }
                        };
                        futuresList.add(threadPool.submit(generateDumpThread));
                    }
                    // Waits for every task before going on. The tasks catch Exception themselves,
                    // so get throws only for errors or interruption, and those land in the outer
                    // catch.
                    for (Future future : futuresList)
                        future.get();
                    threadPool.shutdown();

                    int listSize = dumpProviderWrappersList.size();
                    // Walking backwards means each removal shifts only entries already visited.
                    // For example, with [A, L pid 7, B] and a failed GSM wrapper with pid 7, L is
                    // removed and A and B stay at indices 0 and 1.
                    for (int index = listSize - 1; index >= 0; index--) {
                        DumpProviderWrapper dumpProviderWrapper = dumpProviderWrappersList
                                .get(index);
                        if (dumpProviderWrapper.isLUS()
                                && hasFailedGSM(failedDumpsList, dumpProviderWrapper
                                        .getPid())) {
                            dumpResultsList.remove(index);
                            dumpProviderWrappersList.remove(index);
                        }
                    }
                    listSize = dumpResultsList.size();
                    // When nothing is left, no zip file is created; the bar is shown full with the
                    // unavailable message and Generate is enabled again.
                    if (listSize == 0) {
                        setProgressBarText(SERVICES_ARE_NOT_AVAILABLE_MESSAGE);
                        setProgressBarValue(dumpProvidersAmount);
                        _executeButton.setEnabled(true);
                        return;
                    }
                    setProgressBarText("Dump generation completed successfully");
                    setProgressBarValue(dumpProvidersAmount);
                    // The 1.5 second pause keeps the success message visible before the bar is
                    // reset for the download phase.
                    Thread.sleep(1500);
                    setProgressBarText("");
                    setProgressBarValue(0);
                    // For downloads the bar is measured in kilobytes, matching the units that
                    // onDownload adds.
                    setProgressBarMaxVal(_fileSize.get());

                    // Opening the stream creates or truncates the file. Both streams are handed to
                    // every DownloadThread, and only the last one closes them.
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            zipFile);
                    ZipOutputStream zipOutputStream = new ZipOutputStream(
                            fileOutputStream);

                    for (int index = 0; index < listSize; index++) {
                        final int localIndex = index;
                        final InternalDumpResult dumpResult = dumpResultsList
                                .get(index);
                        final DumpProviderWrapper dumpProviderWrapper = dumpProviderWrappersList
                                .get(localIndex);

                        // The last index is marked as the last provider so its task closes the
                        // shared streams. The single-thread executor runs it after all earlier
                        // tasks.
                        Runnable downloadThread = new DownloadThread(
                                dumpProviderWrapper, zipOutputStream,
                                fileOutputStream, dumpResult,
                                localIndex == listSize - 1);

                        _executorService.submit(downloadThread);
                    }
                } catch (Exception re) {
                    setProgressBarText("Dump generation failed, please refer to the log for more details");
                    _executeButton.setEnabled(true);
                    if (LOGGER.isErrorEnabled())
                        LOGGER.error(re.toString(), re);
                }
            }
        });
        processRetrieveDumpThread.start();
    }

    /**
     * Returns true when some failed wrapper holds a GSM provider with the given pid. Failed
     * wrappers with other provider types are ignored, and an empty list gives false.
     */
    protected boolean hasFailedGSM(
            List<DumpProviderWrapper> failedDumpsList, long pid) {
        boolean found = false;
        for (DumpProviderWrapper providerWrapper : failedDumpsList) {
            if (providerWrapper.getDumpProvider() instanceof GSM) {
                if (providerWrapper.getPid() == pid) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private void setProgressBarMaxVal(int maxVal) {
        _progressBar.setMaximum(maxVal);
    }

    private void setProgressBarMinVal(int minVal) {
        _progressBar.setMinimum(minVal);
    }

    private void setProgressBarText(String text) {
        _explLabel.setText(text);
        // The same text goes into the tooltip so a message clipped by the fixed label width can
        // still be read in full.
        _explLabel.setToolTipText(text);

    }

    private void setProgressBarServiceName(String serviceName) {
        // Stores the name so the later file-level messages from onDownload can include it.
        _curServiceName = serviceName;
        _explLabel.setText("Downloading dump of " + _curServiceName);
    }

    private void setProgressBarFileName(String fileName) {
        _explLabel.setText("Downloading dump " + "from " + _curServiceName
                + ", " + "file: " + fileName);
    }

    private void setProgressBarValue(int curValue) {
        _progressBar.setValue(curValue);
    }

    /**
     * Resets only the download accumulator; the bar's value and maximum are set separately by
     * processRetrievingDump.
     */
    public void resetProgressBar() {
        _currentDownloadProgressValue = 0;
    }

    /**
     * "summary" is always first and the other options follow a fixed order. For example, defaults
     * with logs on and only-live unchecked give summary, thread, network, log, all-agents-logs,
     * processingUnits.
     */
    private String[] getDumpOptions() {
        List<String> dumpOptionsList = new ArrayList<String>(5);
        dumpOptionsList.add("summary");
        if (_threadsDumpCheckBox.isSelected())
            dumpOptionsList.add("thread");
        if (_networkDumpCheckBox.isSelected())
            dumpOptionsList.add("network");
        if (_logsDumpCheckBox.isSelected())
            dumpOptionsList.add("log");
        if (_onlyLiveServicesLogsDumpCheckBox != null &&
                _onlyLiveServicesLogsDumpCheckBox.isEnabled() &&
                !_onlyLiveServicesLogsDumpCheckBox.isSelected() && _isMachineServicesDumpSelected)
            dumpOptionsList.add("all-agents-logs");
        if (_pusDumpCheckBox.isSelected())
            dumpOptionsList.add("processingUnits");
        if (_heapDumpCheckBox.isSelected())
            dumpOptionsList.add("heap");

        String[] dumpOptionsArray = new String[dumpOptionsList.size()];
        dumpOptionsList.toArray(dumpOptionsArray);
        return dumpOptionsArray;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Close only hides the dialog, so the dialog, its executor and the static chooser stay
        // alive.
        if (source.equals(_closeButton)) {
            setVisible(false);
        } else if (source.equals(_executeButton)) {
            if (isDataValid())
                processRetrievingDump();
        }
    }

    /**
     * Shows a message and returns false on the first failed check. A bare name such as "dump.zip"
     * has no parent, so it is rejected and the message shows the name itself. The check uses the
     * path before ".zip" is appended, which leaves the parent directory unchanged.
     */
    private boolean isDataValid() {
        String zipFilePath = _zipFilePathTextField.getText();
        if (zipFilePath.trim().length() == 0) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "Please provide a valid location for dump zip file.",
                            "Genereate dump", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        File zipFile = new File(zipFilePath);
        File parentDir = zipFile.getParentFile();
        boolean parentDirExists = false;
        String parentDirPath = zipFilePath;
        if (parentDir != null) {
            parentDirPath = parentDir.getPath();
            parentDirExists = parentDir.exists();
        }
        if (!parentDirExists) {
            JOptionPane.showMessageDialog(this, "The directory \""
                    + parentDirPath
                    + "\" does not exist.\n"
                    + "Please provide a valid location for dump zip file.",
                    "Genereate dump", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        String cause = _causeTextField.getText();
        if (cause.length() > 0 && !causePattern.matcher(cause).matches()) {
            JOptionPane.showMessageDialog(this,
                    "Dump cause can only contain alpha-numeric characters.",
                    "Genereate dump", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // Every earlier failure has already returned, so this is true whenever it is reached.
        return parentDirExists;
    }

    /**
     * Downloads one provider's result into the shared zip. It runs on _executorService, so
     * instances never write to the stream at the same time.
     */
    class DownloadThread implements Runnable {
        private DumpProviderWrapper _dumpProviderWrapper;

        private ZipOutputStream _zipOutputStream;

        private FileOutputStream _fileOutputStream;

        private InternalDumpResult _dumpResult;

        private boolean _isLastProvider;

        DownloadThread(DumpProviderWrapper dumpProviderWrapper,
                ZipOutputStream zipOutputStream,
                FileOutputStream fileOutputStream,
                InternalDumpResult dumpResult, boolean isLastProvider) {
            _dumpProviderWrapper = dumpProviderWrapper;
            _zipOutputStream = zipOutputStream;
            _fileOutputStream = fileOutputStream;
            _dumpResult = dumpResult;
            _isLastProvider = isLastProvider;
        }

        public void run()
        {
            try {
                // Reads the wrapper's private fields directly, which Java allows because both
                // classes are nested in this dialog.
                String description = _dumpProviderWrapper._descr;
                InternalDumpProvider dumpProvider = _dumpProviderWrapper._dumpProvider;

                setProgressBarServiceName(description);
                // Streams the result's entries into the zip and reports progress through this
                // dialog's onDownload.
                _dumpResult.download(dumpProvider, _zipOutputStream,
                        ServicesDumpDialog.this);
            } catch (Exception re) {
                if (LOGGER.isErrorEnabled())
                    LOGGER.error(re.toString(), re);
            } finally {
                // the last download closes the shared zip stream
                if (_isLastProvider) {
                    try {
                        setProgressBarValue(_fileSize.get());
                        _zipOutputStream.close();
                        _fileOutputStream.close();
                        // Pauses 300 milliseconds after setting the bar to full, before showing
                        // the completion text.
                        Thread.sleep(300);
                        setProgressBarText("Download completed successfully");
                        _executeButton.setEnabled(true);
                    } catch (Exception re) {
                        if (LOGGER.isErrorEnabled())
                            LOGGER.error(re.toString(), re);

                    }
                }
            }
        }
    }

    /**
     * Holds one provider with the metadata the dialog uses. The service ID and secured flag drive
     * the permission checks, the description feeds titles and messages, and the pid and LUS flag
     * drive the filtering after a failed GSM authentication.
     */
    public static class DumpProviderWrapper {
        private InternalDumpProvider _dumpProvider;

        private ServiceID _serviceId;

        private String _descr;

        private String _hostName;

        private boolean _isSecured;

        private long _pid;

        private boolean _isLUS;

        public DumpProviderWrapper(InternalDumpProvider dumpProvider,
                ServiceID serviceId, boolean isSecured, String descr,
                String hostName, long pid, boolean isLUS) {
            _dumpProvider = dumpProvider;
            _serviceId = serviceId;
            _descr = descr;
            _hostName = hostName;
            _isSecured = isSecured;
            _pid = pid;
            _isLUS = isLUS;
        }

        public InternalDumpProvider getDumpProvider() {
            return _dumpProvider;
        }

        public boolean isLUS() {
            return _isLUS;
        }

        public ServiceID getServiceId() {
            return _serviceId;
        }

        public String getDescr() {
            return _descr;
        }

        public String getHostName() {
            return _hostName;
        }

        public boolean isSecured() {
            return _isSecured;
        }

        public long getPid() {
            return _pid;
        }

    }

    /**
     * Adds each chunk's whole kilobytes to the running total; two 3000-byte callbacks add 2 plus
     * 2, giving 4 rather than 5, because each chunk is cut down separately.
     */
    public void onDownload(long downloadedBytes, String name,
            String fileName) {
        _currentDownloadProgressValue += (downloadedBytes / 1024);
        setProgressBarValue(_currentDownloadProgressValue);
        setProgressBarFileName(fileName);
    }
}
