/*
 * Shows a right-aligned search icon and a fixed-size text field that reports every text change to
 * the given ISearchComponent. Each insert or removal in the field's document calls search with the
 * field's whole current text. Pressing Escape or calling clear() empties the field. When the field
 * held text, that removal fires the same listener, so search runs with "".
 */
package com.mileren.admin.ui.grid.space;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a searchEditor concrete implementation.
 */
public class SearchEditor extends JPanel {
    static final long serialVersionUID = 8010474985699597052L;

    private JTextField editor = new JTextField();

    /**
     * Allocates a new <code>SearchEditor</code> object with specified {@link ISearchComponent} object.
     */
    public SearchEditor(final ISearchComponent searchComponent) {

        // Initialization assistance.
        this.setLayout(new BorderLayout());
        // Glue comes first so any extra width lands to the left of the icon and field.
        Box searchEditorBox = new Box(BoxLayout.X_AXIS);
        searchEditorBox.add(Box.createHorizontalGlue());

        // For the icon label.
        ImageIcon searchIcon = new ImageIcon(getClass().getResource("/image/browser/search.png"));
        final JLabel searchIconLabel = new JLabel(searchIcon);
        searchEditorBox.add(searchIconLabel);


        // Leaves a 2-pixel gap between the icon and the field.
        searchEditorBox.add(Box.createHorizontalStrut(2));
        searchEditorBox.add(editor);
        // At EAST, BorderLayout sizes the box to its preferred width against the right edge.
        this.add(searchEditorBox, BorderLayout.EAST);

        // Handles some listeners for text searching.
        editor.getDocument().addDocumentListener(new DocumentListener() {

            // Passes the full text rather than just the inserted fragment.
            public void insertUpdate(DocumentEvent e) {
                searchComponent.search(editor.getText());
            }

            // Also fires for setText("") from Escape or clear(), which triggers a search with an
            // empty string.
            public void removeUpdate(DocumentEvent e) {
                searchComponent.search(editor.getText());
            }

            // Attribute changes do not alter the text, so no search runs.
            public void changedUpdate(DocumentEvent e) {
            }
        });

        // Listen to the escape key press.
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent keyEvent) {
                // Only clears the field. The document listener then runs the search.
                if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    editor.setText("");
                }
            }
        });

        // Set the editor's fixed size.
        editor.setPreferredSize(new Dimension(150, 23));
        // A maximum equal to the preferred size stops BoxLayout from stretching the field past
        // 150x23.
        editor.setMaximumSize(new Dimension(150, 23));
    }


    /**
     * Clears the search editor.
     */
    public void clear() {
        // Fires removeUpdate only when the field had text.
        editor.setText("");
    }
}
