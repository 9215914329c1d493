/*
 * Edits a list of zone/amount rows in a table backed by ZoneInstancesTableModel, with "+" and "-"
 * buttons beneath it. The zone column is edited through a combo box. Its choices follow
 * ZoneSelectionChangedEvents from the shared ZonesActionsMediator, or are replaced wholesale by
 * setDisplayedZones and displayAllZonesForSelection. Before adding, deleting, reading the rows or
 * replacing the choices, stopCellEditing commits any pending cell edit so the model holds the
 * typed value; when it returns false the action is dropped. The add button is enabled only while
 * the combo offers zones, because a new row takes the combo's first entry.
 */
package com.mileren.admin.ui.grid.deploy.zone;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.zone.events.ZoneSelectionChangedEvent;
import com.mileren.admin.ui.grid.deploy.zone.events.ZoneSelectionChangedListener;
import com.torvelio.tools.spacebrowser.WholeNumberField;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ZoneInstancesPanel extends Box 
                                  implements ActionListener , ZoneSelectionChangedListener
{
	static final long serialVersionUID = -212790546316743306L;
   
	private JTable             _zonesInstancesTable        ;
    private ZoneInstancesTableModel _zonesInstancesTableModel   ;
    private JButton            _addZoneButton              ;
    private JButton            _deleteZoneButton           ;
    /**
     * Used as both the preferred and the minimum size of the "+" and "-" buttons so the layout
     * keeps them square.
     */
    private final Dimension    buttonSize                  = new Dimension(24, 24);

    /**
     * Passed to the WholeNumberField that edits the amount column.
     */
    private final static int MAX_INSTANCES_PER_ZONE = 1000;
    /**
     * Single editor component for the zone column; the casts to DefaultComboBoxModel below rely on
     * the array constructor creating that model type.
     */
    private JComboBox _zonesComboBox;
    
    /**
     * The panel registers with the mediator only after init, so the combo box already exists when
     * the first zone event arrives.
     */
    public ZoneInstancesPanel(ZonesActionsMediator zonesActionsMediator) {
        super(BoxLayout.Y_AXIS);
        init();
        
        setBorder(BorderFactory.createTitledBorder("Max. instances(partitions) number"));
        zonesActionsMediator.addZoneSelectionChangeListener(this);
    }

    private void init() {
        _zonesInstancesTableModel = new ZoneInstancesTableModel();
        _zonesInstancesTable = new JTable(_zonesInstancesTableModel);

        setTableProperties(_zonesInstancesTable);

        // Keeps the delete button enabled exactly while at least one row is selected.
        _zonesInstancesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                handleDeleteButtonState();
            }
        });
        // The Delete key goes through the same path as the "-" button, including the pending-edit
        // check.
        _zonesInstancesTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    deleteSelectedRows();
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(_zonesInstancesTable);
        
        _addZoneButton     = createAddRemoveButton("+", "Add zone"           );
        _deleteZoneButton  = createAddRemoveButton("-", "Remove selected zone");

        _addZoneButton.addActionListener(this);
        _deleteZoneButton.addActionListener(this);
        
        // Both buttons start disabled: nothing is selected yet, and the owning panel resets the
        // combo choices before zones can be added.
        _deleteZoneButton.setEnabled(false);
        _addZoneButton.setEnabled(false);

        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(_addZoneButton);
        buttonsBox.add(Box.createHorizontalStrut(5));
        buttonsBox.add(_deleteZoneButton);
        buttonsBox.add(Box.createHorizontalGlue());

        add(scrollPane);
        add(Box.createVerticalStrut(1));
        add(buttonsBox);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(_addZoneButton)) {
            // A false result leaves the current edit open and adds no row.
            if (stopCellEditing()) {
                // a new row starts with the first offered zone and one instance
                String firstZone = (String)_zonesComboBox.getModel().getElementAt(0);
                int defaultMaxInstancesPerZone = 1;
				ZoneInstances zoneInstances = new ZoneInstances(firstZone, defaultMaxInstancesPerZone);
                _zonesInstancesTableModel.addZoneInstances(zoneInstances);
            }
        }
        else if (source.equals(_deleteZoneButton)) {
            deleteSelectedRows();
        } 
    }

    /**
     * A pending amount edit is committed first so the last typed value is included; the list
     * returned is the model's own list, not a copy.
     */
    public List<ZoneInstances> getZoneInstances() {
        stopCellEditing();
        return _zonesInstancesTableModel.getZoneInstances();
    }
    
    /**
     * Removes every selected row, then reselects the row just above the first removed one.
     * Example: with rows 2 and 3 selected out of 5, both are removed and row 1 becomes selected;
     * if row 0 was among them, row 0 stays selected when any rows remain.
     */
    private void deleteSelectedRows() {
        if (!stopCellEditing())
            return;

        int[] selRows = _zonesInstancesTable.getSelectedRows();
        if (selRows.length > 0) {
            _zonesInstancesTableModel.removeZoneInstanceAt(selRows);
            // An empty table has no row to select, so reselection is skipped.
            if (_zonesInstancesTable.getRowCount() > 0) {
            	int minRow = selRows[0];
				int selRow = minRow == 0?minRow:minRow-1;
				_zonesInstancesTable.setRowSelectionInterval(selRow, selRow);
			}
        }
    }
    
    /**
     * Only an edit in the amount column is checked through isZoneInstanceInfoValid. A zone edit,
     * or an edit that passes the check, is committed so the value reaches the model through
     * setValueAt; when there is no editor, the method simply returns true.
     */
    private boolean stopCellEditing() {
        boolean retValue = true;
        int editingColumn = _zonesInstancesTable.getEditingColumn();
        TableCellEditor cellEditor = _zonesInstancesTable.getCellEditor();

        if (editingColumn == ZoneInstancesTableModel.CI_INSTANCES_NUMBER &&
        	cellEditor != null) { 
            // The cast expects the amount column's editor to be the DefaultCellEditor installed in
            // setTableProperties, with a text field as its component.
            JTextField textEditor = (JTextField)((DefaultCellEditor)cellEditor).getComponent();
            String minInstancesNum = textEditor.getText();
            retValue = isZoneInstanceInfoValid(minInstancesNum);
        }

        if (retValue) {
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
			}
        }
        
        return retValue;
    }

    /**
     * Check used by stopCellEditing on the amount editor's text; its result decides whether the
     * edit is committed and whether add or delete proceeds.
     */
    private boolean isZoneInstanceInfoValid(String instancesNum) {
        boolean retValue = true;
        
        return retValue;
    }
    
    private void handleDeleteButtonState() {
        _deleteZoneButton.setEnabled(_zonesInstancesTable.getSelectedRows().length > 0);
    }
    
    private JButton createAddRemoveButton(String text, String tooltip) {
        JButton button = new JButton(text);
        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setToolTipText(tooltip);
        return button;
    }


    /**
     * Also creates _zonesComboBox, so init must call it before anything reads the combo.
     */
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);

        // Adds 3 pixels to the default row height to give the combo and text editors room.
        table.setRowHeight(table.getRowHeight() + 3);
        
        TableColumnModel tableColumnModel = table.getColumnModel();
        int columnWidth = 60;
		TableColumn zonesColumn = tableColumnModel.getColumn(ZoneInstancesTableModel.CI_ZONES);
        TableColumn instancesNumberColumn = tableColumnModel.getColumn(ZoneInstancesTableModel.CI_INSTANCES_NUMBER);
        
        // Amount cells are edited with a WholeNumberField built with MAX_INSTANCES_PER_ZONE.
        instancesNumberColumn.setCellEditor(new DefaultCellEditor (new WholeNumberField(true,0,MAX_INSTANCES_PER_ZONE)));

        // The combo is first filled with every available zone; ZonesDefinitionPanel then empties
        // it through setDisplayedZones.
        final Set<String> zones = getAvailableZones();
        _zonesComboBox = new JComboBox( zones.toArray( new String[ zones.size() ] ) );
        zonesColumn.setCellEditor(new DefaultCellEditor(_zonesComboBox));
        
        _zonesComboBox.setRenderer(new BasicComboBoxRenderer());
        
        instancesNumberColumn.setPreferredWidth(columnWidth);
        instancesNumberColumn.setMaxWidth(columnWidth);

        
        // Turned off once the custom editors and widths are in place, so a structure change from
        // the model cannot rebuild the columns without them.
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setAutoscrolls(true);
    }
    
    /**
     * Takes the repository's zone set and removes the "<No Zone>" entry from that same set before
     * returning it.
     */
    private Set<String> getAvailableZones() {
        Set<String> allZones = Repository.getInstance().getAllZones();
        allZones.remove("<No Zone>");
        return allZones;
    }
    
    /**
     * Inserting at index 0 makes the most recently selected zone the default for the next "+" row.
     */
    private void addZone(String zone) {
        ((DefaultComboBoxModel)_zonesComboBox.getModel()).insertElementAt(zone, 0);
        setAddZoneButtonsEnabled(true);
    }
    
    /**
     * Removes the zone from the choices and deletes every row that uses it; the add button turns
     * off once no choices remain.
     */
    private void removeZone(String zone) {
        ((DefaultComboBoxModel)_zonesComboBox.getModel()).removeElement(zone);
        _zonesInstancesTableModel.removeZone(zone);
        
        setAddZoneButtonsEnabled(_zonesComboBox.getModel().getSize() > 0);
    }
    
    /**
     * Replaces the combo choices with the given set and deletes rows whose zone is not in it; an
     * empty set disables the add button.
     */
    public void setDisplayedZones(Set<String> zones) {
        stopCellEditing();
        
        ((DefaultComboBoxModel)_zonesComboBox.getModel()).removeAllElements();
        
        for (String zone : zones) {
            ((DefaultComboBoxModel)_zonesComboBox.getModel()).addElement(zone);
        }
        
        _zonesInstancesTableModel.setDisplayedZones(zones);
        
        _addZoneButton.setEnabled( !zones.isEmpty() );

    }
    
    /**
     * Offers every available zone again but leaves the existing rows untouched, unlike
     * setDisplayedZones.
     */
    public void displayAllZonesForSelection() {
        stopCellEditing();
        
        ((DefaultComboBoxModel)_zonesComboBox.getModel()).removeAllElements();

        Set<String> zones = getAvailableZones();
		for (String zone : zones) {
            ((DefaultComboBoxModel)_zonesComboBox.getModel()).addElement(zone);
        }
        
        setAddZoneButtonsEnabled( !zones.isEmpty() );
        
    }

    private void setAddZoneButtonsEnabled(boolean enabled) {
        _addZoneButton.setEnabled(enabled);
    }

    /**
     * A selected zone is added to the choices; a deselected one is removed along with its rows.
     */
    public void zoneSelectionChanged(
			ZoneSelectionChangedEvent zoneSelectionChangedEvent) {
        boolean isSelected = zoneSelectionChangedEvent.isSelected();
        String zone = zoneSelectionChangedEvent.getZone();
        if (isSelected) {
            addZone(zone);
        }
        else {
        	removeZone(zone);
        }
    }
}
