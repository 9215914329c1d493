/*
 * Static helpers for the admin UI. They keep settings in adminui.properties inside a "ui" folder
 * under the work location, and throw away saved settings when their BUILD_NUM differs from the
 * running platform id. They also show HTML error dialogs built from text, a throwable or a map of
 * failures. Throwables can be recorded in the repository's exception table and the logger. Other
 * helpers switch the root window between the wait and default cursors and create plain Dialog
 * fonts.
 */
package com.mileren.admin.ui.util;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.version.PlatformVersion;
import com.mileren.start.SystemLocations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIHelper {
    static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Callers get the same path whether or not mkdirs succeeds, since its result is not used.
     */
    public static File getProductUIHomeDirectory(){
    /* UI folder under the work directory, created if missing */
        File milerenUIFolder = SystemLocations.singleton().work().resolve("ui").toFile();
        if(!milerenUIFolder.exists()) milerenUIFolder.mkdirs();
        return milerenUIFolder;
    }

    /**
     * All entries replace the previous file contents. BUILD_NUM is not added here, so the version
     * check in loadProperties only applies if the caller stored it. A null argument fails before
     * any file is touched.
     */
    public static void saveProperties(Properties props) throws IOException{
        if(props == null)
            throw new NullPointerException("props is null");

        File gigaUIHomeDir = getProductUIHomeDirectory();

        File propFile = new File(gigaUIHomeDir,"adminui.properties");

        props.store(new FileOutputStream(propFile),null);
    }

    /**
     * Returns an empty Properties when there is no folder or no settings file, so callers never
     * get null.
     */
    public static Properties loadProperties() throws IOException{
        File gigaUIHomeDir = getProductUIHomeDirectory();

        Properties props = new Properties();

        // getProductUIHomeDirectory has already tried to create the folder, so this only returns
        // early when creation failed.
        if(!gigaUIHomeDir.exists()) return props;

        File propFile = new File(gigaUIHomeDir,"adminui.properties");

        if(!propFile.exists()) return props;

        props.load(new FileInputStream(propFile));

        // A file without a BUILD_NUM key is kept exactly as loaded.
        String savedBuildNum = props.getProperty("BUILD_NUM");

        // A file saved by a different build is deleted and an empty set is returned. The next
        // saveProperties then writes a fresh file.
        if (savedBuildNum!=null &&
                !savedBuildNum.equals(PlatformVersion.getInstance().getId())) {

            // build num mismatch - delete this file and create a new empty
            propFile.delete();

            props = new Properties();
        }

        return props;
    }

    /**
     * The location is a class loader resource path. A missing resource yields null instead of an
     * exception.
     */
    public static ImageIcon getImageIcon(String location) {
        ImageIcon icon = null;
        URL url = UIHelper.class.getClassLoader().getResource(location);
        if (url != null)
            icon = new ImageIcon(url);
        return icon;
    }

    /**
     * The text is rendered as HTML in a modal dialog whose owner is picked from the type of comp;
     * null or other components give an ownerless dialog. setVisible blocks until the dialog is
     * closed.
     */
    public static void showError(String text, Component comp) {
        final JDialog dialog;
        if (comp instanceof Dialog)
            dialog = new EscapeDialog((JDialog) comp, "Error", true);
        else if (comp instanceof Frame)
            dialog = new EscapeDialog((JFrame) comp, "Error", true);
        else
            dialog = new EscapeDialog();

        JEditorPane errorPane = new JEditorPane();
        errorPane.setEditable(false);
        errorPane.setContentType("text/html");
        errorPane.setText(text);
        // Putting the caret at the start keeps the scroll pane at the top of long traces.
        errorPane.setCaretPosition(0);
        errorPane.moveCaretPosition(0);
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout(8, 8));
        pane.add(new JScrollPane(errorPane), BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(new DisposeActionListener(dialog));
        JPanel buttonPane = new JPanel();
        buttonPane.add(close);
        pane.add(buttonPane, BorderLayout.SOUTH);
        dialog.getContentPane().add(pane);

        final int width = 650, height = 300;
        // pack lays out the children first, then the fixed 650 by 300 size overrides the packed
        // size.
        dialog.pack();
        dialog.setSize(width, height);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog: on a 1920 by 1080 screen it lands at 960 minus 325 and 540 minus
        // 150, that is 635 and 390.
        int widthLoc = (screenSize.width / 2) - (width / 2);
        int heightLoc = (screenSize.height / 2) - (height / 2);
        dialog.setLocation(widthLoc, heightLoc);

        dialog.setVisible(true);
    }

    /**
     * Disposing the dialog from the Close button also releases the modal setVisible call.
     */
    static class DisposeActionListener implements ActionListener {
        JDialog dialog;

        DisposeActionListener(JDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent ae) {
            dialog.dispose();
        }
    }

    /**
     * This overload opens no dialog. It records the throwable with a timestamp in the UI exception
     * table when one exists and logs it with its stack trace.
     */
    public static void showError(Throwable t, String desc) {
        Date when = new Date(System.currentTimeMillis());

        if(Repository.getInstance().getUIExceptionTable() !=null)
            Repository.getInstance().getUIExceptionTable().addException(t, desc, when);


        if (LOGGER.isErrorEnabled()) {
            LOGGER.error(t.toString(), t);
        }
    }

    public static void showError(Throwable e) {
        showError(e, (Component) null);
    }

    /**
     * Only one level of cause is unwrapped. Trace lines are joined with br tags, with "at " before
     * the first only.
     */
    public static void showError(Throwable e, Component comp) {
        StringBuilder buffer = new StringBuilder();
        if(e.getCause()!=null)
            e = e.getCause();
        StackTraceElement[] trace = e.getStackTrace();
        buffer.append("at ");
        for (int i = 0; i < trace.length; i++)
            buffer.append(trace[i] + "<br>");
        showError("<html>Exception : <font color=red>" + e.getClass().getName() + "</font> : <font color=blue>" + e.getLocalizedMessage() + "</font><br>"
                + buffer.toString() + "</html>", comp);
    }

    /**
     * The cursor goes on the top-level ancestor so the whole window shows it; a null component or
     * missing root does nothing.
     */
    public static void setWaitCursor(JComponent jcomp) {


        if (jcomp != null) {
            Component comp = SwingUtilities.getRoot(jcomp);
            if (comp != null)
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }


    }

    public static void setDefaultCursor(JComponent jcomp) {

        if (jcomp != null) {
            Component comp = SwingUtilities.getRoot(jcomp);
            if (comp != null)
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }


    }

    /**
     * Each entry becomes a row of key and the value's class name, plus the message when the value
     * is a Throwable. The title is both the heading and the dialog title.
     */
    public static void showError(Map errorMap, String title, Component comp) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><h3>" + title + "</h3>");
        sb.append("<table BORDER COLS=2>");
        sb.append("<tr><td><b><font color=blue>Component</font></b></td>");
        sb.append("<td><b><font color=blue>Exception</font></b></td></tr>");
        Iterator it = errorMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            sb.append("<tr>");
            sb.append("<td><font color=black>" + key + "</font></td>");
            Object value = entry.getValue();
            String text = (value).getClass().getName();
            if (value instanceof Throwable)
                text += ": " + ((Throwable) value).getMessage();
            sb.append("<td><font color=red>" + text + "</font></td>");
            sb.append("</tr>");
        }
        sb.append("</table></html>");
        JOptionPane.showMessageDialog(comp, sb.toString(), title, JOptionPane.ERROR_MESSAGE);
    }

    public static Font createTableFont(int size) {
        return new Font("Dialog", Font.PLAIN, size);
    }

    /**
     * Same font as createTableFont: plain Dialog at the given point size.
     */
    public static Font createTextEditor(int size) {
        return new Font("Dialog", Font.PLAIN, size);
    }

}
