/*
 * Lets the user type or pick a space URL, checks it by handing it to a ProgressThread, and runs
 * that thread on the admin thread pool once the URL parses. One dialog is created lazily through
 * getInstance and reused, so the URL history in its editable combo box survives between openings.
 * The history is loaded from the repository properties when the dialog is built, kept
 * most-recent-first and capped at ten entries by locate, and written back only when saveProperties
 * is called.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.EscapeDialog;
import com.torvelio.tools.spacebrowser.utils.ProgressThread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * "Locate Space...": finds a space container by its URL, outside Jini lookup, and adds it to the
 * space browser. The URLs used are remembered in the console's properties.
 */
public class AddressBarDialog extends EscapeDialog {

    static final long serialVersionUID = -6262683315290593417L;

    private static final String URLS_PROPERTY = "LOCATE_SPACE_URLS";
    private static final String URLS_DELIMITER = ";";
    private static final int MAX_URLS = 10;

    /**
     * Created on the first getInstance call; later calls ignore their MainUI argument and return
     * this dialog.
     */
    private static AddressBarDialog _instance;

    private final MainUI _mainUI;
    private final JComboBox<String> _urlComboBox = new JComboBox<String>();

    public static synchronized AddressBarDialog getInstance(MainUI mainUI) {
        if (_instance == null)
            _instance = new AddressBarDialog(mainUI);
        return _instance;
    }

    public static synchronized boolean isInstanceInitialized() {
        return _instance != null;
    }

    private AddressBarDialog(MainUI mainUI) {
        super(mainUI, "Locate Space", true);
        _mainUI = mainUI;
        _urlComboBox.setEditable(true);
        String urls = Repository.getInstance().getProperties().getProperty(URLS_PROPERTY);
        if (urls != null) {
            // The property holds URLs joined by semicolons; blank pieces, such as the one after a
            // trailing delimiter, are skipped, so "a;;b;" yields the two entries "a" and "b".
            for (String url : urls.split(URLS_DELIMITER)) {
                if (url.trim().length() > 0)
                    _urlComboBox.addItem(url.trim());
            }
        }

        JButton locateButton = new JButton("Locate");
        locateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locate();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(locateButton);
        buttonsPanel.add(cancelButton);

        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JLabel("Space URL (for example rmi://host/container/space or jini://*/container/space):"), BorderLayout.NORTH);
        panel.add(_urlComboBox, BorderLayout.CENTER);
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        getContentPane().add(panel);
        getRootPane().setDefaultButton(locateButton);
        pack();
        setLocationRelativeTo(mainUI);
    }

    private void locate() {
        // Reads the editor's text rather than the selected item, so a URL typed but not yet
        // committed to the combo box is used.
        Object item = _urlComboBox.getEditor().getItem();
        String url = item == null ? "" : item.toString().trim();
        if (url.length() == 0)
            return;
        ProgressThread progressThread = new ProgressThread(_mainUI);
        try {
            // A URL that cannot be parsed shows an error and returns with the dialog still open
            // and the history unchanged.
            progressThread.setURL(url);
        } catch (MalformedURLException e) {
            JOptionPane.showMessageDialog(this, "Invalid space URL <" + url + ">: " + e.getMessage(), "Locate Space",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Removing before inserting moves an already known URL to the top instead of listing it
        // twice.
        _urlComboBox.removeItem(url);
        _urlComboBox.insertItemAt(url, 0);
        _urlComboBox.setSelectedIndex(0);
        // Removing index MAX_URLS repeatedly drops the oldest entries; with eleven items one pass
        // leaves ten.
        while (_urlComboBox.getItemCount() > MAX_URLS)
            _urlComboBox.removeItemAt(MAX_URLS);
        // The modal dialog is hidden first; the lookup itself then runs on the admin thread pool,
        // not in this handler.
        setVisible(false);
        AdminUIThreadPool.getThreadPool().execute(progressThread);
    }

    /**
     * Stores the remembered URLs in the console's properties, which are written at exit.
     */
    public void saveProperties() {
        StringBuilder urls = new StringBuilder();
        // Each URL is followed by the delimiter, leaving a trailing one that the constructor's
        // blank check discards on the next load.
        for (int index = 0; index < _urlComboBox.getItemCount(); index++)
            urls.append(_urlComboBox.getItemAt(index)).append(URLS_DELIMITER);
        Repository.getInstance().setProperty(URLS_PROPERTY, urls.toString());
    }
}
