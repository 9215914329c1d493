/*
 * Wraps a JFileChooser set up as an open dialog. It lists folders and files whose names end with
 * an extension. getFile shows the chooser modally over the parent and returns the chosen file, or
 * null when the user cancels or closes it.
 */
package com.mileren.admin.ui.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FilteredFileChooser {

    private final JFileChooser chooser;
    private final Component parent;

    public FilteredFileChooser(Component parent, File path, String title, String approveButtonText, String extension) {
        this.parent = parent;
        // A null extension falls back to ".xml", and a null button text falls back to "Deploy".
        if (extension == null) {
            extension = ".xml";
        }

        final String fileExt = extension;
        if (path == null) {
            chooser = new JFileChooser();
        } else {
            chooser = new JFileChooser(path);
        }

        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle(title);

        if (approveButtonText == null) {
            approveButtonText = "Deploy";
        }

        chooser.setApproveButtonText(approveButtonText);
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                } else {
                    // A plain, case-sensitive suffix test: with ".xml", "a.XML" is hidden and
                    // "a.xml" is shown.
                    return file.getName().endsWith(fileExt);
                }
            }

            public String getDescription() {
                return fileExt;
            }
        };
        chooser.setFileFilter(filter);
    }

    public File getFile() {
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }

        return null;
    }

}
