package com.mileren.admin.ui.security.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .properties files (the suffix in any case).
 */
public class PropertiesFileFilter extends FileFilter {

	private final String _description;

	public PropertiesFileFilter(String description) {
		_description = description;
	}

	public boolean accept(File file) {
		// Directories are accepted so the chooser can still open folders.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".properties");
	}

	public String getDescription() {
		return _description;
	}
}
