/*
 * Edits login properties in a two-column table model, seeded from a Properties object and read
 * back as LoginPropertyWrapper key and value pairs. The panel is its own action listener for Add
 * and Remove. A model listener forwards the row count to the registered TableChangedListeners.
 * Before each read or button action, an open cell editor is committed, so getLoginProperties and
 * isDataValid see what the user has typed.
 */
package com.mileren.admin.security.ui;

import com.torvelio.tools.spacebrowser.utils.TableChangedListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * An editable table of the login properties handed to a custom credentials provider. Listeners hear of every
 * change in the number of rows.
 */
public class CustomLoginPropertiesPanel extends JPanel implements ActionListener
{
    static final long serialVersionUID = 5917826270931450186L;

    /**
     * One login property: a table row's key and value.
     */
    public static class LoginPropertyWrapper
    {
        private final String _propertyKey;
        private final String _propertyValue;

        public LoginPropertyWrapper( String aPropertyKey, String aPropertyValue )
        {
            _propertyKey = aPropertyKey;
            _propertyValue = aPropertyValue;
        }

        public String getPropertyKey() { return _propertyKey; }

        public String getPropertyValue() { return _propertyValue; }
    }

    private final Component _parentComponent;
    /**
     * Two columns, key then value, with no rows until the constructor adds them.
     */
    private final DefaultTableModel _tableModel = new DefaultTableModel( new Object[] { "Property", "Value" }, 0 );
    private final JTable _table = new JTable( _tableModel );
    private final JButton _addButton = new JButton( "Add" );
    private final JButton _removeButton = new JButton( "Remove" );
    private final List<TableChangedListener> _tableChangedListeners = new ArrayList<TableChangedListener>();

    /**
     * @param aLoginProperties The initial rows; may be null.
     */
    public CustomLoginPropertiesPanel( Component aParentComponent, Properties aLoginProperties )
    {
        super( new BorderLayout() );
        _parentComponent = aParentComponent;
        // Initial rows come from stringPropertyNames, which also returns names held only in the
        // Properties defaults.
        if ( aLoginProperties != null )
            for ( String key : aLoginProperties.stringPropertyNames() )
                _tableModel.addRow( new Object[] { key, aLoginProperties.getProperty( key ) } );

        // Registered after the initial rows, so seeding notifies no one. From then on it fires on
        // every model change, cell edits included, each time passing the current row count.
        _tableModel.addTableModelListener( new TableModelListener()
        {
            public void tableChanged( TableModelEvent e )
            {
                for ( TableChangedListener listener : _tableChangedListeners )
                    listener.rowsNumChanged( _tableModel.getRowCount() );
            }
        } );

        Box buttonsBox = new Box( BoxLayout.Y_AXIS );
        for ( JButton button : new JButton[] { _addButton, _removeButton } )
        {
            // The very wide maximum lets the vertical box stretch both buttons to its full width,
            // at a fixed height of 23.
            button.setMaximumSize( new Dimension( Short.MAX_VALUE, 23 ) );
            button.addActionListener( this );
            buttonsBox.add( button );
            buttonsBox.add( Box.createVerticalStrut( 5 ) );
        }
        buttonsBox.add( Box.createVerticalGlue() );
        buttonsBox.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );

        add( new JScrollPane( _table ), BorderLayout.CENTER );
        add( buttonsBox, BorderLayout.EAST );
        setBorder( BorderFactory.createTitledBorder( "Login Properties" ) );
    }

    public void addTableChangeListener( TableChangedListener aTableChangedListener ) { _tableChangedListeners.add( aTableChangedListener ); }

    public void actionPerformed( ActionEvent aEvent )
    {
        // A cell still being edited is committed first, so its value is not lost when rows are
        // added or removed.
        stopEditing();
        if ( aEvent.getSource().equals( _addButton ) )
        {
            _tableModel.addRow( new Object[] { "", "" } );
            // The new empty row is appended at the end and its key cell is opened for typing.
            _table.editCellAt( _tableModel.getRowCount() - 1, 0 );
        }
        else if ( _table.getSelectedRow() >= 0 )
            _tableModel.removeRow( _table.getSelectedRow() );
    }

    /** Keeps a cell that is being edited. */
    private void stopEditing()
    {
        if ( _table.isEditing() )
            _table.getCellEditor().stopCellEditing();
    }

    public List<LoginPropertyWrapper> getLoginProperties()
    {
        stopEditing();
        List<LoginPropertyWrapper> loginProperties = new ArrayList<LoginPropertyWrapper>();
        for ( int row = 0; row < _tableModel.getRowCount(); ++row )
            loginProperties.add( new LoginPropertyWrapper( String.valueOf( _tableModel.getValueAt( row, 0 ) ).trim(),
                                                           String.valueOf( _tableModel.getValueAt( row, 1 ) ) ) );
        return loginProperties;
    }

    /**
     * Every property needs a name; otherwise the user is told so.
     */
    public boolean isDataValid()
    {
        // Stops at the first property with an empty name, warns over the parent component and
        // returns false. An empty table is valid.
        for ( LoginPropertyWrapper loginProperty : getLoginProperties() )
            if ( loginProperty.getPropertyKey().length() == 0 )
            {
                JOptionPane.showMessageDialog( _parentComponent, "Please provide a name for every login property.", "Login", JOptionPane.WARNING_MESSAGE );
                return false;
            }
        return true;
    }
}
