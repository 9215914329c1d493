/*
 * A JDialog whose root pane binds the Escape key to dispose, so every subclass closes on Escape
 * with no extra code; its constructors only pass their arguments to JDialog.
 */
package com.mileren.admin.ui.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class EscapeDialog extends JDialog {

    static final long serialVersionUID = 5152349636714023924L;

    public EscapeDialog() {
        super();
    }

    public EscapeDialog(JFrame parenFrame, String title, boolean modal) {
        super(parenFrame, title, modal);
    }

    public EscapeDialog(JDialog parenDialog, String title, boolean modal) {
        super(parenDialog, title, modal);
    }

    public EscapeDialog(JDialog parenDialog, boolean modal) {
        super(parenDialog, modal);
    }

    public EscapeDialog(JFrame parenFrame, boolean modal) {
        super(parenFrame, modal);
    }

    /**
     * JDialog creates its root pane through this method during construction. The binding uses
     * WHEN_IN_FOCUSED_WINDOW, so Escape fires whichever component in the dialog has focus. Escape
     * disposes the dialog rather than hiding it.
     */
    protected JRootPane createRootPane() {
        JRootPane rPane = new JRootPane();
        KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
        Action actionListener = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                dispose();
            }
        };
        InputMap inputMap = rPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(stroke, "ESCAPE");
        rPane.getActionMap().put("ESCAPE", actionListener);

        return rPane;
    }
}
