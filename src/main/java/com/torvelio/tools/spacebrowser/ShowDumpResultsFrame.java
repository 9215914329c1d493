/*
 * Shows a configuration report as read-only text in a window, with a find bar above and Save As
 * and Close buttons below. setDump supplies the text and the container name, which sets the title
 * and the default file name for saving. Save As therefore depends on setDump having run first.
 * Close and Escape only hide the frame, so the same frame can be shown again with new text.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.util.UIHelper;
import com.mileren.start.SystemLocations;
import com.torvelio.tools.spacebrowser.utils.FindTextComponent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * Show dump results
 */
public class ShowDumpResultsFrame extends JFrame {

	static final long serialVersionUID = 5314884663101513090L;
	
	private final JTextArea textArea = new JTextArea();

	private final JScrollPane scrollPane = new JScrollPane(textArea);

	private final JButton saveAsButton = new JButton("Save As...");

	/**
	 * Search bar bound to the report text area.
	 */
	private final FindTextComponent _findTextComponent = new FindTextComponent(textArea);

	/**
	 * Created on the first Save As, starting in the system home location, then reused so later
	 * saves open in the folder last used.
	 */
	private JFileChooser fileChooser;

	private String curContainerName;
	
	public ShowDumpResultsFrame() {
		init();
		setSize(750, 450);
	}

	private void init() {
		setIconImage(UIHelper.getImageIcon("image/browser/jspacesIcon.png").getImage());
		
		textArea.setEditable(false);
		textArea.setFont(UIManager.getFont("JTextField.font"));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		Box closeButtonBox = createCloseButtonBox();
		
		getContentPane().add(closeButtonBox, BorderLayout.SOUTH);
		getContentPane().add(_findTextComponent, BorderLayout.NORTH);
		
		// Escape hides the frame without disposing it, the same as the Close button.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if(event.getKeyCode() == KeyEvent.VK_ESCAPE){
					ShowDumpResultsFrame.this.setVisible(false);
				}
			}
		});
	}
	
	private Box createCloseButtonBox() {
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ShowDumpResultsFrame.this.setVisible(false);
			}
		});
		saveAsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (fileChooser == null)
					fileChooser = new JFileChooser(SystemLocations.singleton().home().toString());

				// Colons become underscores in the stored name itself, e.g. "host:1234" is offered
				// as "host_1234.txt".
				curContainerName = curContainerName.replace(':', '_');
				fileChooser.setSelectedFile(new File(curContainerName + ".txt"));
				
				int returnVal = fileChooser.showSaveDialog(ShowDumpResultsFrame.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File selFile = fileChooser.getSelectedFile();
					try {
						ShowDumpResultsFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						FileOutputStream fos = new FileOutputStream(selFile);
						 // getBytes with no charset encodes the text with the platform default
						 // charset.
						 fos.write(textArea.getText().getBytes());
						 fos.flush();
						 fos.close();
					} catch (Exception e) {
						// Any failure while opening or writing the file is reported through
						// SpaceBrowser.showException; the finally block restores the cursor either
						// way.
						SpaceBrowser.showException(e.toString(), e);
					} finally {
						ShowDumpResultsFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}
		});
		JToolBar closeToolBar = new JToolBar();
		closeToolBar.setFloatable(false);
		closeToolBar.setRollover(true);
		closeToolBar.setBorderPainted(false);
		closeToolBar.add(saveAsButton);
		closeToolBar.add(Box.createHorizontalStrut(10));
		closeToolBar.add(closeButton);
		// Glue on both sides centres the toolbar within the bottom area.
		Box closeButtonBox = new Box(BoxLayout.X_AXIS);
		Box vertBox = new Box(BoxLayout.Y_AXIS);
		vertBox.add(Box.createVerticalStrut(2));
		vertBox.add(closeToolBar);
		vertBox.add(Box.createVerticalStrut(2));
		closeButtonBox.add(Box.createHorizontalGlue());
		closeButtonBox.add(vertBox);
		closeButtonBox.add(Box.createHorizontalGlue());
		return closeButtonBox;
	}
	
	public void setDump(String dump, String containerName) {
		// Kept for Save As, which derives the default file name from it.
		curContainerName = containerName;
		textArea.setText(dump);
		// Scroll to the top left
		textArea.select(0, 0);
		setTitle("Configuration report results for <" + containerName + ">");
	}
}
