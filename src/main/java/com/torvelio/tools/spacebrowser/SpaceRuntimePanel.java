/*
 * Shows the data types held in a remote space as a sortable, searchable table of type name,
 * instance count and template count, with tabs below for the selected type's properties and notify
 * templates. setSpaceAdmin binds the panel to a space proxy and admin, works out permissions and
 * the persistent-LRU flag, clears old state and calls refresh. refresh submits a pool task that
 * fetches a runtime snapshot and merges it into the model through updateRuntimeTable. The model
 * keeps every known type in runtimeInfoList and shows only names matching the search text;
 * filterList reconciles the two. Query, Clear and Delete run on the admin thread pool, enabled
 * only where permitted.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.space.ISearchComponent;
import com.mileren.admin.ui.grid.space.SearchEditor;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.document.SpaceDocument;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.metadata.ITypeDesc;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceRuntimePanel
    extends JPanel
    implements IRefreshable {

    static final long serialVersionUID = -207712679841008049L;
    /**
     * Last snapshot fetched by the refresh task; it is written on a pool thread, not the event
     * thread.
     */
    private SpaceRuntimeInfo runtime;
    private final JPanel runtimePanel = new JPanel();
    private final Border border1;
    private final TitledBorder titledBorder1;
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final BorderLayout borderLayout2 = new BorderLayout();
    private final JSplitPane tableSplitPane;
    protected ClassPropertiesPanel classPropertiesPanel;
    protected TemplatesInfoPanel templatesInfoPanel;
    protected SpaceBrowser m_spaceBrowser;
    protected JFrame _parentFrame;
    private IInternalRemoteJSpaceAdmin spaceAdmin;
    private IJSpace _spaceProxy;
    private IConnectionProvider _connectionProvider;
    private ServiceID _spaceID;
    /**
     * Resource key whose value supplies the table's column names in initColumnNames.
     */
    private static final String DIALOG_RUNTIME_COLUMN = "dialog.runtime.columnname";
    private final JButton queryButton;
    private final JButton deleteButton;
    private final JButton clearButton;
    private final JPanel tablePanel;
    private final Box tableControlPanel;
    static int clickCount = 0;
    protected JTabbedPane classesPropsTab;
    protected IndicationBox _indicationBox;
    private final JPopupMenu rightMenu;
    private final JMenuItem deleteMenu;
    private final JMenuItem clearMenu;
    private final JMenuItem queryMenu;
    protected BasicTable table;
    protected RuntimeTableModel model;
    /**
     * Fixed at construction; the query button and menu item are only enabled when this and the
     * read permission are both true.
     */
    private final boolean isQueryExecutionEnabled;
    protected RefreshPanel refreshPanel;
    /**
     * When false, refresh only updates the instance count box and fetches nothing from the space.
     */
    protected boolean _isInvokeRefresh;
    private final SearchEditor _searchEditor;
    protected InstancesInfoBox _infoBox;
    /**
     * Set in setSpaceAdmin; when true and the browser does not ask for persistent LRU metrics,
     * refresh empties the table and shows the indication box instead.
     */
    private boolean _isPersistentLRUSpace = false;
    /**
     * These indexes are also used as switch case labels in the model, so they must stay final with
     * constant initializers, and they assume the resource column order name, instances, templates.
     */
    protected final int CI_CLASS_NAME = 0; // table column index
    protected final int CI_INSTANCES_COUNT = 1; // table column index
    protected final int CI_TEMPLATES_COUNT = 2; // table column index
    protected static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
    /**
     * Handle of the current refresh task; refresh starts a new one only when this is null or done,
     * so at most one fetch runs at a time.
     */
    protected volatile Future<?> refreshThreadTask;
    /**
     * The three permission flags stay false until updateSecuredOperationsState sets them, and
     * setControlEnabled leaves a control group untouched while its flag is false.
     */
    private boolean _isAlterPermitted;
    private boolean _isTakePermitted;
    private boolean _isReadPermitted;

    /**
     * Keeps two lists: runtimeInfoList holds every type from the last snapshot, while the base
     * class list holds the visible rows, the subset whose name contains the search text. Wrappers
     * compare equal by class name only, so lookups in either list match by name.
     */
    class RuntimeTableModel extends BasicSortableTableModel implements ISearchComponent {
        /**
         * Single calls on this list are synchronized, but iterating it needs the list's own
         * monitor, which filterList and updateRuntimeTable take explicitly.
         */
        protected List<RuntimeInfoWrapper> runtimeInfoList = Collections.synchronizedList(new ArrayList<RuntimeInfoWrapper>());
        private String _searchedText = ""; // search text


        @Override
        public void clear() {
            // The count is read before super.clear so the delete event covers the old rows, e.g. 4
            // rows fire rowsDeleted(0, 3); with 0 rows no event fires, since the range would be
            // (0, -1).
            int listSize = getRowCount();
            super.clear();
            runtimeInfoList.clear();

            if (listSize > 0)
                fireTableRowsDeleted(0, listSize - 1);
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return (false);
        }

        /**
         * Adds to both lists without firing a table event; its only caller, updateRuntimeTable,
         * follows additions with sortAllRows and filterList.
         */
        public void addRuntimeInfoWrapper(RuntimeInfoWrapper runtimeInfoWrapper) {
            runtimeInfoList.add(runtimeInfoWrapper);
            super.addWrapper(runtimeInfoWrapper);
        }

        /**
         * rowNum is a visible row index; the wrapper found there is removed from the visible list
         * first and then, by name, from the full list.
         */
        @Override
        public void removeRow(final int rowNum) {
            //remove element from filterlist
            RuntimeInfoWrapper removedRuntimeInfoWrapper = (RuntimeInfoWrapper) removeWrapperAt(rowNum);
            // remove from original list
            runtimeInfoList.remove(removedRuntimeInfoWrapper);
            // callers run on pool threads: the table hears of the deleted row on the event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTableRowsDeleted(rowNum, rowNum);
                }
            });
        }

        @Override
        public void search(String searchedText) {
            // The new text is kept for isDisplayRuntimeClassInfo and applied at once; an empty
            // string shows every known type.
            _searchedText = searchedText;
            filterList();
        }

        /**
         * Brings the visible rows in line with runtimeInfoList under the current search text,
         * firing one insert or delete event per row, then restores the selection and reloads the
         * lower tabs.
         */
        private void filterList() {
            //get selected element if any
            int selRow = table.getSelectedRow();
            RuntimeInfoWrapper selRuntimeInfoWrapper = null;
            if (selRow >= 0)
                selRuntimeInfoWrapper = (RuntimeInfoWrapper) getWrapperAt(selRow);

            // With no search text every known type is shown: missing ones are added, and rows
            // whose type left runtimeInfoList are dropped.
            if (_searchedText.length() == 0) {
                //add elements not in filterlist
                for (RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList) {
                    if (!containsWrapper(runtimeInfoWrapper)) {
                        addWrapper(runtimeInfoWrapper);
                        //get index and notify
                        int index = getWrapperIndex(runtimeInfoWrapper);
                        fireTableRowsInserted(index, index);
                    }
                }

                // remove elements not in filter list
                int filteredListSize = getRowCount();
                // The loop runs from the last row down so a removal never shifts rows not yet
                // checked, e.g. removing row 3 of 0..4 leaves rows 0..2 where they were.
                for (int index = filteredListSize - 1; index >= 0; index--) {

                    if (!runtimeInfoList.contains(getWrapperAt(index))) {
                        removeWrapperAt(index);
                        // notify
                        fireTableRowsDeleted(index, index);
                    }
                }
            } else {
                // remove not display elements
                int filteredListSize = getRowCount();
                // Same downward walk; a row goes when its name no longer contains the search text
                // or its type is no longer known.
                for (int index = filteredListSize - 1; index >= 0; index--) {
                    RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper) getWrapperAt(index);
                    if (!isDisplayRuntimeClassInfo(runtimeInfoWrapper) || !runtimeInfoList.contains(runtimeInfoWrapper)) {
                        removeWrapper(runtimeInfoWrapper);
                        //notify
                        fireTableRowsDeleted(index, index);
                    }
                }

                // The monitor is held so updateRuntimeTable cannot add or remove entries while
                // this loop walks the list.
                synchronized (runtimeInfoList) {
                    // add display elements not in filter list
                    for (RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList) {
                        if (isDisplayRuntimeClassInfo(runtimeInfoWrapper) && !containsWrapper(runtimeInfoWrapper)) {
                            addWrapper(runtimeInfoWrapper);
                            //get index and notify
                            int index = getWrapperIndex(runtimeInfoWrapper);
                            fireTableRowsInserted(index, index);
                        }
                    }
                }
            }
            // Runs after all row changes so the restored index is the final one.
            if (selRuntimeInfoWrapper != null)
                selectWrapper(selRuntimeInfoWrapper);

            // Keeps the property and template tabs in step with whatever row is selected now, or
            // clears them when none is.
            refreshClassesAndTemplatesTables();
        }

        private boolean isDisplayRuntimeClassInfo(RuntimeInfoWrapper runtimeInfoWrapper) {
            // Case-insensitive substring match, e.g. text "ord" matches "com.x.Order" because
            // "COM.X.ORDER" contains "ORD"; empty text matches every name since indexOf("") is 0.
            return runtimeInfoWrapper.getClassName().toUpperCase().indexOf(_searchedText.toUpperCase()) >= 0;
        }

        private void selectWrapper(RuntimeInfoWrapper selRuntimeInfoWrapper) {
            // select previously selected row
            if (selRuntimeInfoWrapper != null) {
                // The index is -1 when the previously selected type was filtered out, and then no
                // row is selected.
                final int selIndex = getWrapperIndex(selRuntimeInfoWrapper);
                if (selIndex >= 0) {
                    table.setRowSelectionInterval(selIndex, selIndex);
                    //scroll to selected row later, after the table has been updated.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.scrollRectToVisible(table.getCellRect(selIndex, -1, true));
                        }
                    });
                }
            }
        }

        /**
         * Names compare ignoring case; counts compare numerically, with the ascending flag
         * swapping the operands, e.g. counts 3 and 7 give -1 ascending and 1 descending. Any other
         * column returns 0 and leaves the order alone.
         */
        @Override
        protected int compareWrappers(BasicWrapper wrapper1, BasicWrapper wrapper2, int colIndex, boolean ascending) {
            RuntimeInfoWrapper runtimeWrapper1 = (RuntimeInfoWrapper) wrapper1;
            RuntimeInfoWrapper runtimeWrapper2 = (RuntimeInfoWrapper) wrapper2;
            switch (colIndex) {
                case CI_CLASS_NAME: //name
                    String className1 = runtimeWrapper1.getClassName();
                    String className2 = runtimeWrapper2.getClassName();
                    if (ascending)
                        return className1.compareToIgnoreCase(className2);
                    else
                        return className2.compareToIgnoreCase(className1);

                case CI_INSTANCES_COUNT: //entries
                    int instancesCount1 = runtimeWrapper1.getInstancesCount();
                    int instancesCount2 = runtimeWrapper2.getInstancesCount();
                    if (ascending)
                        return (instancesCount1 < instancesCount2 ? -1 : (instancesCount1 == instancesCount2 ? 0 : 1));
                    else
                        return (instancesCount2 < instancesCount1 ? -1 : (instancesCount2 == instancesCount1 ? 0 : 1));

                case CI_TEMPLATES_COUNT: //templates
                    int templatesCount1 = runtimeWrapper1.getTemplatesCount();
                    int templatesCount2 = runtimeWrapper2.getTemplatesCount();
                    if (ascending)
                        return (templatesCount1 < templatesCount2 ? -1 : (templatesCount1 == templatesCount2 ? 0 : 1));
                    else
                        return (templatesCount2 < templatesCount1 ? -1 : (templatesCount2 == templatesCount1 ? 0 : 1));

                default:
                    return 0;
            }
        }

        /**
         * Counts are returned as Integer objects, which updateRuntimeTable compares with equals
         * against the fetched values to detect changes.
         */
        @Override
        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            RuntimeInfoWrapper runtimeInforWrapper = (RuntimeInfoWrapper) basicWrapper;
            switch (column) {
                case CI_CLASS_NAME:  // name
                    return runtimeInforWrapper.getClassName();

                case CI_INSTANCES_COUNT:  // entries
                    return runtimeInforWrapper.getInstancesCount();

                case CI_TEMPLATES_COUNT:  // templates
                    return runtimeInforWrapper.getTemplatesCount();

                // Columns outside the three known indexes show an empty cell.
                default: return "";
            }
        }

        @Override
        protected void initColumnNames() {
            // Column names come from the resource bundle under the dialog key rather than from
            // literals.
            columnNames = JSpaceUIUtils.getResources(DIALOG_RUNTIME_COLUMN);
        }
    }


    /**
     * Constructs the space runtime panel.
     */
    public SpaceRuntimePanel(JFrame parentFrame,
                             SpaceBrowser spaceBrowser,
                             boolean isQueryExecutionEnabled) {
        // Everything below builds the UI once; no space is bound until setSpaceAdmin is called.
        this.isQueryExecutionEnabled = isQueryExecutionEnabled;
        rightMenu = new JPopupMenu();
        deleteMenu = new JMenuItem("Delete");
        clearMenu = new JMenuItem("Clear");
        queryMenu = new JMenuItem("Query");
        rightMenu.add(clearMenu);
        rightMenu.add(deleteMenu);
        rightMenu.add(queryMenu);
        m_spaceBrowser = spaceBrowser;

        _parentFrame = parentFrame;
        // The model must exist before the table, the search editor and the selection listener,
        // which all refer to it.
        model = new RuntimeTableModel();
        table = new BasicTable(model);
        tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        queryButton = new JButton("Query");
        deleteButton = new JButton("Delete");
        clearButton = new JButton("Clear");

        setControlEnabled(false);
        refreshPanel = new RefreshPanel(this, false);
        // Query is disabled outright when query execution is off, whatever the permissions later
        // say.
        queryMenu.setEnabled(isQueryExecutionEnabled);
        queryButton.setEnabled(isQueryExecutionEnabled);
        border1 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));

        // The editor receives the model as its search target, so typed text reaches search and
        // filterList.
        _searchEditor = new SearchEditor(model);

        JTableHeader tableHeader = table.getTableHeader();
        //set the width of a specific column.
        TableColumnModel tableColummModel = table.getColumnModel();

        // Both count columns are capped at 140 and 135 pixels, so with AUTO_RESIZE_NEXT_COLUMN the
        // name column takes the remaining width.
        tableColummModel.getColumn(this.CI_INSTANCES_COUNT).setPreferredWidth(140);
        tableColummModel.getColumn(this.CI_INSTANCES_COUNT).setMaxWidth(140);
        tableColummModel.getColumn(this.CI_TEMPLATES_COUNT).setPreferredWidth(135);
        tableColummModel.getColumn(this.CI_TEMPLATES_COUNT).setMaxWidth(135);
        tableHeader.setReorderingAllowed(false);
        table.setAutoscrolls(true);
        // Single selection lets every action use getSelectedRow as the one type to act on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Turning off auto-creation keeps Swing from rebuilding the columns, and losing the widths
        // set above, when the model reports structure changes.
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        setBorder(null);

        titledBorder1 = new TitledBorder(border1, "Data Types List");

        setLayout(borderLayout2);
        runtimePanel.setLayout(borderLayout1);
        runtimePanel.setBorder(titledBorder1);
        add(runtimePanel, BorderLayout.CENTER);

        //MAIN
        classPropertiesPanel = new ClassPropertiesPanel(_parentFrame, this);
        //TEMPLATES
        templatesInfoPanel = new TemplatesInfoPanel(_parentFrame);

        classPropertiesPanel.setPreferredSize(new Dimension(600, 300));

        tableControlPanel = new Box(BoxLayout.X_AXIS);
        queryButton.addActionListener(new QueryActionListener());
        deleteButton.addActionListener(new DeleteClassActionListener());
        clearButton.addActionListener(new ClearClassActionListener());

        queryMenu.addActionListener(new QueryActionListener());
        deleteMenu.addActionListener(new DeleteClassActionListener());
        clearMenu.addActionListener(new ClearClassActionListener());

        // A right click first selects the row under the pointer so the popup's Query, Clear and
        // Delete act on that row; the menu only shows when a row is selected.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (SwingUtilities.isRightMouseButton(evt)) {
                    // selects the row the mouse is on
                    int rowPoint = table.rowAtPoint(evt.getPoint());
                    table.setRowSelectionInterval(rowPoint, rowPoint);

                    if (table.getSelectedRow() > -1)
                        rightMenu.show(table, evt.getX(), evt.getY());
                }
            }
        });


        // Query needs the browser to open the query panel, so without one the button is never
        // added.
        if (m_spaceBrowser != null)
            tableControlPanel.add(queryButton);

        tableControlPanel.add(Box.createHorizontalStrut(7));
        tableControlPanel.add(clearButton);
        tableControlPanel.add(deleteButton);
        tableControlPanel.add(Box.createHorizontalGlue());

        tableControlPanel.setBorder(null);

        _infoBox = new InstancesInfoBox("data type");
        Box bottomBox = new Box(BoxLayout.X_AXIS);
        bottomBox.add(_infoBox);
        bottomBox.add(tableControlPanel);
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        // "South" is the string value of BorderLayout.SOUTH.
        tablePanel.add(bottomBox, "South");

        classesPropsTab = new JTabbedPane();
        classesPropsTab.addTab("Data Types Info", classPropertiesPanel);
        classesPropsTab.addTab("Notify Templates Info", templatesInfoPanel);

        tableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, classesPropsTab);

        // Templates are only fetched while their tab is showing, so switching to that tab loads
        // them for the selected row.
        classesPropsTab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if(classesPropsTab.getSelectedComponent().equals(templatesInfoPanel)) {
                    //get selected row
                    int selRow = table.getSelectedRow();
                    if (selRow >= 0)
                        refreshPropertiesTabPanel(selRow);
                }
            }
        });


        tableSplitPane.setOneTouchExpandable(true);
        // The table gets the top 170 pixels and the tabs the rest; one-touch arrows allow
        // collapsing either side.
        tableSplitPane.setDividerLocation(170);

        // create a listener for row selection changes on the table
        ListSelectionModel tableRowSM = table.getSelectionModel();
        setPreferredSize(new Dimension(600, 600));

        tableRowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e){
                // Ignore extra messages.
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // Adjusting events come while the selection is still moving; skipping them means
                // only the final row triggers remote calls.
                if (e.getValueIsAdjusting())
                    return;

                if (!lsm.isSelectionEmpty()) {
                    // Controls are enabled only when a browser exists, and setControlEnabled
                    // further limits this to permitted groups.
                    setControlEnabled((m_spaceBrowser != null));
                    // Find out which indexs are selected.
                    int selectedRow = lsm.getMinSelectionIndex();
                    refreshPropertiesTabPanel(selectedRow);
                }
            }
        });

        // Protected so a subclass can supply its own box; it must run before the north box adds
        // _indicationBox.
        createIndicationBox();
        Box searchBox = new Box(BoxLayout.X_AXIS);
        searchBox.add(Box.createHorizontalGlue());
        searchBox.add(_searchEditor);

        Box northRefreshBox = new Box(BoxLayout.X_AXIS);
        northRefreshBox.add(refreshPanel);
        northRefreshBox.add(Box.createVerticalStrut(1));
        northRefreshBox.add(_indicationBox);
        northRefreshBox.add(searchBox);
        northRefreshBox.add(Box.createVerticalStrut(5));

        runtimePanel.add(northRefreshBox, BorderLayout.NORTH);
        runtimePanel.add(tableSplitPane, BorderLayout.CENTER);
    }

    protected void createIndicationBox() {
        _indicationBox = new IndicationBox("<HTML>Objects of persistent LRU space are not displayed." +
                " It can be changed by selecting <B>View > Display Persistent LRU Space Metrics</B> menu item</HTML>",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Reads the type name from column 0 of the visible row and fetches its descriptor; a
     * RemoteException is logged and a null descriptor passed on. Templates are fetched only while
     * their tab is selected, while the properties panel is updated every time.
     */
    protected void refreshPropertiesTabPanel(int selectedRow) {
        String selectedClassName = (String) model.getValueAt(selectedRow, 0);
        ITypeDesc basicTypeInfo = null;
        try {
            basicTypeInfo = spaceAdmin.getClassDescriptor(selectedClassName);
        } catch (RemoteException exc) {
            _logger.error(exc.toString(), exc);
        }
        //set templates info panel
        if(classesPropsTab.getSelectedComponent().equals(templatesInfoPanel)){
            try {
                List<TemplateInfo> templatesInfoList = spaceAdmin.getTemplatesInfo(selectedClassName);
                templatesInfoPanel.displayTemplates(selectedClassName, basicTypeInfo, templatesInfoList);
            } catch (RemoteException exc) {
                _logger.error(exc.toString(), exc);
            }
        }

        classPropertiesPanel.setBasicTypeInfo(selectedClassName, (ISpaceProxy) _spaceProxy, spaceAdmin, basicTypeInfo);
    }

    /**
     * Builds a query string such as "select uid,* from com.x.Order", switches the browser to the
     * space's Query node and opens the query panel with a fresh connection; any failure is shown
     * in a dialog. It runs on a pool thread.
     */
    protected void queryRow() {
        try {
            int selRow = table.getSelectedRow();
            String querysSTR = "select uid,* from " + model.getValueAt(selRow, 0);
            m_spaceBrowser.selectSpaceOperationNode(_spaceID, "Query");
            m_spaceBrowser.showQueryPanel(querysSTR,
                    _connectionProvider.getConnection(),
                    m_spaceBrowser.getSelectedSpaceNode().toString());

        } catch (Exception e) {
            SpaceBrowser.showException("Query", e);
        }
    }


    /**
     * Asks for confirmation in a warning dialog and drops the type only on Yes; No or closing the
     * dialog does nothing, and any failure is shown in a dialog.
     */
    protected void deleteRow() {

        try {
            String clazz = model.getValueAt(table.getSelectedRow(), 0).toString();
            String question =
                    "<HTML><B>Are you sure you want to delete <FONT color=\"blue\">" + clazz +
                            "</FONT><BR>definition and all its instances from space <FONT color=\"green\">" + _spaceProxy.getName() +
                            "</FONT>?</B><BR>" +
                            "<FONT color=\"red\">" +
                            "Notice deleting a class definition will not trigger any notification and therefore<BR>" +
                            "any connected LocalView and LocalCache might get into inconsistent state.<BR>" +
                            "Consider using Clear instead.</FONT></HTML>";

            int pressed = JOptionPane.showConfirmDialog(_parentFrame, question, "Delete Class",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (pressed == JOptionPane.YES_OPTION)
                deleteEntriesFromSpace(_spaceProxy, clazz);
        } catch (Exception e) {
            SpaceBrowser.showException("Deleting class", e);
        }
    }

    /**
     * The remote drop comes first, so a failure leaves the table unchanged; the selected row is
     * read again afterwards and removed only if still a valid index, then the properties panel is
     * cleared and controls disabled.
     */
    private void deleteEntriesFromSpace(IJSpace space, String clazz)
            throws DropClassException, RemoteException {
        space.dropClass(clazz);
        int selectedRow = table.getSelectedRow();
        if ((selectedRow >= 0) && (selectedRow < table.getRowCount()))
            model.removeRow(selectedRow);
        classPropertiesPanel.clear(false);
        setControlEnabled(false);
    }


    /**
     * Clustered spaces get a three-way choice: the first option clears through the clustered
     * proxy, the second through a single member's non-clustered proxy, and Cancel or closing does
     * nothing. Non-clustered spaces get a plain Yes/No. A refresh follows whatever was chosen
     * unless an exception was thrown.
     */
    protected void clearRow() {

        try {
            String clazz = model.getValueAt(table.getSelectedRow(), 0).toString();
            String spaceName = _spaceProxy.getName();
            if (((ISpaceProxy) _spaceProxy).isClustered()) {
                String clusteredSpaceQuestion = "All " + clazz + " instances will be removed from \"" + spaceName + "\" space.\n" +
                        "Space \"" + spaceName + "\" is clustered." +
                        "Please select operation target:";
                Object[] options = {"All Cluster members", "Space \"" + spaceName + "\"", "Cancel"};
                int returnVal = JOptionPane.showOptionDialog(_parentFrame, clusteredSpaceQuestion,
                        "Clear Class",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        options[1]);
                // showOptionDialog returns the index of the chosen option; YES_OPTION is 0 and
                // NO_OPTION is 1, matching the first two entries of options, while Cancel returns
                // 2 and closing returns -1.
                if (returnVal == JOptionPane.YES_OPTION)
                    clearSpace(_spaceProxy, clazz);
                if (returnVal == JOptionPane.NO_OPTION) {
                    IJSpace space = (IJSpace) _spaceProxy.getDirectProxy().getNonClusteredProxy();
                    //Authentication
                    SecurityServicesRepository.getInstance().authenticateUsingExistngAuthentication(space);
                    clearSpace(space, clazz);
                }
            } else {
                String question = "Are you sure you want to delete all " + clazz + " instances from space \"" + spaceName + "\"?";

                int pressed = JOptionPane.showConfirmDialog(_parentFrame, question, "Clean",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (pressed == JOptionPane.YES_OPTION)
                    clearSpace(_spaceProxy, clazz);
            }
            // Refreshing updates the instance counts after a clear; it also runs when the user
            // cancelled.
            refresh();
        } catch (Exception e) {
            SpaceBrowser.showException("Cleaning class", e);
        }
    }

    protected void clearSpace(IJSpace space, String typeName)
            throws Exception {
        // Clears by type using a SpaceDocument template carrying only the type name; protected so
        // subclasses can change how the clear is done.
        space.clear(new SpaceDocument(typeName), null);
    }


    /**
     * Each control group changes only when its permission flag is true, so groups without
     * permission keep the disabled state set by updateSecuredOperationsState.
     */
    public void setControlEnabled(boolean en) {
        if(isQueryExecutionEnabled && _isReadPermitted) {
            queryButton.setEnabled(en);
            queryMenu.setEnabled(en);
        }
        if (_isAlterPermitted) {
            deleteButton.setEnabled(en);
            deleteMenu.setEnabled(en);
        }
        if (_isTakePermitted) {
            clearButton.setEnabled(en);
            clearMenu.setEnabled(en);
        }
    }

    public void stopStatusRuntime() {
        refreshPanel.stopStatusRuntime();
    }

    /**
     * Empties both the visible rows and the full type list through model.clear.
     */
    public void clearRuntimeDialog() {
        model.clear();
    }

    /**
     * A null admin only resets the LRU flag and returns, leaving the previous proxy fields in
     * place. Otherwise permissions are computed before the config is read, then the table and
     * properties panel are cleared, the refresh start button is re-enabled if stopped, and a
     * refresh is started.
     */
    public void setSpaceAdmin(IJSpace spaceProxy, IRemoteJSpaceAdmin spaceAdmin,
                              ServiceID spaceID, IConnectionProvider connectionProvider) {
        if (spaceAdmin == null) {
            _isPersistentLRUSpace = false;
            return;
        }

        // The admin must implement the internal interface; any other implementation fails here
        // with a ClassCastException.
        this.spaceAdmin = (IInternalRemoteJSpaceAdmin) spaceAdmin;
        _spaceID = spaceID;
        _spaceProxy = spaceProxy;
        _connectionProvider = connectionProvider;
        updateSecuredOperationsState(_spaceProxy, _spaceID);
        try {
            // If reading the config fails the error is only logged and the LRU flag keeps its
            // previous value.
            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
            // cache policy "0" is LRU
            _isPersistentLRUSpace = spaceConfig.isPersistent() &&
                    (spaceConfig.getCachePolicy().equals(String.valueOf(0)));
        } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
                _logger.error(e.toString(), e);

            }
        }

        clearRuntimeDialog();
        classPropertiesPanel.clear(false);
        if (refreshPanel.isStop())
            refreshPanel.setStartButtonEnabled(true);

        refresh();
    }

    public boolean isStop() {
        return refreshPanel.isStop();
    }

    public ImageIcon getStopIcon() {
        return refreshPanel.getStopIcon();
    }

    /**
     * Runs in stages: reload class indexes for a selected row, handle the persistent LRU case,
     * skip fetching when invocation is off, and otherwise start a background fetch unless one is
     * still running.
     */
    public void refresh() {

        if(table.getSelectedRow() >= 0)
            classPropertiesPanel.refreshClassIndexes();

        // LRU Persistent Space Check
        if (_isPersistentLRUSpace && !m_spaceBrowser.isRetrieveRuntimeForPersistentLRUSpace()) {
            clearRuntimeDialog();
            classPropertiesPanel.clear(true);
            _infoBox.setCount(model.getRowCount());
            _indicationBox.setVisible(true);
            return;
        }
        _indicationBox.setVisible(false);

        // No fetch is wanted, but the count box still reflects the current rows.
        if (!_isInvokeRefresh) {
            _infoBox.setCount(model.getRowCount());
            return;
        }

        //if not Alive
        if (refreshThreadTask == null || refreshThreadTask.isDone()) {
            refreshThreadTask = AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    try {
                        if (_logger.isTraceEnabled()) {
                            _logger.trace("@@@ Refresh Space Classes Table. ");
                            _logger.trace(" ------- in refresh() Calling spaceAdmin.getRuntimeInfo() ------");
                            final long time1 = System.currentTimeMillis();
                            _logger.trace("> TIME1:" + time1);
                        }

                        // Both the remote fetch and the merge into the model run on this pool
                        // thread.
                        runtime = spaceAdmin.getRuntimeInfo();
                        updateRuntimeTable(runtime);
                    } catch (UnmarshalException ex) {
                        stopStatusRuntime();
                        if (m_spaceBrowser != null) {
                            m_spaceBrowser.conTree.repaint();
                            SpaceBrowser.showException("getting runtime information", ex);
                        }
                    } catch (RemoteException ex) {
                        stopStatusRuntime();
                        if (m_spaceBrowser != null) {
                            m_spaceBrowser.conTree.repaint();
                            m_spaceBrowser.showStatus("Lost connection with space.");
                        }
                    } catch (InternalSpaceException ex) {
                        stopStatusRuntime();
                        if (m_spaceBrowser != null) {
                            m_spaceBrowser.showStatus("InternalSpaceError: " + ex.getMessage());
                            if (_logger.isDebugEnabled())
                                _logger.debug(ex.toString(), ex);
                        }
                    }

                    if (_logger.isTraceEnabled()) {
                        final long time5 = System.currentTimeMillis();
                        _logger.trace("> TIME6:" + time5);
                    }
                    // The count is updated after success and after each caught failure alike.
                    _infoBox.setCount(model.getRowCount());
                }
            });
        }
    }


    /**
     * m_ClassNames, m_NumOFEntries and m_NumOFTemplates are parallel lists with one index per
     * type. Existing rows are updated or removed, hidden types are matched next, and any type left
     * unmatched is appended, then the model is sorted and filtered.
     */
    protected void updateRuntimeTable(SpaceRuntimeInfo spaceRuntimeInfo) {
        if (_logger.isTraceEnabled()) {
            final long time2 = System.currentTimeMillis();
            _logger.trace("> TIME2:" + time2);
        }

        // An empty snapshot while rows exist means every type is gone, so the whole table and
        // properties panel are cleared.
        if ((spaceRuntimeInfo.m_NumOFEntries.size() == 0) && model.getRowCount() != 0) {
            clearRuntimeDialog();
            classPropertiesPanel.clear(true);
        }

        if (table.getSelectedRow() < 0)
            setControlEnabled(false);

        // Marks which fetched types already exist: 0 means new and -1 means matched, e.g. fetched
        // [A, B, C] with row B gives [0, -1, 0], so A and C are added.
        int[] existEntryArray = new int[spaceRuntimeInfo.m_NumOFEntries.size()];

        if (_logger.isTraceEnabled()) {
            final long time3 = System.currentTimeMillis();
            _logger.trace("> TIME3:" + time3);
        }
        boolean isTableModelChanged = false;
        boolean isRuntimeDataChanged = false;
        // 1. looping through the existed data list and check if the updated list contains the class
        //    1.1 if not exist - remove the row
        //    1.2  if exists, check if the data numbers are the same
        for (int numRow = 0; numRow < model.getRowCount(); numRow++) {
            // check row
            RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper) model.getWrapperAt(numRow);
            String className = runtimeInfoWrapper.getClassName();
            if (_logger.isDebugEnabled())
                _logger.debug(">>>> runtime.m_ClassNames=" + spaceRuntimeInfo.m_ClassNames);

            int inxObj;
            // Names are matched with equals, so the match is case-sensitive and exact.
            if ((inxObj = spaceRuntimeInfo.m_ClassNames.indexOf(className)) != -1) {
                existEntryArray[inxObj] = -1;
                //the same row classes
                Object newEntryNum = spaceRuntimeInfo.m_NumOFEntries.get(inxObj);
                // Integer equality against the cell value; an update event fires only when the
                // count actually changed.
                if (!newEntryNum.equals(model.getValueAt(numRow, CI_INSTANCES_COUNT))) {
                    runtimeInfoWrapper.setInstancesCount((Integer) newEntryNum);
                    isRuntimeDataChanged = true;
                    model.fireTableRowsUpdated(numRow, numRow);
                }

                Object templatesNum = spaceRuntimeInfo.m_NumOFTemplates.get(inxObj);
                if (!templatesNum.equals(model.getValueAt(numRow, CI_TEMPLATES_COUNT))) {
                    runtimeInfoWrapper.setTemplatesCount((Integer)templatesNum);
                    isRuntimeDataChanged = true;
                    model.fireTableRowsUpdated(numRow, numRow);
                }
            } else {

                // Removal goes through the model so the type also leaves the full list; the delete
                // event is posted to the event thread by removeRow.
                model.removeRow(numRow);
                // the next row moved into this index, check it again
                numRow--;
                isTableModelChanged = true;

                // if removing the selected row, clear class properties panel
                if (JSpaceUtilities.isStringEqualsIgnoreCase(classPropertiesPanel.getTypeName(), className))
                    classPropertiesPanel.clear(true);
            }

        }

        if (_logger.isTraceEnabled()) {
            final long time4 = System.currentTimeMillis();
            _logger.trace("> TIME4:" + time4);
        }

        // Classes hidden by the search are not rows: they are matched against the updated list
        // here, so they are neither added again nor kept after they are gone.
        synchronized (model.runtimeInfoList) {
            // Each wrapper already visible was handled by the row loop above, so only wrappers
            // hidden by the search are checked here.
            for (Iterator<RuntimeInfoWrapper> it = model.runtimeInfoList.iterator(); it.hasNext(); ) {
                RuntimeInfoWrapper hiddenWrapper = it.next();
                if (model.containsWrapper(hiddenWrapper))
                    continue;
                int inxHidden = spaceRuntimeInfo.m_ClassNames.indexOf(hiddenWrapper.getClassName());
                if (inxHidden == -1) {
                    it.remove();
                    isTableModelChanged = true;
                    continue;
                }
                // Marking the index keeps the hidden type from being appended again as new below.
                existEntryArray[inxHidden] = -1;
                hiddenWrapper.setInstancesCount((Integer) spaceRuntimeInfo.m_NumOFEntries.get(inxHidden));
                hiddenWrapper.setTemplatesCount((Integer) spaceRuntimeInfo.m_NumOFTemplates.get(inxHidden));
            }
        }

        // 2. looping through the updated list and add the new TYPES to the end of table model
        Object newEntryNum;
        Object templateNum;

        // Every index still 0 is a type not seen before; it becomes a new wrapper in both lists.
        for (int c = 0; c < existEntryArray.length; c++) {
            newEntryNum = spaceRuntimeInfo.m_NumOFEntries.get(c);
            templateNum = spaceRuntimeInfo.m_NumOFTemplates.get(c);

            if (existEntryArray[c] != -1) // should add the class to the end of the table model
            {
                String className = (String) spaceRuntimeInfo.m_ClassNames.get(c);
                RuntimeInfoWrapper runtimeInfoWrapper = new RuntimeInfoWrapper(className, (Integer) newEntryNum, (Integer) templateNum);
                model.addRuntimeInfoWrapper(runtimeInfoWrapper);
                isTableModelChanged = true;
            }
        }

        // Sorting is needed after changes to counts as well as to rows, since the table may be
        // sorted by a count column.
        if (isTableModelChanged || isRuntimeDataChanged)
            model.sortAllRows();

        // When rows came or went, filterList decides which appear under the search text and itself
        // reloads the lower tabs; otherwise the tabs are reloaded directly.
        if (isTableModelChanged)
            model.filterList();

        else
            refreshClassesAndTemplatesTables();
    }

    /**
     * Clears both lower tabs when no row is selected, otherwise reloads them for the selected row.
     */
    private void refreshClassesAndTemplatesTables() {
        //check class and template
        int selectedRow = table.getSelectedRow();
        //if no selection -> clear class properties panel
        if (selectedRow < 0) {
            if (_logger.isTraceEnabled())
                _logger.trace("> TIME5_1:");

            classPropertiesPanel.clear(true);
            templatesInfoPanel.clear();
        }
        else {
            if (_logger.isTraceEnabled())
                _logger.trace("> TIME5_2:");
            refreshPropertiesTabPanel(selectedRow);
        }
    }

    /**
     * Running means the refresh panel is not stopped.
     */
    public boolean isRunning() {
        return !refreshPanel.isStop();
    }

    /**
     * Starting only makes sure the action controls are disabled when no row is selected.
     */
    public void start() {
        if (table.getSelectedRow() < 0)
            setControlEnabled(false);
    }

    /**
     * Nothing to stop here; the refresh panel owns the refresh state.
     */
    public void stop() {
    }


    public void setInvokeRefresh(boolean invokeRefresh) {
        _isInvokeRefresh = invokeRefresh;
    }

    public boolean isInvokeRefresh() {
        return _isInvokeRefresh;
    }

    /**
     * Each listener submits its action to the admin pool, so remote calls and the dialogs they
     * show run off the event thread.
     */
    private class QueryActionListener
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    queryRow();
                }
            });
        }
    }

    private class ClearClassActionListener
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    clearRow();
                }
            });
        }
    }

    private class DeleteClassActionListener
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            AdminUIThreadPool.getThreadPool().submit(new Runnable() {
                public void run() {
                    deleteRow();
                }
            });
        }
    }

    /**
     * Identity is the class name alone; the counts are mutable and updated in place by
     * updateRuntimeTable.
     */
    private class RuntimeInfoWrapper extends BasicWrapper{
        private final String className;
        private Integer instancesCount;
        private Integer templatesCount;

        /**
         * New types start with zero instances and zero templates.
         */
        RuntimeInfoWrapper(String className) {
           this(className, 0, 0);
        }

        RuntimeInfoWrapper(String className, Integer instancesCount, Integer templatesCount) {
            this.className = className;
            this.instancesCount = instancesCount;
            this.templatesCount = templatesCount;
        }

        public Integer getInstancesCount() {
            return instancesCount;
        }

        public void setInstancesCount(Integer instancesCount) {
            this.instancesCount = instancesCount;
        }

        public Integer getTemplatesCount() {
            return templatesCount;
        }

        public void setTemplatesCount(Integer templatesCount) {
            this.templatesCount = templatesCount;
        }

        public String getClassName() {
          return className;
        }

        /**
         * Name-only equality is what lets contains, remove and the visible list lookups treat two
         * wrappers for one type as the same row.
         */
        @Override
        public boolean equals(Object object) {
            RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper)object;
            return className.equals(runtimeInfoWrapper.getClassName());
        }

        /**
         * True only for another wrapper with the same name and both counts equal; any other kind
         * of wrapper gives false.
         */
        @Override
        public boolean compareRuntimeDetails(BasicWrapper wrapper) {
            if(wrapper instanceof RuntimeInfoWrapper){
                RuntimeInfoWrapper runtimeWrapper = (RuntimeInfoWrapper) wrapper;
                return equals(runtimeWrapper) &&
                runtimeWrapper.getInstancesCount().intValue() == instancesCount.intValue() &&
                runtimeWrapper.getTemplatesCount().intValue() == templatesCount.intValue();
            }
            return false;
        }
    }

    /**
     * Checks alter, take and read permissions on the proxy, passing whether the space is secured,
     * and enables each control group to match. A null proxy leaves flags and controls as they
     * were; the proxy must also implement SecuredService.
     */
    protected void updateSecuredOperationsState(IJSpace spaceProxy, ServiceID serviceID){
        if(spaceProxy != null){
            _isAlterPermitted = JSpaceUIUtils.hasPermittedPermission((SecuredService) spaceProxy,
                    serviceID,
                    SpaceAuthority.SpacePrivilege.ALTER,
                    spaceProxy.isSecured());
            _isTakePermitted =  JSpaceUIUtils.hasPermittedPermission((SecuredService) spaceProxy,
                    serviceID,
                    SpaceAuthority.SpacePrivilege.TAKE,
                    spaceProxy.isSecured());
            _isReadPermitted =  JSpaceUIUtils.hasPermittedPermission((SecuredService) spaceProxy,
                    serviceID,
                    SpaceAuthority.SpacePrivilege.READ,
                    spaceProxy.isSecured());
            clearButton.setEnabled(_isTakePermitted);
            clearMenu.setEnabled(_isTakePermitted);
            queryButton.setEnabled(isQueryExecutionEnabled && _isReadPermitted);
            queryMenu.setEnabled(isQueryExecutionEnabled && _isReadPermitted);
            deleteButton.setEnabled(_isAlterPermitted);
            deleteMenu.setEnabled(_isAlterPermitted);

        }
    }
}
