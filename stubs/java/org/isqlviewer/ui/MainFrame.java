/* Stand-in for the SQL workbench's main window (an outside tool no registry serves); written from its callers. */
package org.isqlviewer.ui;

import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.isqlviewer.sql.DatabaseConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A query pane: the SQL typed in runs on the current connection and the rows show in a table, or
 * the error text below it. A cluster pane asks the space browser for a member's connection.
 */
public class MainFrame {
    private static final Logger LOGGER = LoggerFactory.getLogger(MainFrame.class);

    private final WorkBench workBench = new WorkBench();
    private volatile DatabaseConnection dbConnection;
    private volatile String clusterName;

    public WorkBench getWorkBench() {
        return workBench;
    }

    public JPanel getPanel() {
        return workBench;
    }

    public void setDBConnection(DatabaseConnection dbConnection) {
        this.dbConnection = dbConnection;
    }

    /** Null for a single space; otherwise queries go to an available member of this cluster. */
    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    private DatabaseConnection currentConnection() {
        String cluster = clusterName;
        if (cluster == null) {
            return dbConnection;
        }
        SpaceBrowser browser = SpaceBrowser.getInstance();
        return browser == null ? null : browser.getClusterDBConnection(cluster);
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public class WorkBench extends JPanel {
        static final long serialVersionUID = 1L;

        private final JLabel targetLabel = new JLabel();
        private final JCheckBox multiSpaceBox = new JCheckBox("Multi-space query");
        private final JTextArea queryArea = new JTextArea(5, 60);
        private final DefaultTableModel rowsModel = new DefaultTableModel() {
            static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        private final JTextArea statusArea = new JTextArea(3, 60);
        private volatile boolean multiSpaceForRegularSpace;
        private volatile String target;

        WorkBench() {
            super(new BorderLayout());
            AbstractAction execute = new AbstractAction("Execute") {
                static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    execute();
                }
            };
            queryArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "execute");
            queryArea.getActionMap().put("execute", execute);
            // Only a regular space lets the user choose; that choice is remembered for the next one.
            multiSpaceBox.addActionListener(e -> {
                if (multiSpaceBox.isEnabled()) {
                    multiSpaceForRegularSpace = multiSpaceBox.isSelected();
                }
            });
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            top.add(targetLabel);
            top.add(multiSpaceBox);
            top.add(new JButton(execute));
            JTable table = new JTable(rowsModel);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(queryArea), new JScrollPane(table));
            split.setResizeWeight(0.2);
            statusArea.setEditable(false);
            statusArea.setLineWrap(true);
            add(top, BorderLayout.NORTH);
            add(split, BorderLayout.CENTER);
            add(new JScrollPane(statusArea), BorderLayout.SOUTH);
        }

        /** Sets the text at once, on the calling thread: a later post could wait for the tree lock while holding the text's document. */
        public void setQueryString(String spaceName, String query) {
            setSpaceName(spaceName);
            queryArea.setText(query);
        }

        public void setSpaceName(String spaceName) {
            target = spaceName;
            onEdt(() -> targetLabel.setText("Space: " + spaceName));
        }

        public void runQuery(String spaceName, String query) {
            setQueryString(spaceName, query);
            onEdt(this::execute);
        }

        public void setMultiSpaceQueryEnabled(boolean enabled) {
            onEdt(() -> multiSpaceBox.setEnabled(enabled));
        }

        public void setMultiSpaceQuerySelected(boolean selected) {
            onEdt(() -> multiSpaceBox.setSelected(selected));
        }

        public boolean isMultiSpaceQuerySelectedForRegularSpace() {
            return multiSpaceForRegularSpace;
        }

        private void showStatus(String text, boolean error) {
            statusArea.setForeground(error ? Color.RED : Color.BLACK);
            statusArea.setText(text);
        }

        private void execute() {
            final String sql = queryArea.getText().trim();
            if (sql.isEmpty()) {
                return;
            }
            final DatabaseConnection connection = currentConnection();
            if (connection == null) {
                showStatus("No connection to " + target, true);
                return;
            }
            final boolean multiSpace = multiSpaceBox.isSelected();
            showStatus("Running...", false);
            new SwingWorker<Object[], Void>() {
                // {column names, rows} or {null, update count}
                protected Object[] doInBackground() throws Exception {
                    Connection c = connection.getConnection();
                    c.setClientInfo(GDriver.MULTI_SPACE, String.valueOf(multiSpace));
                    try (Statement st = c.createStatement()) {
                        if (!st.execute(sql)) {
                            return new Object[] {null, st.getUpdateCount()};
                        }
                        try (ResultSet rs = st.getResultSet()) {
                            ResultSetMetaData md = rs.getMetaData();
                            Vector<String> columns = new Vector<>();
                            for (int i = 1; i <= md.getColumnCount(); i++) {
                                columns.add(md.getColumnLabel(i));
                            }
                            Vector<Vector<Object>> rows = new Vector<>();
                            while (rs.next()) {
                                Vector<Object> row = new Vector<>();
                                for (int i = 1; i <= columns.size(); i++) {
                                    row.add(rs.getObject(i));
                                }
                                rows.add(row);
                            }
                            return new Object[] {columns, rows};
                        }
                    }
                }

                @SuppressWarnings("unchecked")
                protected void done() {
                    try {
                        Object[] result = get();
                        if (result[0] == null) {
                            rowsModel.setDataVector(new Vector<Vector<Object>>(), new Vector<String>());
                            showStatus(result[1] + " row(s) affected", false);
                        } else {
                            Vector<Vector<Object>> rows = (Vector<Vector<Object>>) result[1];
                            rowsModel.setDataVector(rows, (Vector<String>) result[0]);
                            showStatus(rows.size() + " row(s)", false);
                        }
                    } catch (Exception e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        LOGGER.debug("Query failed: " + sql, cause);
                        rowsModel.setDataVector(new Vector<Vector<Object>>(), new Vector<String>());
                        showStatus(cause.toString(), true);
                    }
                }
            }.execute();
        }
    }
}
