/*
 * Swing file-chooser filter matching file names case-insensitively against lower-cased extensions,
 * with a description built from the extensions as given.
 */
package com.torvelio.tools.cluster;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the given extensions.
 */
public class FileFilterExt extends FileFilter {

    private final String[] _extensions;
    private final String _description;

    public FileFilterExt(String extension, String description) {
        // Locale.ENGLISH keeps lower-casing independent of the default locale, so "JAR" becomes
        // "jar" everywhere.
        _extensions = new String[] { extension.toLowerCase(Locale.ENGLISH) };
        _description = description + " (*." + extension + ")";
    }

    /**
     * The description lists the extensions, e.g. "*.jar, *.war, *.zip".
     */
    public FileFilterExt(String[] extensions) {
        _extensions = new String[extensions.length];
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < extensions.length; i++) {
            _extensions[i] = extensions[i].toLowerCase(Locale.ENGLISH);
            description.append(i == 0 ? "*." : ", *.").append(extensions[i]);
        }
        _description = description.toString();
    }

    @Override
    public boolean accept(File file) {
        // Directories pass so the user can still navigate into them.
        if (file.isDirectory())
            return true;
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        for (String extension : _extensions) {
            // The leading dot keeps "myjar" from matching extension "jar"; "lib.JAR" matches after
            // lower-casing.
            if (name.endsWith("." + extension))
                return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return _description;
    }
}
