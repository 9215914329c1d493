package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.admin.ui.util.FilteredFileChooser;
import com.mileren.grid.gsc.ui.PropertiesTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Two-pane editor: a list of bean levels on the left and the properties of the selected level on
 * the right. Row 0 is always the "Context" level, which cannot be renamed or removed.
 */
public class BeanLevelPropertiesPanel extends Box implements ActionListener {
	static final long serialVersionUID = -6452363963936840944L;	
	
	/* (non-API) Container for Beans Wrappers. */
	private BeanLevelTable _beansLevelTable;
	private BeanLevelTableModel _beansLevelTableModel;
	
	/* (non-API) this is the container for the properties Table. */
	private PropertiesTable _propertiesTable = 
						new PropertiesTable(true, new Color(230, 230, 230));
	
	/* (non-API) Button to add new BeanLevel properties. */
	private JButton addPropertyButton;
	
	/* (non-API) Button to remove BeanLevel properties. */
	private JButton removeProperyButton;
	
	/* (non-API) Button to add new bean and its properties. */
	private JButton addBeanButton;
	
	/* (non-API) Button to remove a bean and its properties. */
	private JButton removeBeanButton;
	
	/* (non-API) Button to load a properties file. */
	private JButton loadProps;

	/* (non-API) Parent component. */
	private Component _parentComponent;

	/* (non-API) Deployment directory. */
    private String _deployDir;

    /* (non-API) File Chooser instance. */
    private FilteredFileChooser propertiesFileChooser;

	/**
	 * Creates an instance of <code>BeanLevelPropertiesPanel</code>.	 
	 *@param deployDir - Deploy Directory.
	 */
	public BeanLevelPropertiesPanel(String deployDir)
    {
		super(BoxLayout.X_AXIS);
		_deployDir = deployDir;
		init();	    
    }

	/**
	 * Returns the list of Bean Wrappers.
	 * @return list of Bean Wrappers, <code>BeanLevelWrapper</code> instances.
	 */
	public List<BeanLevelWrapper> getWrappersList() {
		// Returns the model's live list, not a copy. Call updateData first, or edits still open in
		// either table are missing from it.
		return _beansLevelTableModel.getWrappersList();		
	}
	
	/**
	 * This method initializes BeanLevelPropertiesPanel	
	 * 	
	 */
	private void init() {
		Box propertiesTableBox = createPropertiesTableBox();			
		Box beansListBox = createBeansListBox();
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, beansListBox, propertiesTableBox);
		// This is the initial divider position in pixels, so the bean list starts narrow.
		splitPane.setDividerLocation(140);
		this.add(splitPane);
		
