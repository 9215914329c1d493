/*
 * Displays a data type's name, super types, ID and routing properties in a label form, and its
 * properties in a read-only table. The type to show and the admin to re-read it from are kept in
 * two volatile fields that any thread may set. All changes to the Swing components are posted to
 * the event thread by showTypeDesc or clear. Each posted update first checks that its type is
 * still the remembered one, so a later setBasicTypeInfo or clear(true) turns earlier pending
 * updates into no-ops. refreshClassIndexes reuses the remembered pair to fetch a fresh description
 * and passes it through the same path.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.metadata.ITypeDesc;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The description of the data type selected in a runtime panel: its super types, id and routing
 * properties, and its properties with their types and whether they are indexed.
 */
public class ClassPropertiesPanel extends JPanel {

    static final long serialVersionUID = 1L;

    /**
     * One value label per form row, in the order Data Type, Super Types, ID Property, Routing
     * Property; showTypeDesc addresses them by that position.
     */
    private final JLabel[] _values = { new JLabel(), new JLabel(), new JLabel(), new JLabel() };
    private final DefaultTableModel _propertiesModel = new DefaultTableModel(new Object[] { "Property", "Type", "Indexed" }, 0) {
        static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring Boolean for the third column makes JTable render the indexed flag as a
            // check box.
            return column == 2 ? Boolean.class : String.class;
        }
    };
    /**
     * Null when no type is remembered; queued updates compare against it to find out whether they
     * are stale.
     */
    private volatile String _typeName;
    private volatile IInternalRemoteJSpaceAdmin _spaceAdmin;

    public ClassPropertiesPanel(JFrame parentFrame, SpaceRuntimePanel runtimePanel) {
        super(new BorderLayout());
        String[] labels = { "Data Type:", "Super Types:", "ID Property:", "Routing Property:" };
        JPanel form = new JPanel(new GridBagLayout());
        for (int i = 0; i < labels.length; i++) {
            form.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
            form.add(_values[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
        }
        JTable table = new JTable(_propertiesModel);
        table.getTableHeader().setReorderingAllowed(false);
        JScrollPane tablePane = new JScrollPane(table);
        tablePane.setBorder(BorderFactory.createTitledBorder("Properties"));
        add(form, BorderLayout.NORTH);
        add(tablePane, BorderLayout.CENTER);
    }

    /**
     * Shows the given type description; a null description (not readable) shows only the name.
     */
    public void setBasicTypeInfo(final String className, ISpaceProxy spaceProxy, IInternalRemoteJSpaceAdmin spaceAdmin,
                                 final ITypeDesc typeDesc) {
        // Both fields are set before the update is queued, so the queued check sees this class
        // name as current.
        _typeName = className;
        _spaceAdmin = spaceAdmin;
        showTypeDesc(className, typeDesc);
    }

    private void showTypeDesc(final String className, final ITypeDesc typeDesc) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // a type selected meanwhile is not overwritten
                if (!className.equals(_typeName))
                    return;
                _values[0].setText(className);
                // Rows are cleared before the null check, so an unreadable type never shows the
                // previous type's properties.
                _propertiesModel.setRowCount(0);
                if (typeDesc == null) {
                    for (int i = 1; i < _values.length; i++)
                        _values[i].setText("");
                    return;
                }
                String[] superClasses = typeDesc.getSuperClassesNames();
                StringBuilder superClassesText = new StringBuilder();
                for (int i = 0; i < superClasses.length; i++) {
                    if (i > 0)
                        superClassesText.append(", ");
                    superClassesText.append(superClasses[i]);
                }
                _values[1].setText(superClassesText.toString());
                _values[2].setText(typeDesc.getIdPropertyName());
                _values[3].setText(typeDesc.getRoutingPropertyName());
                String[] names = typeDesc.getPropertiesNames();
                String[] types = typeDesc.getPropertiesTypes();
                // Property names and types come in parallel arrays matched by index; a name counts
                // as indexed when it appears in the indexed-names list.
                List<String> indexed = Arrays.asList(typeDesc.getIndexedPropertiesNames());
                for (int i = 0; i < names.length; i++)
                    _propertiesModel.addRow(new Object[] { names[i], types[i], indexed.contains(names[i]) });
            }
        });
    }

    /**
     * Reads the shown type's description again, so indexes added since are shown.
     */
    public void refreshClassIndexes() {
        // Copied to locals so a concurrent clear(true) cannot null them between the check and the
        // remote call.
        String typeName = _typeName;
        IInternalRemoteJSpaceAdmin spaceAdmin = _spaceAdmin;
        if (typeName == null || spaceAdmin == null)
            return;
        try {
            // The descriptor is fetched on the calling thread; on failure the panel keeps what it
            // already showed.
            showTypeDesc(typeName, spaceAdmin.getClassDescriptor(typeName));
        } catch (Exception e) {
            SpaceRuntimePanel._logger.debug(e.toString(), e);
        }
    }

    /**
     * Blanks the panel.
     *
     * @param isForgetType true also forgets the shown type, so refreshClassIndexes reads nothing
     */
    public void clear(boolean isForgetType) {
        // Forgetting the type also makes any update already queued for it skip itself, since no
        // class name equals null.
        if (isForgetType) {
            _typeName = null;
            _spaceAdmin = null;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (JLabel value : _values)
                    value.setText("");
                _propertiesModel.setRowCount(0);
            }
        });
    }

    public String getTypeName() {
        return _typeName;
    }
}
