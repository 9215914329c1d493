/*
 * Shows recorded throwables in a four-column table (time, exception class name, description,
 * localized message), backed by a Vector held in the inner table model. addException appends a row
 * and marks the registered tab with an error icon. It then scrolls to the bottom and notifies
 * observers through an Observable that is created on first use. The Details, Delete and Clear All
 * buttons, a double-click, the Enter key and a right-click popup all act on the selected or
 * clicked row, and every details request goes through showDetails to UIHelper.showError. Any click
 * on the table, or Clear All, removes the tab icon; until setTab is called, all tab icon handling
 * is skipped.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class UIExceptionTable extends JPanel
{
    static final long serialVersionUID = 7136980466642090097L;

    JTable eventTable;
    ExceptionEventModel dataModel;
    JTabbedPane tabbedPane;
    Component tabComponent;
    ImageIcon newItemIcon;
    /**
     * Created lazily by getObservatory; addObserver and addException both reach it only through
     * that getter, so it is never read while null.
     */
    Observatory observatory;
    JScrollPane scroller;
    JFrame _parentFrame;

    public UIExceptionTable(JFrame parentFrame)
    {
        setLayout(new BorderLayout());
        _parentFrame = parentFrame;
        // A null icon only disables the new-item marker, because addException checks it before
        // setting the tab icon.
        newItemIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/error.gif");

        eventTable = new JTable();
        eventTable.addMouseListener(new RowListener());
        eventTable.setBackground(Color.white);
        dataModel = new ExceptionEventModel();
        // The model must be set before the column model is read, because the table builds its four
        // columns from the model's names here.
        eventTable.setModel(dataModel);
        eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Only the first three columns get width limits; the Message column keeps the table's
        // default settings and shares space under AUTO_RESIZE_ALL_COLUMNS.
        TableColumnModel cm = eventTable.getColumnModel();
        cm.getColumn(0).setPreferredWidth(120);
        cm.getColumn(0).setMaxWidth(300);
        cm.getColumn(1).setPreferredWidth(150);
        cm.getColumn(1).setMaxWidth(300);
        cm.getColumn(2).setPreferredWidth(200);
        cm.getColumn(2).setMaxWidth(500);

        scroller = new JScrollPane(eventTable);
        scroller.getViewport().setBackground(Color.WHITE);

        add(scroller, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton details = new JButton("Details");
        details.setToolTipText("Get details on the selected Exception");
        details.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                int row = eventTable.getSelectedRow();
                // getSelectedRow gives -1 when nothing is selected, and getEvent would turn that
                // into null; returning here means showDetails always receives an event.
                if (row == -1) return;
                showDetails(getEvent(row));
            }
        });

        JButton remove = new JButton("Delete");
        remove.setToolTipText("Delete the selected Exception");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                int row = eventTable.getSelectedRow();
                if (row == -1) return;
                // The view row is used directly as the model index; no row sorter is installed
                // here, so the two match.
                removeEvent(row);
            }
        });

        JButton clear = new JButton("Clear All");
        clear.setToolTipText("Clear all Exception items");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                int rows = eventTable.getRowCount();
                if (rows == 0) return;
                // The icon is cleared only when a tab was registered and its component is still in
                // the tabbed pane, since indexOfComponent returns -1 otherwise.
                if (tabComponent != null)
                    if (tabbedPane.indexOfComponent(tabComponent) >= 0)
                        tabbedPane.setIconAt(tabbedPane.indexOfComponent(tabComponent), null);
                // The model has no clear method, so the Vector is emptied directly and a full data
                // change is fired.
                dataModel.tableData.clear();
                dataModel.fireTableDataChanged();
            }
        });
        buttons.add(details);
        buttons.add(remove);
        buttons.add(clear);
        add(buttons, BorderLayout.SOUTH);
        handleEnterKeyEvents();
    }

    /**
     * Registers the tab whose icon flags new exceptions; until this is called, tabComponent stays
     * null and every icon update is skipped.
     */
    public void setTab(JTabbedPane tab, Component tabComp)
    {
        tabbedPane = tab;
        tabComponent = tabComp;
    }

    public synchronized void addObserver(Observer observer)
    {
        getObservatory().addObserver(observer);
    }

    public Observatory getObservatory()
    {
        if (observatory == null)
            observatory = new Observatory();
        return observatory;
    }

    /**
     * Steps run in a fixed order: store, refresh, mark the tab, scroll, then notify, so observers
     * already see the new row. For example, with two rows present, getNumEvents returns 3 when
     * observers run.
     */
    public void addException(Throwable t, String reason, Date when)
    {
        int numRows = dataModel.getRowCount();
        ExceptionEvent ee = new ExceptionEvent(t, when, reason);

        dataModel.addItem(ee);
        dataModel.fireTableDataChanged();   // force an update of the table

        if (newItemIcon != null && tabComponent != null)
        {
            if (tabbedPane.indexOfComponent(tabComponent) >= 0)
                tabbedPane.setIconAt(tabbedPane.indexOfComponent(tabComponent), newItemIcon);
        }

        // With a row index equal to the row count, JTable places the rectangle at the table's
        // bottom edge, so scrolling to it brings the newest row into view.
        Rectangle lastCell = eventTable.getCellRect(eventTable.getRowCount(), 0, true);
        scroller.getViewport().scrollRectToVisible(lastCell);
        getObservatory().stateChange();
    }

    public void removeEvent(int row)
    {
        dataModel.removeItem(row);
    }

    /**
     * -1 maps to null; any other out-of-range index reaches Vector.elementAt, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public ExceptionEvent getEvent(int row)
    {
        if (row == -1) return null;
        return (ExceptionEvent)dataModel.getItem(row);
    }

    public int getNumEvents()
    {
        return dataModel.getRowCount();
    }

    /**
     * Holds the throwable, time and reason for one table row; the model reads these through the
     * getters to fill its columns.
     */
    class ExceptionEvent
    {
        Throwable t;
        Date when;
        String description;

        ExceptionEvent(Throwable t, Date when, String description)
        {
            this.t = t;
            this.when = when;
            this.description = description;
        }
        Throwable getThrowable() {return t;}
        Date getWhen() {return when;}
        String getDescription() {return description;}
    }

    class Observatory extends Observable
    {
        void stateChange()
        {
            // Observable ignores notifyObservers unless setChanged was called first, so this pair
            // must stay together.
            setChanged();
            notifyObservers();
        }
    }

    class ExceptionEventModel extends AbstractTableModel
    {
        Vector tableData = new Vector();
        /**
         * The order of these names must match the case numbers in getValueAt.
         */
        final String columnNames[] = {"Time", "Exception", "Description", "Message"};

        public ExceptionEventModel()
        {
        }

        /**
         * Any failure, such as a null time or throwable or a bad index, is printed, and the cell
         * shows empty. The Message column is null when the throwable carries no message.
         */
        public Object getValueAt(int index, int columnIndex)
        {
            try
            {
                ExceptionEvent event = (ExceptionEvent)tableData.elementAt(index);
                switch (columnIndex)
                {
                    case 0:  return event.getWhen().toString();
                    case 1:  return event.getThrowable().getClass().getName();
                    case 2:  return event.getDescription();
                    case 3:  String localizedMessage = event.getThrowable().getLocalizedMessage();
                             return localizedMessage;
                    default: return null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Appends by inserting at the current size and announces just that row; for example, with
         * 3 rows the item lands at index 3 and rows 3 to 3 are reported.
         */
        public void addItem(Object item)
        {
            int rowNum = tableData.size();
            tableData.insertElementAt(item, rowNum);
            fireTableRowsInserted(rowNum,rowNum);
        }

        /**
         * An index out of range throws from Vector; otherwise a full data change is fired.
         */
        public void removeItem(int row)
        {
            tableData.removeElementAt(row);
            fireTableDataChanged();
        }

        public Object getItem(int row)
        {
            return tableData.elementAt(row);
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return tableData.size();
        }

        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        /**
         * Replaces one stored event and reports an update for that single row.
         */
        public void setValueAt(Object item, int rowNum)
        {
            tableData.setElementAt(item, rowNum);
            fireTableRowsUpdated(rowNum,rowNum);
        }

    }

    class RowListener extends MouseAdapter
    {
        /**
         * Any click clears the tab icon, marking the new items as seen. A double-click then opens
         * details for the row under the pointer rather than the selected row.
         */
        public void mouseClicked(MouseEvent e)
        {
            int clickCount = e.getClickCount();
            if (tabComponent != null)
                if (tabbedPane.indexOfComponent(tabComponent) >= 0)
                    tabbedPane.setIconAt(tabbedPane.indexOfComponent(tabComponent), null);
            if (clickCount == 2)
            {
                int row = eventTable.rowAtPoint(new Point(e.getX(), e.getY()));
                if (row == -1) return;
                showDetails(getEvent(row));
            }
        }

        /**
         * Both press and release are checked, because isPopupTrigger is true on different events
         * depending on the platform.
         */
        public void mousePressed(MouseEvent e) {maybeShowPopup(e);}
        public void mouseReleased(MouseEvent e) {maybeShowPopup(e);}

        void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                JPopupMenu popup = new JPopupMenu();
                JMenuItem delete = new JMenuItem("Delete");
                delete.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae)
                    {
                        // The row is looked up from the original mouse position when the item is
                        // chosen, using the captured event e.
                        int row = eventTable.rowAtPoint(new Point(e.getX(), e.getY()));
                        removeEvent(row);
                    }
                });

                JMenuItem details = new JMenuItem("Details");
                details.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae)
                    {
                        int row = eventTable.rowAtPoint(new Point(e.getX(), e.getY()));
                        showDetails(getEvent(row));
                    }
                });

                popup.add(delete);
                popup.addSeparator();
                popup.add(details);
                popup.pack();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Bindings in the WHEN_FOCUSED map are consulted before the table's ancestor bindings, so
     * while the table has focus, Enter opens details for the selected row.
     */
    private void handleEnterKeyEvents()
    {
        // Create Action instance.
        final KeyStroke stroke = KeyStroke.getKeyStroke("ENTER");
        final Action actionListener = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                int selRow = eventTable.getSelectedRow();
                if (selRow>=0)
                {
                    showDetails(getEvent(selRow));
                }
            }
        };

        InputMap inputMap = eventTable.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(stroke, "ENTER");
        eventTable.getActionMap().put("ENTER", actionListener);
    }

    /**
     * Shows the deepest of up to two cause levels. A throwable whose cause has its own cause shows
     * that inner cause, one with a single cause shows that cause, and one with no cause shows
     * itself. For example, Wrapper caused by IOException caused by SocketException shows
     * SocketException.
     */
    void showDetails(ExceptionEvent event)
    {
        Throwable t = event.getThrowable();
        Throwable cause = t.getCause();
        if (cause != null)
        {
            Throwable nested = cause.getCause();
            UIHelper.showError((nested == null ? cause : nested), _parentFrame);
        }
        else
        {
            UIHelper.showError(t, _parentFrame);
        }
    }

    /**
     * Joins newline-separated lines with <br>; StringTokenizer skips empty tokens, so "a\n\nb"
     * becomes "a<br>b". Input with no tokens, such as an empty string or only newlines, is
     * returned unchanged.
     */
    String scrub(String input)
    {
        String str = input;
        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(input, "\n");
        if (st.countTokens() == 0) return str;
        int i = 0;
        while (st.hasMoreTokens())
        {
            String s = st.nextToken();
            if (i > 0)
                sb.append("<br>");
            sb.append(s);
            i++;
        }
        return sb.toString();
    }

}
