/*
 * A Swing panel that shows an editable, single-selection table beside a column of Add, Edit,
 * Remove and Remove All buttons, so a user can manage a list of rows. The constructor stores its
 * settings, builds an empty model from the column names and fills the per-column defaults, then
 * init wires the table and button listeners and jbInit lays out the components. init reads
 * actionListenerADD and registers its button-state listener on the model installed at that moment,
 * so the settings and model have to be in place before it runs. Callers can fetch any button by
 * its text through getButton to attach more behavior.
 */
package com.torvelio.tools.components;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class ItemsControlPanel
    extends JPanel{
    
	static final long serialVersionUID = 8870349281880762662L;
	/**
	 * These texts also serve as the keys of the controls map, so getButton must be called with one
	 * of them.
	 */
	public static final String ADD_BUTTON_TEXT = "Add";
    public static final String EDIT_BUTTON_TEXT = "Edit";
    public static final String REMOVE_BUTTON_TEXT = "Remove";
    public static final String REMOVE_ALL_BUTTON_TEXT = "Remove All";


    /**
     * Used by clean as the header list when the model is rebuilt with no rows.
     */
    public java.util.Vector columnIdentifiers;

    /**
     * One value per column; the Add handler passes this array to addRow as the content of each new
     * row.
     */
    Object[] columnDefaultValues; 
    
    String borderTitle;
    /**
     * Set to true by the constructor; when true, Remove All asks for a yes/no answer before
     * clearing.
     */
    boolean askConfirmation;
    /**
     * When false, init attaches no listener to the Add button.
     */
    boolean actionListenerADD;
    protected Map<String, AbstractButton> controls = new Hashtable<String, AbstractButton>();

    
    protected JButton butAdd = new JButton();
    protected JButton butEdit   = new JButton();
    protected JButton butRemove = new JButton();
    protected JButton butRemoveAll = new JButton();

    protected JPanel controlsPanel = new JPanel();
    private JTable jtable = new JTable();
    protected JScrollPane tableScrollPanel = new JScrollPane();
    /**
     * Owner of the missing-data message; it may be null when a shorter constructor is used.
     */
    private JDialog _parentDialog;
    
    private static final String COMPLETE_TABLE_DATA_MESSAGE = "Please complete filling all data in the table.";
    
    /**
     * Fields are set before init because init reads actionListenerADD, and the model is installed
     * before init so the table's columns are created from it before automatic column creation is
     * turned off; exceptions from jbInit are printed, not thrown.
     */
    public ItemsControlPanel(Object[] columnNames, String borderTitle, boolean actionListenerADD, JDialog parentDialog) {

        this.borderTitle = borderTitle;
        _parentDialog = parentDialog;
        askConfirmation = true;
        this.actionListenerADD = actionListenerADD;
        setColumnNames(columnNames);
        setDataModel(new DefaultTableModel(columnNames, 0));

        // Each column starts with an empty string, so three columns give {"", "", ""}.
        columnDefaultValues = new Object[columnNames.length];
        
        for(int i=0; i<columnDefaultValues.length; i++)
            columnDefaultValues[i] = "";
        
        init();
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public ItemsControlPanel(Object[] columnNames, String borderTitle, JDialog parentDialog){
    	this(columnNames, borderTitle, true, parentDialog);
    }
    
    public ItemsControlPanel(Object[] columnNames){
    	this(columnNames, null, null);
    }
    
    /**
     * Delegates with no columns, no border title and no parent dialog.
     */
    public ItemsControlPanel(){
        this(new Object[]{}, null, null);
    }
    
    public void addRow(Object[] rowData){
        getDataModel().addRow(rowData);
    }
    
    public void setColumnNames(Object[] columnNames){
        columnIdentifiers = convertToVector(columnNames);
    }
    

    public Object[] getColumnNames(){
        return columnIdentifiers.toArray();
    }   
    
    public DefaultTableModel getDataModel(){
        return(DefaultTableModel)jtable.getModel();
    }   
    
    /**
     * Returns the model's own row vector at the selected index; with no selection the index is -1
     * and Vector.get throws, so check hasSelectedRow first.
     */
    public Vector getSelectedRowData(){
        int index = getJTable().getSelectedRow();
        return(Vector) getDataModel().getDataVector().get(index);
    }
    
    public boolean hasSelectedRow(){
    	return getJTable().getSelectedRow() >= 0;
    }
    
    public void setSelectedRow(int index){
        getJTable().getSelectionModel().setSelectionInterval(index, index);
    }
    
    /**
     * A pending edit is committed first, then the data is replaced by an empty row set that reuses
     * columnIdentifiers as headers; the resulting model event disables the row buttons.
     */
    public void clean(){
        stopCellEditing();
        getDataModel().getDataVector().removeAllElements();
        getDataModel().setDataVector(new Object[][]{}, columnIdentifiers.toArray());
    }
    
    /**
     * Also enables or disables the components inside the button panel.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        JSpaceUIUtils.setAWTComponentsStatus(controlsPanel, b);
    }
    
    public void setDataModel(DefaultTableModel tableModel){
        jtable.setModel(tableModel);
    }
    
    public void setEditButtonVisible(boolean b){
        butEdit.setVisible(b);
    }

    public boolean isEditButtonVisible(){
        return butEdit.isVisible();
    }

    public JTable getJTable(){
        return jtable;
    }
    
    /**
     * The array is stored as given; its length should match the column count because Add uses it
     * as a whole row.
     */
    public void setDefaulColumnValues(Object[] values){
        this.columnDefaultValues = values;
    }

    public Object[] getDefaulColumnValues(){
        return this.columnDefaultValues;
    }
    
    public AbstractButton getButton(String text){
        return controls.get(text);
    } 
    
    public void setControlsVisible(boolean b){
        controlsPanel.setVisible(b);
    }   
    
    public void stopCellEditing(){
        if (jtable.isEditing()){
            jtable.getCellEditor().stopCellEditing();
        }
    }
    
    private void init() {
        jtable.setAutoscrolls(true);
        // Stops the table from rebuilding its columns when clean resets the model's data.
        jtable.setAutoCreateColumnsFromModel(false);
        jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtable.setPreferredScrollableViewportSize(new Dimension(360, 100));
        jtable.getTableHeader().addMouseListener(new com.torvelio.tools.cluster.view.ColumnSortListener());

        // Edit, Remove and Remove All are enabled only while the model has at least one row; the
        // state is recomputed on each model change.
        jtable.getModel().addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e){
                boolean isEnabled = jtable.getModel().getRowCount() > 0;
                butEdit.setEnabled(isEnabled);
                butRemove.setEnabled(isEnabled);
                butRemoveAll.setEnabled(isEnabled);
            }
            
        });
        
        if(actionListenerADD){
        butAdd.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent e){

                // Commits an open edit first so the typed value counts in the blank check below.
                if (jtable.isEditing()){
                    jtable.getCellEditor().stopCellEditing();
                }
                
                // A row is appended only when no existing row has a blank first cell.
                if(isNewRowCanBeAdded())
                	getDataModel().addRow(columnDefaultValues);
            }   
        }); 
        }        
        
        butRemove.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent e){
                
                if (jtable.isEditing()){
                    jtable.getCellEditor().stopCellEditing();
                }
                
                int rowIndex = jtable.getSelectedRow();
                if (rowIndex != -1){
                    DefaultTableModel tableModel = getDataModel();
                    tableModel.removeRow(rowIndex);
                    
                    // New selected row index..
                    int curListSize = tableModel.getRowCount();
                    // Keeps a selection after removal: removing index 2 of 5 rows leaves 4 and
                    // selects index 2, the former next row; removing index 4 of 5 leaves 4, so 4
                    // is not below 4 and index 3 is selected.
                    if (curListSize > 0){
                        if (rowIndex < curListSize){
                            jtable.setRowSelectionInterval(rowIndex, rowIndex);
                        }else if (curListSize > 0){
                            jtable.setRowSelectionInterval(curListSize-1, curListSize-1);
                        }
                    }                
                }
            }
        }); 
        
        butRemoveAll.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent e){

                if (jtable.isEditing()){
                    jtable.getCellEditor().stopCellEditing();
                }
                
                if (askConfirmation) {
                    int answer = JOptionPane.showConfirmDialog(ItemsControlPanel.this,
                            "Remove all items, are you sure?",
                                      "Confirmation",
                                      JOptionPane.YES_NO_OPTION);

                    // Any answer other than Yes, including closing the dialog, leaves the table
                    // unchanged.
                    if (answer != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                
                clean();
            }        
        });     
    }
    
    /**
     * Only the first column is checked, and an empty table always allows a new row.
     */
    private boolean isNewRowCanBeAdded(){
    	 
    	final int rowCount = jtable.getRowCount();
    	
    	for (int i=0; i<rowCount; i++){
    		
    		// The cell is converted with toString, so a null in the first column throws;
    		// whitespace-only text counts as blank.
    		String val = jtable.getValueAt(i, 0).toString();
    		if(val.trim().length() == 0){
    			JOptionPane.showMessageDialog(_parentDialog, 
    					COMPLETE_TABLE_DATA_MESSAGE, 
    					"Missing data", 
    					JOptionPane.INFORMATION_MESSAGE);
    			return false;    			
    		}
    	}
   	
    	return true;
    }
    
    /**
     * Texts are set before the map is filled because getText supplies the keys.
     */
    private void jbInit() throws Exception {
        butAdd.setText(ADD_BUTTON_TEXT);
        butRemove.setText(REMOVE_BUTTON_TEXT);
        butRemoveAll.setText(REMOVE_ALL_BUTTON_TEXT);
        butEdit.setText(EDIT_BUTTON_TEXT);

        controls.put(butAdd.getText(), butAdd);
        controls.put(butRemove.getText(), butRemove);
        controls.put(butRemoveAll.getText(), butRemoveAll);
        controls.put(butEdit.getText(), butEdit);

        // Button rows: Add 0, Edit 1, Remove 3 with a 15-pixel top gap, Remove All 4.
        controlsPanel.setLayout(new GridBagLayout());
        
        controlsPanel.add(butAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));


        controlsPanel.add(butRemove, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(15, 2, 2, 2), 0, 0));

        // A vertical weight of 1.0 gives this last row all the spare height, keeping the buttons
        // packed at the top.
        controlsPanel.add(butRemoveAll, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2),0,0));        

        controlsPanel.add(butEdit, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0,0));
        
        
        // The titled border is added only when a title is supplied.
        if (borderTitle != null)
            this.setBorder( new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),borderTitle));
        
        tableScrollPanel.getViewport().add(jtable,null);
        
        this.setLayout(new GridBagLayout()); 

        this.add(controlsPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        
        // The table takes column 0 and grows in both directions, while the buttons stay in column
        // 1.
        this.add(tableScrollPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }   

    ////////////////////////////////////// UTILITY /////////////////////////////////////

    /** 
     * Converts an OPTIONAL Object[] to a Vector of the values
     * of the Object[].
     * @param anArray an array of Object elements
     * @return converted Object array to Vector
     */
    public static java.util.Vector convertToVector(Object[] anArray) {
        if (anArray == null) {
            return null;
        }
        // Elements are copied in array order into a vector sized to the array.
        java.util.Vector<Object> v = new java.util.Vector<Object>(anArray.length);
        for (int i = 0; i < anArray.length; i++) {
            v.addElement(anArray[i]);
        }
        return v;
    }
}
