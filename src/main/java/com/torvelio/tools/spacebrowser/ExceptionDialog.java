/*
 * Logs an error and shows it in a reusable modal dialog with a bold prefix, the error's message,
 * and a stack trace that starts hidden and is toggled by a Details button. showException writes
 * the log entry and builds the trace text on the calling thread. It then fills and shows the
 * dialog on the event thread, resetting the details state each time.
 */
package com.torvelio.tools.spacebrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal dialog showing an error message, with the stack trace behind a Details button. Every error
 * shown is also logged.
 */
public class ExceptionDialog extends JDialog {

    static final long serialVersionUID = 1L;

    /**
     * The logger name is fixed, not taken from this class.
     */
    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

    private final JLabel _messageLabel = new JLabel();
    private final JTextArea _detailsArea = new JTextArea(12, 60);
    private final JScrollPane _detailsPane = new JScrollPane(_detailsArea);
    private final JButton _detailsButton = new JButton("Details >>");

    /**
     * @param imagesPath resource folder holding exceptionIcon.gif, e.g. "/image/browser"
     */
    public ExceptionDialog(JFrame parentFrame, String imagesPath) {
        super(parentFrame, "Error", true);
        // A missing icon just leaves the label without one.
        URL iconURL = getClass().getResource(imagesPath + "/exceptionIcon.gif");
        if (iconURL != null)
            _messageLabel.setIcon(new ImageIcon(iconURL));
        _messageLabel.setIconTextGap(12);
        _messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _detailsArea.setEditable(false);
        _detailsPane.setVisible(false);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        _detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Packing after the toggle grows or shrinks the dialog to fit the trace area.
                _detailsPane.setVisible(!_detailsPane.isVisible());
                _detailsButton.setText(_detailsPane.isVisible() ? "<< Details" : "Details >>");
                pack();
            }
        });
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(_detailsButton);
        buttonsPanel.add(okButton);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(_messageLabel, BorderLayout.CENTER);
        topPanel.add(buttonsPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(_detailsPane, BorderLayout.CENTER);
        getRootPane().setDefaultButton(okButton);
        // Keeps the dialog at a usable size when pack fits it to a short message.
        setMinimumSize(new Dimension(400, 130));
    }

    public void showException(String msg, Throwable ex) {
        // Passing null as msg makes this text both the shown prefix and the logged message.
        showException(msg, null, ex);
    }

    /**
     * Shows messagePrefix and the error's message; the error is logged with msg, or with
     * messagePrefix when msg is null. Safe to call from any thread.
     */
    public void showException(final String messagePrefix, String msg, final Throwable err) {
        if (_logger.isErrorEnabled())
            _logger.error(msg != null ? msg : messagePrefix, err);

        StringWriter trace = new StringWriter();
        if (err != null)
            err.printStackTrace(new PrintWriter(trace));
        final String details = trace.toString();
        // Falls back to the class name when the error has no message, and to empty text when there
        // is no error.
        final String errText = err == null ? "" : (err.getMessage() != null ? err.getMessage() : err.getClass().getName());
        Runnable show = new Runnable() {
            public void run() {
                _messageLabel.setText("<html><b>" + escape(messagePrefix) + "</b><br>" + escape(errText) + "</html>");
                _detailsArea.setText(details);
                _detailsArea.setCaretPosition(0);
                // With no error there is no trace, so Details is disabled.
                _detailsButton.setEnabled(err != null);
                // The details are folded again on every show, whatever state the previous error
                // left.
                _detailsPane.setVisible(false);
                _detailsButton.setText("Details >>");
                pack();
                setLocationRelativeTo(getOwner());
                setVisible(true);
            }
        };
        // On the event thread the modal dialog is shown at once and this call returns after it
        // closes; from other threads the show is queued and the call returns immediately.
        if (SwingUtilities.isEventDispatchThread())
            show.run();
        else
            SwingUtilities.invokeLater(show);
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added for angle brackets are not escaped
        // again, e.g. "a<b" becomes "a&lt;b"; this keeps error text from being read as HTML by the
        // label.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
