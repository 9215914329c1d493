/*
 * Shows the available zones in a table whose model, ZonesSelectionTableModel, receives the shared
 * ZonesActionsMediator. getSelectedZones commits any pending edit and collects the zones of rows
 * marked selected, or returns an empty set while the panel is disabled. setAllSelectionsEnabled
 * switches the panel and the table together and greys their text when off. When switched back on,
 * it restores the colours captured in setTableProperties.
 */
package com.mileren.admin.ui.grid.deploy.zone;

import com.mileren.admin.ui.grid.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ZonesSelectionPanel extends Box
{
    static final long serialVersionUID = 2728874055082984404L;

    private JTable             _zonesSelectionTable        ;
    private ZonesSelectionTableModel _zonesSelectionTableModel   ;
    private final Dimension    buttonSize                  = new Dimension(24, 24);
   
    /**
     * Captured in setTableProperties before any change, so re-enabling can restore the original
     * look.
     */
    private Color defaultTableBackground           ;
    private Color defaultTableHeaderBackground     ;
    private Color defaultTableForeground           ;
    private Color defaultTableHeaderForeground;
    
    private final ZonesActionsMediator _zonesActionsMediator;
    
    /**
     * Empty anonymous component that setAllSelectionsEnabled makes opaque and adds to this box
     * once.
     */
    private final JComponent transparentBlockingPanel = new JComponent() {};
    
    public ZonesSelectionPanel(final ZonesActionsMediator zonesActionsMediator) {
        super(BoxLayout.Y_AXIS);
        _zonesActionsMediator = zonesActionsMediator;
        init();
    }
    
    private void init() {
        _zonesSelectionTableModel = new ZonesSelectionTableModel(_zonesActionsMediator);
        _zonesSelectionTable = new JTable(_zonesSelectionTableModel);

        setTableProperties(_zonesSelectionTable);

        // Zones are loaded only after the table is configured.
        _zonesSelectionTableModel.setZones(getAvailableZones());

        JScrollPane scrollPane = new JScrollPane(_zonesSelectionTable);

        add(scrollPane);
    }
    
    public Set<String> getSelectedZones() {
        if ( !isEnabled()) {
            // Collections.EMPTY_SET cannot be modified, so callers must not add to the result.
            return Collections.EMPTY_SET;
        }
        
        // Commits a pending cell edit first so a value just changed in the table is counted.
        stopCellEditing();
        
        List<ZoneSelection> zonesSelections = _zonesSelectionTableModel.getZonesSelections();
        Set<String> retValue = new HashSet<String>();
        
        for (ZoneSelection zoneSelection : zonesSelections) {
            if(zoneSelection.isSelected()) {
                retValue.add(zoneSelection.getZone());
            }
                
        }
        return retValue;
    }
    
    private boolean stopCellEditing() {
        boolean retValue = true;
        
        TableCellEditor cellEditor = _zonesSelectionTable.getCellEditor();

        if (cellEditor != null) {
            cellEditor.stopCellEditing();
        }
        
        return retValue;
    }
    
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        
        defaultTableBackground        = table.getBackground()      ;
        defaultTableHeaderBackground  = header.getBackground()     ;
        defaultTableForeground        = table.getForeground()      ;
        defaultTableHeaderForeground  = header.getForeground()     ;

        table.setRowHeight(table.getRowHeight() + 3);
        
        TableColumnModel tableColumnModel = table.getColumnModel();
		// The first column is fixed at 45 pixels; the remaining width goes to the other column.
		int columnWidth = 45;
		TableColumn selectColumn = tableColumnModel.getColumn(0);
        tableColumnModel.getColumn(1);
        selectColumn.setPreferredWidth(columnWidth);
        selectColumn.setMaxWidth(columnWidth);
        
        // Keeps the configured column widths if the model signals a structure change.
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setAutoscrolls(true);
    }

	/**
	 * Same repository lookup as in ZoneInstancesPanel, removing "<No Zone>" from the returned set.
	 */
	private Set<String> getAvailableZones() {
		Set<String> allZones = Repository.getInstance().getAllZones();
		allZones.remove("<No Zone>");
		return allZones;
	}

	public void setAllSelectionsEnabled(boolean enabled) {
	   setEnabled(enabled);
	   _zonesSelectionTable.setEnabled(enabled);
       transparentBlockingPanel.setOpaque(true);
       // The parent check means repeated toggling adds the blocking component only once.
       if (transparentBlockingPanel.getParent() != this) {
           add( transparentBlockingPanel );
       }
       // Any row highlight is cleared in both modes.
       _zonesSelectionTable.clearSelection();
	   // When enabled, the table and header take back the colours saved at setup; when disabled,
	   // both use light grey.
	   if (enabled) {
	       _zonesSelectionTable.setForeground(defaultTableForeground);
	       _zonesSelectionTable.getTableHeader().setForeground(defaultTableHeaderForeground);
	   }
	   else {
	       _zonesSelectionTable.setForeground(SystemColor.lightGray);
	       _zonesSelectionTable.getTableHeader().setForeground(SystemColor.lightGray);
	   }
	}


}
