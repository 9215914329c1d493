/*
 * Shows a live table of the classes in a remote space, with instance and template counts for each
 * class and a text filter over class names. setSpace records the space, looks up its admin object
 * and config, and then calls refresh. refresh submits one background fetch of the runtime snapshot
 * and hands the result to updateRuntimeTable on the Swing event thread. updateRuntimeTable
 * reconciles the rows with the snapshot. The inner table model keeps a full list and a filtered
 * list; rows are read from the filtered list, and filterList keeps it in line with the search
 * text. A double-click or the popup Query item opens a query for the selected class through the
 * tree worker.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as an IRefreshable, so the refresh, start, stop and setInvokeRefresh methods are driven
 * from outside this panel.
 */
public class SpaceMonitorClassesPanel
    extends JPanel
    implements IRefreshable
{
    static final long      serialVersionUID = -3728626548240564136L;
    private SpaceRuntimeInfo runtime;
    private Border             border1;
    private BorderLayout       borderLayout1 = new BorderLayout();

    private BorderLayout       borderLayout2 = new BorderLayout();
    protected MainUI _mainUI;
    private IInternalRemoteJSpaceAdmin _spaceAdmin;
    private IJSpace _spaceProxy;
    private static final String DIALOG_RUNTIME_COLUMN = "dialog.runtime.columnname";
    private JPanel tablePanel;
    static int clickCount = 0;
    protected IndicationBox _indicationBox;

    /**
     * Header names are loaded from the resource key. The array length sets the model's column
     * count, so the CI_ indexes and the width settings for columns 1 and 2 need at least three
     * entries.
     */
    private String resColumn[] = JSpaceUIUtils.getResources( DIALOG_RUNTIME_COLUMN );
    protected JTable table;
    protected RuntimeTableModel model;
    protected InstancesInfoBox _infoBox;
    /**
     * Set in setSpace when the space config is persistent and its cache policy string equals
     * String.valueOf(0). While it is true, refresh skips fetching unless MainUI allows runtime
     * retrieval for such spaces.
     */
    private boolean _isPersistentLRUSpace = false;
    private SpaceMonitoringPanel _spaceMonitoringPanel;

    /**
     * Column indexes read by getCellValue and queryRow; updateRuntimeTable uses the literals 1 and
     * 2 for the same two count columns.
     */
    protected final int CI_CLASS_NAME = 0;
    protected final int CI_INSTANCES_COUNT = 1;
    protected final int CI_TEMPLATES_COUNT = 2;

    private ServiceID _spaceID;
    private JPopupMenu rightMenu;
    private JMenuItem queryMenu;
    private IConnectionProvider _connectionProvider;
    
    protected static final Logger _logger =
            LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
    /**
     * Holds the last submitted fetch task. refresh submits a new task only when this is null or
     * done, so refresh calls made while a fetch is still running are dropped instead of queued.
     */
    protected volatile Future<?> refreshThreadTask;

    /**
     * Rows live in the two wrapper lists rather than in the DefaultTableModel data vector;
     * getRowCount, getValueAt and removeRow are overridden to read and change those lists instead.
     */
    class RuntimeTableModel extends DefaultTableModel implements ISearchComponent
    {
        /**
         * runtimeInfoList holds every class from the latest reconciliation, while
         * filteredRuntimeInfoList holds the displayed subset. A row index is a position in the
         * filtered list, so every change to that list has to fire the matching row event.
         */
        protected List<RuntimeInfoWrapper> runtimeInfoList = Collections.synchronizedList( new ArrayList<RuntimeInfoWrapper>() );
        protected List<RuntimeInfoWrapper> filteredRuntimeInfoList = Collections.synchronizedList( new ArrayList<RuntimeInfoWrapper>() );

        public RuntimeTableModel()
        {
            super();
        }

        /**
         * The size is read before clearing so one deletion event covers the old rows 0..size-1;
         * with no rows, no event is fired.
         */
        public void clear()
        {
            int listSize = filteredRuntimeInfoList.size();
            filteredRuntimeInfoList.clear();
            runtimeInfoList.clear();
            if ( listSize > 0 )
            {
                fireTableRowsDeleted( 0, listSize - 1 );
            }
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {

            return false;
        }

        @Override
        public int getColumnCount()
        {
            return resColumn.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return resColumn[ column ];
        }

        @Override
        public Class getColumnClass(int columnIndex)
        {
            Object obj = getValueAt( 0, columnIndex );

            if( obj != null )
                return obj.getClass();
            return null;
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            // getWrapperAt returns null past the end of the list, so a row beyond the filtered
            // list reads as null instead of throwing.
            RuntimeInfoWrapper runtimeInfoWrapper = getWrapperAt(row);
            if ( runtimeInfoWrapper != null )
            {
                return getCellValue( runtimeInfoWrapper, column );
            }
            return null;
        }

        @Override
        public int getRowCount()
        {
            return filteredRuntimeInfoList == null ? 0 : filteredRuntimeInfoList.size();
        }

        /**
         * An unknown column index returns the empty string the method starts with.
         */
        public Object getCellValue (RuntimeInfoWrapper runtimeInfoWrapper , int column)
        {
            Object objectValue = "";

            switch ( column )
            {
                case CI_CLASS_NAME:
                    objectValue = runtimeInfoWrapper.getClassName();
                    break;

                case CI_INSTANCES_COUNT:
                    objectValue = runtimeInfoWrapper.getInstancesCount();
                    break;

                case CI_TEMPLATES_COUNT:
                    objectValue = runtimeInfoWrapper.getTemplatesCount();
                    break;

                default:

                    break;
            }

            return objectValue;
        }

        /**
         * Only the upper bound is checked, so callers must pass a non-negative row.
         */
        public RuntimeInfoWrapper getWrapperAt( int row )
        {
            if ( row < filteredRuntimeInfoList.size() )
            {
                return filteredRuntimeInfoList.get( row );
            }
            return null;
        }

        /**
         * indexOf relies on RuntimeInfoWrapper.equals, which compares class names only, so a
         * different wrapper object with the same name finds the existing row.
         */
        public int getWrapperIndex( RuntimeInfoWrapper runtimeInfoWrapper )
        {
            return filteredRuntimeInfoList.indexOf( runtimeInfoWrapper );
        }

        /**
         * Appends to both lists and fires an insert for the new last row; for example, a filtered
         * size of 3 after the add gives row 2. The wrapper is shown even if it does not match the
         * search text, until filterList runs.
         */
        public void addRuntimeInfoWrapper( RuntimeInfoWrapper runtimeInfoWrapper )
        {
            filteredRuntimeInfoList.add( runtimeInfoWrapper );
            runtimeInfoList.add( runtimeInfoWrapper );
            fireTableRowsInserted( filteredRuntimeInfoList.size() - 1, filteredRuntimeInfoList.size() - 1 );
        }

        /**
         * Removes from the filtered list by position, then from the full list by class-name
         * equality, and fires a deletion for that one row.
         */
        @Override
        public void removeRow(int rowNum)
        {
            RuntimeInfoWrapper removedRuntimeInfoWrapper = filteredRuntimeInfoList.remove( rowNum );
            runtimeInfoList.remove( removedRuntimeInfoWrapper );
            // rows are kept in the wrapper lists, not in the DefaultTableModel data vector
            fireTableRowsDeleted( rowNum, rowNum );
        }

        private String _searchedText = "";

        /**
         * Stores the text first, because filterList reads _searchedText through
         * isDisplayRuntimeClassInfo.
         */
        @Override
        public void search( String searchedText )
        {
            _searchedText = searchedText;
            filterList();
        }

        /**
         * The selected wrapper is remembered before any change because row indexes shift as rows
         * go and come; it is reselected by class name at the end. Removal loops run from the end
         * so that removing a row leaves the indexes still to be visited valid. Added rows go to
         * the end of the filtered list. For example, with search text "ord", a full list of
         * [Order, Person] and both shown, Person at index 1 fails the match and row 1 is deleted;
         * Order is already present and is not added again.
         */
        private void filterList()
        {
            int selRow = table.getSelectedRow();
            RuntimeInfoWrapper selRuntimeInfoWrapper = null;
            if ( selRow >= 0 )
            {
                selRuntimeInfoWrapper = getWrapperAt( selRow );
            }
            // Empty search: first add every full-list entry that is missing, then drop filtered
            // entries no longer in the full list.
            if ( _searchedText.length() == 0 )
            {
                for ( RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList )
                {
                    if ( !filteredRuntimeInfoList.contains( runtimeInfoWrapper ) )
                    {
                        filteredRuntimeInfoList.add( runtimeInfoWrapper );
                        int index = filteredRuntimeInfoList.indexOf( runtimeInfoWrapper );
                        fireTableRowsInserted( index, index );
                    }
                }
                int filteredListSize = filteredRuntimeInfoList.size();
                for ( int index = filteredListSize - 1 ; index >= 0 ; index-- )
                {
                    if ( !runtimeInfoList.contains( filteredRuntimeInfoList.get( index ) ))
                    {
                        filteredRuntimeInfoList.remove( index );
                        fireTableRowsDeleted( index, index );
                    }
                }
            }
            else
            {
                int filteredListSize = filteredRuntimeInfoList.size();
                for ( int index = filteredListSize - 1 ; index >= 0 ; index-- )
                {                    
                    RuntimeInfoWrapper runtimeInfoWrapper = filteredRuntimeInfoList.get( index );
                    if ( !isDisplayRuntimeClassInfo( runtimeInfoWrapper ) || !runtimeInfoList.contains( runtimeInfoWrapper ) )
                    {
                        filteredRuntimeInfoList.remove( runtimeInfoWrapper );
                        fireTableRowsDeleted( index, index );
                    }
                }
                // Iterating a Collections.synchronizedList requires holding its lock by hand;
                // contains and add on the other list lock that list themselves.
                synchronized( runtimeInfoList )
                {
                    for ( RuntimeInfoWrapper runtimeInfoWrapper : runtimeInfoList )
                    {
                        if ( isDisplayRuntimeClassInfo( runtimeInfoWrapper ) && !filteredRuntimeInfoList.contains( runtimeInfoWrapper )  )
                        {
                            filteredRuntimeInfoList.add( runtimeInfoWrapper );
                            int index = filteredRuntimeInfoList.indexOf( runtimeInfoWrapper );
                            fireTableRowsInserted( index, index );
                        }
                    }
                }
            }
            
            if ( selRuntimeInfoWrapper != null )
            {
                selectWrapper( selRuntimeInfoWrapper );
            }
        }

        private boolean isDisplayRuntimeClassInfo( RuntimeInfoWrapper runtimeInfoWrapper )
        {
            // The match is a case-insensitive substring test; empty search text matches every
            // name, since indexOf of an empty string is 0.
            return ( runtimeInfoWrapper.getClassName().toUpperCase().indexOf( _searchedText.toUpperCase() ) >= 0 );
        }

        /**
         * The index is looked up again because positions may have changed. If the wrapper was
         * filtered out, the selection is not restored. Scrolling is queued with invokeLater so it
         * runs after the current model updates.
         */
        private void selectWrapper( RuntimeInfoWrapper selRuntimeInfoWrapper )
        {
           if( selRuntimeInfoWrapper != null )
            {
                final int selIndex = getWrapperIndex( selRuntimeInfoWrapper );
                if ( selIndex >= 0 )
                {
                    table.setRowSelectionInterval( selIndex, selIndex );
                    SwingUtilities.invokeLater(
                          new Runnable()
                          {
                              @Override
                              public void run()
                              {
                                  table.scrollRectToVisible( table.getCellRect( selIndex , -1 , true ) );
                              }
                          });
                }
            }
        }
    }

    /**
     * The search editor is bound to the model, so typing reaches RuntimeTableModel.search. Column
     * widths are set on the columns the JTable constructor built from resColumn. Turning off
     * auto-creation afterwards keeps those columns and widths from being rebuilt from the model.
     */
    public SpaceMonitorClassesPanel( MainUI mainUI, TreeWorker treeWorker, SpaceMonitoringPanel spaceMonitoringPanel )
    {
        _mainUI = mainUI;
        _treeWorker = treeWorker;
        _spaceMonitoringPanel = spaceMonitoringPanel;
        model = new RuntimeTableModel();
        table = new JTable( model );
        tablePanel = new JPanel();
        tablePanel.setLayout( new BorderLayout() );
        border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));

        _searchEditor = new SearchEditor( model );
        Box searchBox = new Box(BoxLayout.X_AXIS);
        searchBox.add( Box.createHorizontalGlue() );
        searchBox.add( _searchEditor );
        //set the tableHeader
        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.addMouseListener( new ColumnSortListener(0) );
        TableColumnModel tableColummModel = table.getColumnModel();
        tableColummModel.getColumn( 1 ).setPreferredWidth(100);
        tableColummModel.getColumn( 1 ).setMaxWidth(110);
        tableColummModel.getColumn( 2 ).setPreferredWidth(105);
        tableColummModel.getColumn( 2 ).setMaxWidth(105);

        tableHeader.setReorderingAllowed( false );

        table.setAutoscrolls(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        // A double-click runs queryRow directly on the event thread. A right-click first selects
        // the row under the pointer and shows the popup only if a row ends up selected, so a click
        // below the last row with nothing selected shows no menu.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent mouseEvent)
            {
                if (mouseEvent.getClickCount() > 1)
                {
                    queryRow();
                }
                else if (SwingUtilities.isRightMouseButton( mouseEvent ) )
                {
                    int rowPoint = table.rowAtPoint( mouseEvent.getPoint() );
                    if ( rowPoint >= 0 )
                    {
                        table.setRowSelectionInterval( rowPoint, rowPoint);
                    }
                    if ( table.getSelectedRow() > -1 )
                    {
                        rightMenu.show(table, mouseEvent.getX(), mouseEvent.getY());
                    }
                }
            }
         });


        this.setLayout( borderLayout2 );
        _infoBox = new InstancesInfoBox("data type");


        Box bottomBox = new Box( BoxLayout.Y_AXIS );
        bottomBox.add(_infoBox);
        // _infoBox is added to bottomBox here and then added to this panel's South area below; a
        // Swing component has a single parent, so the second add moves it out of bottomBox.
        tablePanel.add(new JScrollPane(table), "Center");
        tablePanel.add(bottomBox, "South");

        initPopupMenu();
        this.setLayout(new BorderLayout());
        this.add(tablePanel, "Center" );
        this.add(_infoBox, "South");
        ListSelectionModel rowSelectMod = table.getSelectionModel();

        // The indication box must exist before it goes into the north box; it stays hidden until
        // refresh finds the persistent-LRU case.
        createIndicationBox();
        Box northRefreshBox = new Box( BoxLayout.Y_AXIS );
        northRefreshBox.add( _indicationBox );
        northRefreshBox.add( searchBox );
        northRefreshBox.add( Box.createVerticalStrut( 3 ) );
        _indicationBox.setVisible( false );
        this.add( northRefreshBox, "North" );
    }

    /**
     * The Query menu item runs queryRow on the admin UI thread pool rather than on the event
     * thread.
     */
    private void initPopupMenu()
    {
        rightMenu = new JPopupMenu();
        queryMenu = new JMenuItem("Query");
        rightMenu.add( queryMenu );

        queryMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                AdminUIThreadPool.getThreadPool().submit( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        queryRow();
                    }
                });
            }
        });
    }

    /**
     * Builds the banner that refresh shows in place of the table data when persistent-LRU metrics
     * are turned off.
     */
    protected void createIndicationBox()
    {
         _indicationBox = new IndicationBox( "<HTML>Objects of persistent LRU space are not displayed. It can be changed by selecting <B>View > Display Persistent LRU Space Metrics</B> menu item</HTML>"
                 , 1);
    }

    /**
     * Delegates to the owning monitoring panel; the fetch task calls this when getting the runtime
     * info fails.
     */
    public void stopStatusRuntime()
    {
        _spaceMonitoringPanel.stopStatusRuntime();
    }

    public void clearRuntimeDialog()
    {
        model.clear();
    }

    /**
     * The query text is built from the class name in the selected row; for example, class
     * com.acme.Order gives "select uid,* from com.acme.Order". The Query node for _spaceID is
     * selected before the query panel opens. Any exception, including one raised because setSpace
     * has not yet supplied the connection provider or proxy, is shown in a dialog titled Query.
     */
    private void queryRow()
    {
        try{
            int selRow = table.getSelectedRow();

            if (selRow >= 0 && selRow < table.getRowCount() )
            {
                String querysSTR = "select uid,* from " + model.getValueAt(selRow,CI_CLASS_NAME);
                _treeWorker.getTreeServiceNotificationListener().selectSpaceOperationNode(_spaceID, "Query");
                _treeWorker.getTreeServiceNotificationListener().showSpaceQueryPanel(querysSTR, _connectionProvider.getConnection(), _spaceProxy.getName() );
            }
        }
        catch(Exception e)
        {
            SpaceBrowser.showException("Query", e);
        }

    }

    /**
     * The ID, proxy and connection provider are stored before the admin lookup, so they are set
     * even when the lookup fails. _spaceAdmin and the LRU flag are reset first, so a failed lookup
     * cannot leave the previous space's values behind. On a security or other exception, the error
     * is logged at debug or error level and control still reaches the final clear and refresh.
     */
    public void setSpace(IJSpace space, ServiceID spaceID, IConnectionProvider connectionProvider)
    {
        _spaceID = spaceID;
        _spaceProxy = space;
        _connectionProvider = connectionProvider;
        try
        {
            // With no admin object, _spaceAdmin stays null, the table is emptied and the method
            // returns early.
            _spaceAdmin = null;
            _isPersistentLRUSpace = false;
            IRemoteJSpaceAdmin spaceAdminLocal = Repository.addSpaceAdminObjectToMap(space);
            _spaceAdmin = (IInternalRemoteJSpaceAdmin)spaceAdminLocal;
            if ( spaceAdminLocal == null )
            {
                clearRuntimeDialog();
                refresh();
                return;
            }
            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap( _spaceAdmin );             
            // True only when the space is persistent and its cache policy string equals
            // String.valueOf(0); if reading the config throws, the flag stays false while
            // _spaceAdmin is already set.
            _isPersistentLRUSpace =  spaceConfig.isPersistent() && spaceConfig.getCachePolicy().equals( String.valueOf( 0 ) );
        }
        catch( SpaceSecurityException sse )
        {
            if ( _logger.isDebugEnabled() )
            {
                _logger.debug( sse.toString(), sse );
            }
        }
        catch( Exception e )
        {
            if ( _logger.isErrorEnabled() )
            {
                _logger.error( e.toString(), e );
            }
        }
        clearRuntimeDialog();
        refresh();
    }

    /**
     * Toggled through setInvokeRefresh; while false, refresh only updates the count shown in the
     * info box.
     */
    private boolean _isInvokeRefresh = true;
    private SearchEditor _searchEditor;
    private TreeWorker _treeWorker;

    /**
     * Checks run in order: the persistent-LRU gate, which clears the rows and shows the banner,
     * then the invoke flag, then a missing admin, then the single-task guard. Each early return
     * still updates the info box count so it matches the rows on screen.
     */
    @Override
    public void refresh()
    {
        if ( _isPersistentLRUSpace && !_mainUI.isRetrieveRuntimeForPersistentLRUSpace() )
        {
            clearRuntimeDialog();
            _infoBox.setCount( model.getRowCount() );
            // Display indication box
            _indicationBox.setVisible( true );
            return;
        }
        _indicationBox.setVisible( false );

        if ( !_isInvokeRefresh )
        {
            _infoBox.setCount( model.getRowCount() );
            return ;
        }
        // Copied to a local final so the background task uses the admin from this call even if
        // setSpace later replaces the field.
        final IInternalRemoteJSpaceAdmin spaceAdmin = _spaceAdmin;
        if ( spaceAdmin == null )
        {
            _infoBox.setCount( model.getRowCount() );
            return;
        }
        if ( refreshThreadTask == null || refreshThreadTask.isDone() )
        {
            refreshThreadTask = AdminUIThreadPool.getThreadPool().submit( new Runnable()
            {
                @Override
                public void run ()
                {
                    try
                    {
                        if (_logger.isTraceEnabled() )
                        {
                            _logger.trace("@@@ Refresh Space Classes Table. ");
                            _logger.trace(" ------- in refresh() Calling spaceAdmin.getRuntimeInfo() ------");
                            long time1 = System.currentTimeMillis();
                            _logger.trace("> TIME1:" + time1);
                        }
                        // The fetch runs on a pool thread; the table model is updated on the event
                        // thread.
                        final SpaceRuntimeInfo runtimeInfo = spaceAdmin.getRuntimeInfo();
                        runtime = runtimeInfo;
                        SwingUtilities.invokeLater( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                updateRuntimeTable( runtimeInfo );
                                _infoBox.setCount( model.getRowCount() );
                            }
                        });
                    }
                    catch( UnmarshalException ex )
                    {
                        stopStatusRuntime();
                        SpaceBrowser.showException("getting runtime information", ex);
                    }
                    catch( RemoteException ex )
                    {
                        stopStatusRuntime();
                    }
                    catch( InternalSpaceException ex )
                    {
                        stopStatusRuntime();
                        if (_logger.isTraceEnabled() )
                        {
                            long time5 = System.currentTimeMillis();
                            _logger.trace("> TIME6:" + time5);

                        }
                        _infoBox.setCount( model.getRowCount() );
                    }
                }
            });
        }
    }

    /**
     * Runs on the event thread with a snapshot whose m_ClassNames, m_NumOFEntries and
     * m_NumOFTemplates lists share indexes. The first pass updates or removes visible rows, the
     * second does the same for wrappers hidden by the filter, and the third adds classes neither
     * pass marked. For example, with search "ord", a full list [Order, Person] and a snapshot
     * [Person, Item]: the Order row is removed, Person is marked at index 0, Item at index 1 is
     * added, and filterList then hides Item.
     */
    protected void updateRuntimeTable( SpaceRuntimeInfo runtime )
    {
        if (_logger.isTraceEnabled() )
        {
            long time2 = System.currentTimeMillis();
            _logger.trace("> TIME2:" + time2);
        }

        // An empty snapshot with rows on screen clears both lists in one step, and the passes
        // below then find nothing to do.
        if (runtime.m_NumOFEntries.size() == 0  && model.getRowCount() != 0 )
             clearRuntimeDialog();



        // entries already shown in the table are marked with -1
        int[] existEntryArray = new int[runtime.m_NumOFEntries.size()];

        if (_logger.isTraceEnabled() )
        {
            long time3 = System.currentTimeMillis();
            _logger.trace("> TIME3:" + time3);
        }

        // Set only when rows are removed or added; count changes fire row updates directly and do
        // not need refiltering.
        boolean isTableModelChanged = false;
FORI:
        for( int numRow = 0 ; numRow < model.getRowCount() ; numRow++ )
        {
            RuntimeInfoWrapper runtimeInfoWrapper = model.getWrapperAt( numRow );
            String   className = (String) runtimeInfoWrapper.getClassName();
            int inxObj;
            if (_logger.isDebugEnabled() )
            {
                _logger.debug(">>>> runtime.m_ClassNames=" + runtime.m_ClassNames);
            }

            // A class missing from the snapshot loses its row, and numRow is decremented so the
            // row that moved into this index is checked next; getRowCount is read again on each
            // pass.
            if( (inxObj = runtime.m_ClassNames.indexOf(className) )  == -1 )
            {
                model.removeRow( numRow );
                isTableModelChanged = true;
                numRow--;
                continue FORI;
            }
            // Marks snapshot index inxObj as already shown, so the add pass below skips it. A
            // class hidden by the search filter is handled in a separate pass below.
            existEntryArray[inxObj] = -1;

            // Counts are compared with equals on the boxed values. Each changed column fires its
            // own update, so a row whose two counts both changed is updated twice.
            Object newEntryNum = runtime.m_NumOFEntries.get(inxObj);
            if( !newEntryNum.equals( model.getValueAt(numRow, 1 ) ) )
            {
                runtimeInfoWrapper.setInstancesCount( (Integer)newEntryNum );
                model.fireTableRowsUpdated( numRow, numRow );
            }

            Object templatesNum = runtime.m_NumOFTemplates.get(inxObj);
            if( !templatesNum.equals(model.getValueAt(numRow, 2 ) ) )
            {
                runtimeInfoWrapper.setTemplatesCount( (Integer)templatesNum);
                model.fireTableRowsUpdated( numRow, numRow );
            }
        }

        if (_logger.isTraceEnabled() )
        {
            long time4 = System.currentTimeMillis();
            _logger.trace("> TIME4:" + time4);
        }


        // Only wrappers hidden by the filter are handled here, since visible ones were reconciled
        // above. A hidden class missing from the snapshot is dropped from the full list through
        // the iterator with no row event, because it has no row; otherwise it is marked and its
        // counts are refreshed silently.
        synchronized( model.runtimeInfoList )
        {
            for ( Iterator<RuntimeInfoWrapper> it = model.runtimeInfoList.iterator() ; it.hasNext() ; )
            {
                RuntimeInfoWrapper hiddenWrapper = it.next();
                if ( model.filteredRuntimeInfoList.contains( hiddenWrapper ) )
                    continue;
                int inxHidden = runtime.m_ClassNames.indexOf( hiddenWrapper.getClassName() );
                if ( inxHidden == -1 )
                {
                    it.remove();
                    isTableModelChanged = true;
                    continue;
                }
                existEntryArray[inxHidden] = -1;
                hiddenWrapper.setInstancesCount( (Integer)runtime.m_NumOFEntries.get( inxHidden ) );
                hiddenWrapper.setTemplatesCount( (Integer)runtime.m_NumOFTemplates.get( inxHidden ) );
            }
        }

        //ADD NEW ROW LINES
        for(int c = 0 ; c < existEntryArray.length ; c++)
        {
            // These counts are used only when index c was not marked by either pass above.
            Object newEntryNum = runtime.m_NumOFEntries.get(c);
            Object templateNum = runtime.m_NumOFTemplates.get(c);

            // An unmarked index is a class in the snapshot with no wrapper in either list, so a
            // new wrapper is created and appended.
            if(existEntryArray[c] != -1)
            {
                String className = (String)runtime.m_ClassNames.get(c);
                RuntimeInfoWrapper runtimeInfoWrapper = new RuntimeInfoWrapper( className, (Integer)newEntryNum, (Integer)templateNum );
                model.addRuntimeInfoWrapper( runtimeInfoWrapper );
                isTableModelChanged = true;
            }
        }

        if ( isTableModelChanged )
        {
            // Refiltering hides newly appended classes that do not match the search text and
            // restores the selection by class name.
            model.filterList();
        }
    }
    /**
     * A mutable row holder; inside the model lists its identity is the class name alone, via
     * equals.
     */
    private class RuntimeInfoWrapper
    {
        private String className;
        private Integer instancesCount;
        private Integer templatesCount;

        /**
         * Starts both counts at zero.
         */
        RuntimeInfoWrapper( String className )
        {
            this( className, Integer.valueOf( 0 ), Integer.valueOf( 0 ) );
        }

        RuntimeInfoWrapper( String className, Integer instancesCount, Integer templatesCount )
        {
            this.className = className;
            this.instancesCount = instancesCount;
            this.templatesCount = templatesCount;
        }

        public Integer getInstancesCount()
        {
            return instancesCount;
        }

        public void setInstancesCount(Integer instancesCount)
        {
            this.instancesCount = instancesCount;
        }

        public Integer getTemplatesCount()
        {
            return templatesCount;
        }

        public void setTemplatesCount(Integer templatesCount)
        {
            this.templatesCount = templatesCount;
        }

        public String getClassName()
        {
            return className;
        }

        /**
         * contains, indexOf and remove on the model lists all depend on this method, so two
         * wrappers with the same class name count as the same row.
         */
        @Override
        public boolean equals(Object object)
        {
        	RuntimeInfoWrapper runtimeInfoWrapper = (RuntimeInfoWrapper) object;
            return className.equals( runtimeInfoWrapper.getClassName() );
        }
    }

    /**
     * Reports false whether or not a fetch task is pending in refreshThreadTask.
     */
    @Override
    public boolean isRunning()
    {
        return false;
    }

    /**
     * Only empties the table; rows are filled again by the next refresh.
     */
    @Override
    public void start()
    {
        clearRuntimeDialog();
    }

    /**
     * Read by refresh before it submits a fetch.
     */
    @Override
    public void setInvokeRefresh( boolean invokeRefresh )
    {
        _isInvokeRefresh = invokeRefresh;
    }

    @Override
    public void stop()
    {
    }
}
