/* Stand-in for the object inspector (an outside tool no registry serves); written from its callers. */
package org.pf.joi;

import java.awt.Component;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A window listing an object's fields (its class's and its superclasses') with their types and
 * values, read through reflection.
 */
public class Inspector {

    public static void inspect(String name, Object obj, Component parent, String title) {
        Vector<Vector<Object>> rows = new Vector<>();
        if (obj != null && obj.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(obj); i++) {
                rows.add(row("[" + i + "]", obj.getClass().getComponentType().getName(), Array.get(obj, i)));
            }
        }
        for (Class<?> c = obj == null ? null : obj.getClass(); c != null && !c.isArray(); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Object value;
                try {
                    f.setAccessible(true);
                    value = f.get(obj);
                } catch (Exception e) {
                    value = "<" + e.getClass().getSimpleName() + ">";
                }
                rows.add(row(f.getName(), f.getType().getTypeName(), value));
            }
        }
        DefaultTableModel model = new DefaultTableModel(rows, new Vector<>(Arrays.asList("Field", "Type", "Value"))) {
            static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JFrame frame = new JFrame("Inspector - " + name + (title == null ? "" : " (" + title + ")"));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(new JScrollPane(new JTable(model)));
        frame.setSize(600, 400);
        frame.setLocationRelativeTo(parent);
        frame.setVisible(true);
    }

    private static Vector<Object> row(String name, String type, Object value) {
        String text = value != null && value.getClass().isArray()
            ? Arrays.deepToString(new Object[] {value}).replaceAll("^\\[|\\]$", "") : String.valueOf(value);
        return new Vector<>(Arrays.asList(name, type, text));
    }
}