		this.setBorder(BorderFactory.createTitledBorder(
			"Bean Level Properties"));
	}
	
    private Box createBeansListBox() {
		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		Box verticalBox = new Box(BoxLayout.Y_AXIS);	
	    _beansLevelTableModel = new BeanLevelTableModel();
		// The model must exist before the bean table, and the properties table must be passed in,
		// so that selection changes can load the selected level's properties.
		_beansLevelTable = new BeanLevelTable(_beansLevelTableModel, _propertiesTable);
		/* Init 1st row: "Context". */
		addBeanWrapper(new BeanLevelWrapper("Context", true));
		// Selecting row 0 sets the table's current row, so the first updateData writes edits back
		// to "Context".
		_beansLevelTable.setRowSelectionInterval(0, 0);
		final JScrollPane listScrollPane = new JScrollPane(_beansLevelTable);
		// The single column is unnamed, so the header row is dropped.
		listScrollPane.setColumnHeader(null);
		listScrollPane.setPreferredSize(new Dimension(300, 400));
	    /* Creates buttons to Bean Properties Panel */   
	    addBeanButton = createAddRemoveButton("+");
	    removeBeanButton = createAddRemoveButton("-");
	    addBeanButton.addActionListener(this);
	    removeBeanButton.addActionListener(this);
	    /*  Add both buttons to the box. */
		buttonsBox.add(Box.createHorizontalStrut(5));
	    buttonsBox.add(addBeanButton);
	    buttonsBox.add(Box.createHorizontalStrut(5));
	    buttonsBox.add(removeBeanButton);	    
	    buttonsBox.add(Box.createHorizontalGlue());
	    /* Add both components to vertical  Box*/
	    verticalBox.add(listScrollPane);
	    /* Add some vertical sparating space.  */
	    verticalBox.add(Box.createVerticalStrut(3));
	    verticalBox.add(buttonsBox);		    	    
	    /* Add some vertical sparating space.  */
	    verticalBox.add(Box.createVerticalStrut(3));		    
		return verticalBox;
	}

    private Box createPropertiesTableBox() {

		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
	    addPropertyButton = createAddRemoveButton("+");
	    removeProperyButton = createAddRemoveButton("-");
	    loadProps = new JButton("Load Properties ...");
	    loadProps.addActionListener(this);
	    addPropertyButton.addActionListener(this);
	    removeProperyButton.addActionListener(this);
	    loadProps.setToolTipText("Load Properties for the Space from a properties file");
	    
	    buttonsBox.add(Box.createHorizontalStrut(5));
	    buttonsBox.add(addPropertyButton);
	    buttonsBox.add(Box.createHorizontalStrut(5));
	    buttonsBox.add(removeProperyButton);
	    buttonsBox.add(Box.createHorizontalStrut(5));
	    buttonsBox.add(loadProps);
	    buttonsBox.add(Box.createHorizontalGlue());
	    verticalBox.add(_propertiesTable);
	    verticalBox.add(Box.createVerticalStrut(3));
	    verticalBox.add(buttonsBox);
	    verticalBox.add(Box.createVerticalStrut(3));
	    return verticalBox;		    
	}

    /**
     * Clears this panel's components.
     *
     */
    public void clear() {
    	// Restores the initial state, which is an empty properties table and a single selected
    	// "Context" row.
    	_propertiesTable.clearTable();   
    	_beansLevelTableModel.clear();
		addBeanWrapper(new BeanLevelWrapper("Context", true));
		_beansLevelTable.setRowSelectionInterval(0, 0);		
    }
	
    private final Dimension buttonSize = new Dimension(24, 22);
    private static final String COMPLETE_TABLE_DATA_MESSAGE = 
    	"Please complete filling all data in the table.";    

	private JButton createAddRemoveButton(String text) {
		JButton button = new JButton(text);
		button.setPreferredSize(buttonSize);
		button.setMinimumSize(buttonSize);
		return button;
	}
	/* Adds new Bean Wrapper to the List, assign new Bean name automatically: <Bean Name X>	 */
	private void addBeanWrapper() {
		// A blank name in any row blocks adding. This keeps placeholder rows from piling up before
		// the user names them.
		if (!isNewRowCanBeAdded()) {
			return;
		}
		final String beanName = "<Bean Name ";
		String tempBeanName  = beanName;
		int count = 0;
		List<String> allNamesList = getAllBeanNames();
		// The loop picks the first free placeholder name. For example, if "<Bean Name >" and
		// "<Bean Name 1>" exist, the new row is "<Bean Name 2>". The first candidate carries no
		// number.
		while (allNamesList.contains(tempBeanName + ">")) {
			tempBeanName = beanName + String.valueOf(++count);
		}
		tempBeanName = tempBeanName + ">";			
		addBeanWrapper(tempBeanName);
	}
	
	private boolean isNewRowCanBeAdded() {
		final int rowCount = _beansLevelTable.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			// This assumes every row value is non-null. The model returns null only for rows past
			// the end of the list.
			final String val = _beansLevelTable.getValueAt(i, 0).toString();
			if (val.trim().length() == 0) {
				// The root window is looked up lazily, because it is only known once the panel has
				// been added to a window.
				if (_parentComponent == null) {
					initParentComponent();					
				}
				JOptionPane.showMessageDialog(_parentComponent, 
						COMPLETE_TABLE_DATA_MESSAGE, "Missing data", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		return true;
	}

	private void addBeanWrapper(String name) {
		_beansLevelTableModel.addWrapper(new BeanLevelWrapper(name, false));		
	}
    
	private void addBeanWrapper(BeanLevelWrapper beanWrapper) {
		_beansLevelTableModel.addWrapper(beanWrapper);		
	}

	public List<String> getAllBeanNames() {
		final List<BeanLevelWrapper> beanWrappersList = _beansLevelTableModel.getWrappersList();
		final List<String> beanNamesList = new ArrayList<String>(beanWrappersList.size());
		for (BeanLevelWrapper beanWrapper : beanWrappersList) {
			beanNamesList.add(beanWrapper.getBeanName());
		}
		return beanNamesList;
	}
	
    /**
     * Method forces update all changes made by the Beans table in the table model.
     * This method needs to be invoked before getting the list of wrappers from the table.
     *
     */
    public void updateData() {
        _beansLevelTable.updateData();
    }
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
	    if (source == loadProps) {
	    	if (propertiesFileChooser == null) {
	            try {
	                if (_parentComponent == null) {
	        			initParentComponent();	                	
	                }
	                // The wait cursor covers building the file chooser. The finally block restores
	                // the normal cursor even if construction throws.
	                _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                propertiesFileChooser = new FilteredFileChooser(_parentComponent, new File(_deployDir),
	                        "Select Properties file", "Load", ".properties");
	            } finally {
	                _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	            }
	        }	    	
	        // A null file means the dialog was cancelled, and nothing changes.
	        File propsFile = propertiesFileChooser.getFile();
	        if (propsFile == null) {
	            return;
	        }
	        Properties properties = new Properties();
	        // Loaded properties replace the table contents. They are saved to the selected bean
	        // level at the next updateData or selection change. A read error only prints a stack
	        // trace and leaves the table unchanged.
	        try (FileInputStream inputStream = new FileInputStream(propsFile.getCanonicalPath())) {
	            properties.load(inputStream);
	            _propertiesTable.setProperties(properties);
	        } catch (IOException exc) {
	            exc.printStackTrace();
	        }
	    } else if (source == addBeanButton) {
	    	addBeanWrapper();
	    } else if (source == removeBeanButton) {
	    	/* Stop the cell editor if running. */
	    	final TableCellEditor tableCellEditor = _beansLevelTable.getCellEditor();
	    	if (tableCellEditor != null) {
					// Committing the name edit first stops an open editor from writing into a row
					// that has just been removed.
					tableCellEditor.stopCellEditing();
	    	}
	    	final int selectedIndex = _beansLevelTable.getSelectedRow();
			if (selectedIndex >= 0) {
				// The "Context" level can never be removed. This check runs before the model is
				// changed.
				if (_beansLevelTableModel.getWrapperAt(selectedIndex).isContext()) {
					if (_parentComponent == null) {
	        			initParentComponent();	                	
	                }
					JOptionPane.showMessageDialog(_parentComponent, 
							"\"Context\" Bean Level cannot be removed.");
					return;					
				}
				// Clearing the selection first saves the open edits to the row being removed, not
				// to the row that takes its index.
				_beansLevelTable.clearSelection();
				_beansLevelTableModel.removeWrapperAt(selectedIndex);
				// The properties table is cleared before a new row is selected, so the removed
				// level's properties are not shown under another bean.
				_propertiesTable.clearTable();
				final int curListSize = _beansLevelTableModel.getRowCount();
				if (curListSize > 0) {
					// Selection stays at the same index, which now holds the next row. If the last
					// row was removed, selection moves to the new last row.
					if (selectedIndex < curListSize) {
						_beansLevelTable.setRowSelectionInterval(selectedIndex, selectedIndex);	
					} else if (curListSize > 0) { 
						_beansLevelTable.setRowSelectionInterval(curListSize - 1, curListSize - 1);		
					}
				}
				
			}	
	    } else if (source == addPropertyButton) {
	    	// Open edits are committed first, so a half-typed value is not lost when rows shift.
	    	_propertiesTable.stopCellEditing();
	        // This adds a blank key and value pair. Blank keys are dropped when data is saved to
	        // the wrapper.
	        _propertiesTable.addMapping("", "");
	    } else if (source == removeProperyButton) {
	    	_propertiesTable.stopCellEditing();
	    	_propertiesTable.removeSelectedRow();
	    } 		
	}
	/**
	 * Lazy init of parentComponent
	 *
	 */
	private void initParentComponent() {
		_parentComponent = SwingUtilities.getRoot(this);
	}
}
