/*
 * Shows an editable PropertiesTable in a titled vertical box, with buttons to add a blank row,
 * remove the selected row and load a .properties file into the table. A single actionPerformed
 * serves all three buttons by comparing the event source against each button field. getProperties
 * reads the table's current contents and clear empties it.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.util.FilteredFileChooser;
import com.mileren.grid.gsc.ui.PropertiesTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * This class represents a graphical component for the Processing Unit properties in a visual
 * property Table
 */
@SuppressWarnings("serial")
public class PropertiesPanel extends Box implements ActionListener
{
	/** serialVersionUID. */
	static final long serialVersionUID = -5720797580022212561L;

	private PropertiesTable propertiesTable =
			new PropertiesTable(true, new Color(230, 230, 230));
	/**
	 * Created on the first load and reused, so later loads open in the folder last used.
	 */
	private FilteredFileChooser propertiesFileChooser;

	private JButton _addPropertyButton;
	private JButton _removeProperyButton;
	private JButton _loadProps;

	/**
	 * Root of the component tree, resolved on the first load because the panel has none until it
	 * is shown.
	 */
	private Component _parentComponent;
	/**
	 * May be null, in which case the chooser is given a null start directory.
	 */
	private String _deployDir;

	public PropertiesPanel(String deployDir)
	{
		super(BoxLayout.Y_AXIS);
		_deployDir = deployDir;
		final Box buttonsBox = new Box(BoxLayout.X_AXIS);

		_addPropertyButton = createAddRemoveButton("+");
		_removeProperyButton = createAddRemoveButton("-");
		_loadProps = new JButton("Load Properties ...");

		_loadProps.addActionListener(this);
		_addPropertyButton.addActionListener(this);
		_removeProperyButton.addActionListener(this);
		_loadProps.setToolTipText("Load Properties for the Space from a properties file");
		buttonsBox.add(Box.createHorizontalStrut(5));
		buttonsBox.add(_addPropertyButton);
		buttonsBox.add(Box.createHorizontalStrut(5));
		buttonsBox.add(_removeProperyButton);
		buttonsBox.add(Box.createHorizontalStrut(5));
		buttonsBox.add(_loadProps);
		buttonsBox.add(Box.createHorizontalGlue());

		add(propertiesTable);
		add(Box.createVerticalStrut(2));
		add(buttonsBox);

		setBorder(BorderFactory.createTitledBorder("Properties"));
	}

	/**
	 * Declared after the constructor, but field initializers run before the constructor body, so
	 * the size is already set when createAddRemoveButton uses it.
	 */
	private final Dimension buttonSize = new Dimension(24, 22);

	private JButton createAddRemoveButton(String text)
	{
		final JButton button = new JButton(text);

		button.setPreferredSize(buttonSize);
		button.setMinimumSize(buttonSize);
		return button;
	}

	/**
	 * Listens to the actions from the Buttons and the FileChooser on this Pane.
	 */
	public void actionPerformed(ActionEvent e)
	{
		final Object source = e.getSource();

		if (source == _loadProps)
		{
			if (propertiesFileChooser == null)
			{
				try
				{
					if (_parentComponent == null)
						initParentComponent();

					// Wait cursor while the chooser is built; the finally block restores it even
					// if construction throws.
					_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					File deployDir = null;
					if (_deployDir != null)
						deployDir = new File(_deployDir);

					propertiesFileChooser =
							new FilteredFileChooser(_parentComponent, deployDir,
									"Select Properties file", "Load", ".properties");
				}
				finally
				{
					_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}

			final File propsFile = propertiesFileChooser.getFile();

			if (propsFile == null)
				return; // cancelled

			final Properties properties = new Properties();

			// try-with-resources closes the stream; the table is updated only after the whole file
			// has loaded.
			try (FileInputStream in = new FileInputStream(propsFile.getCanonicalPath()))
			{
				properties.load(in);
				propertiesTable.setProperties(properties);
			}
			catch (IOException exc)
			{
				// On a read failure the stack trace is printed and the table is left as it was.
				exc.printStackTrace();
			}
		}
		else if (source == _addPropertyButton)
		{
			// Ends any cell edit in progress before the set of rows changes.
			propertiesTable.stopCellEditing();
			// Adds an empty key and value row for the user to fill in.
			propertiesTable.addMapping("", "");
		}
		else if (source == _removeProperyButton)
		{
			propertiesTable.stopCellEditing();
			propertiesTable.removeSelectedRow();
		}
	}

	private void initParentComponent()
	{
		_parentComponent = SwingUtilities.getRoot(this);
	}

	/**
	 * @return the properties that are defined on this panel
	 */
	public Properties getProperties()
	{
		// Returns whatever mappings the table holds at the time of the call.
		return propertiesTable.getProperties();
	}

	public void clear()
	{
		propertiesTable.clearTable();
	}
}
