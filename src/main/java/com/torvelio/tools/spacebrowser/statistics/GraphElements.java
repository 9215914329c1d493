/*
 * Side panel of controls for statistics history graphs: the caller's traces box, a duration
 * spinner in minutes with an Apply button, two exclusive graph-type radio buttons, a history
 * checkbox, and Export and Clear buttons. The panel listens to its own three buttons and turns
 * each click into a call on the IStatisticsPanelManager. Apply passes the spinner's minutes
 * together with the traces box's selection map; Clear can export first and then clears with the
 * current minutes; Export saves to a chosen path. The file chooser is made on the first export and
 * reused, opening in a statistics_history folder under the product UI home directory.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.mileren.admin.ui.util.UIHelper;
import com.torvelio.tools.cluster.FileFilterExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GraphElements extends JPanel implements ActionListener {
	static final long serialVersionUID = 7840253185210076091L;

	private JCheckBox enableHistoryGraphsCheckBox;

	/**
	 * Supplied by the caller; this panel gives it a titled border and asks it for the operation
	 * selection on each Apply.
	 */
	public final AbstractTracesDefinition _tracesDefinitionsBox;

	protected JRadioButton opertionRadio = new JRadioButton("Display Total Operations Count History");

	public JRadioButton tpRadio = new JRadioButton("Display TP[Operations/Sec] History");
	
	/**
	 * Holds the history duration in minutes; the value is read when Apply or Clear is clicked.
	 */
	private SpinnerNumberModel timeSpinnerModel;

	private JSpinner timeSpinner;

	private JButton applyButton;

	private JButton clearButton;

	private JButton exportButton;

	/**
	 * Shared size for the Apply, Export and Clear buttons.
	 */
	private Dimension buttonSize = new Dimension(85, 23);

	/**
	 * Made on the first export and reused, so later dialogs start where the last one left off.
	 */
	private JFileChooser _fileChooser;

	private JFrame _parentFrame;

	private IStatisticsPanelManager _statisticsPanelManager;

	public GraphElements(JFrame parentFrame, AbstractTracesDefinition tracesDefinitionsBox, IStatisticsPanelManager statisticPanelManager,
			boolean enableStatisticsHistory) {
		super(new BorderLayout());

		_statisticsPanelManager = statisticPanelManager;
		_parentFrame = parentFrame;
		_tracesDefinitionsBox = tracesDefinitionsBox;

		Box centralBox = new Box(BoxLayout.Y_AXIS);

		// Its state is only read through isHistoryGraphsEnabled; no listener is attached.
		enableHistoryGraphsCheckBox = new JCheckBox("Enable History Graphs", enableStatisticsHistory);
		enableHistoryGraphsCheckBox.setToolTipText("Enables tracking statistics history.");

		// ButtonGroup that doesn't allow multiple selection
		ButtonGroup graphType = new ButtonGroup();
		graphType.add(opertionRadio);
		graphType.add(tpRadio);

		_tracesDefinitionsBox.setBorder(BorderFactory.createTitledBorder("Color/Scale Definitions"));

		Box timeDefinitionBox = createTimeResolutionComponent();
		centralBox.setPreferredSize(new Dimension(240, 200));
		centralBox.setMaximumSize(new Dimension(240, 200));
		centralBox.add(_tracesDefinitionsBox);
		centralBox.add(Box.createVerticalStrut(10));

		// Throughput history is the default graph type.
		tpRadio.setSelected(true);

		
		Box cbBox = new Box(BoxLayout.X_AXIS);
		cbBox.add(enableHistoryGraphsCheckBox);
		cbBox.add(Box.createHorizontalGlue());

		Box rbBox1 = new Box(BoxLayout.X_AXIS);
		Box rbBox2 = new Box(BoxLayout.X_AXIS);

		rbBox1.add(tpRadio);
		rbBox1.add(Box.createHorizontalGlue());
		rbBox2.add(opertionRadio);
		rbBox2.add(Box.createHorizontalGlue());

		// Glue takes up spare height between the traces box and the controls below it.
		centralBox.add(Box.createVerticalGlue());
		centralBox.add(timeDefinitionBox);
		centralBox.add(Box.createVerticalStrut(15));
		centralBox.add(rbBox1);
		centralBox.add(Box.createVerticalStrut(1));
		centralBox.add(rbBox2);
		centralBox.add(Box.createVerticalStrut(20));
		centralBox.add(cbBox);
		centralBox.add(Box.createVerticalStrut(35));


		Box buttonsBox = createButtonBox();
		
		add(centralBox, BorderLayout.CENTER);
		add(buttonsBox, BorderLayout.SOUTH);

		centralBox.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 1));
	}

	public Box createTimeResolutionComponent() {
		// Minutes: starts at 10, moves by 10 per arrow click (10, 20, 30), has no upper bound and
		// a lower bound of 1.
		timeSpinnerModel = new SpinnerNumberModel();

		timeSpinnerModel.setMaximum(null);
		timeSpinnerModel.setStepSize(10);
		timeSpinnerModel.setValue(10);
		timeSpinnerModel.setMinimum(1);

		timeSpinner = new JSpinner(timeSpinnerModel);
		timeSpinner.setPreferredSize(new Dimension(70, 22));
		timeSpinner.setMaximumSize(new Dimension(70, 22));

		applyButton = new JButton("Apply");
		applyButton.setToolTipText("Apply measurement duration in minutes");
		applyButton.setMaximumSize(buttonSize);
		applyButton.setMaximumSize(buttonSize);
		applyButton.setMinimumSize(buttonSize);

		JLabel minutesLabel = new JLabel("minutes");

		Box timeResolutionBox = new Box(BoxLayout.X_AXIS);
		timeResolutionBox.add(timeSpinner);
		timeResolutionBox.add(Box.createHorizontalStrut(3));
		timeResolutionBox.add(minutesLabel);
		timeResolutionBox.add(Box.createHorizontalStrut(15));
		timeResolutionBox.add(applyButton);

		timeResolutionBox.setBorder(BorderFactory.createTitledBorder("History Measurement Duration"));
		timeResolutionBox.setPreferredSize(new Dimension(243, 55));
		timeResolutionBox.setMaximumSize(new Dimension(243, 55));
		
		applyButton.addActionListener(this);

		return timeResolutionBox;
	}

	private Box createButtonBox() {
		clearButton = new JButton("Clear Graph");
		exportButton = new JButton("Export");

		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(exportButton);
		buttonsBox.add(Box.createHorizontalStrut(10));
		buttonsBox.add(clearButton);
		buttonsBox.add(Box.createHorizontalGlue());

		
		exportButton.setPreferredSize(buttonSize);
		clearButton.setPreferredSize(buttonSize);
		exportButton.setMaximumSize(buttonSize);
		clearButton.setMaximumSize(buttonSize);
		exportButton.setMinimumSize(buttonSize);
		clearButton.setMinimumSize(buttonSize);

		exportButton.setToolTipText("Select Excel file for export history data");
		clearButton.setToolTipText("<HTML>Clear both Statistics History graphs<BR>and restart measurement</HTML>");

		clearButton.addActionListener(this);
		exportButton.addActionListener(this);

		// Sets a 4-pixel bottom margin on this whole panel, not on the buttons box.
		setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

		return buttonsBox;
	}
	
	public void updateBackgrounds() {
		_tracesDefinitionsBox.updateBackgrounds();
	}
	
	public boolean isHistoryGraphsEnabled() {
		return enableHistoryGraphsCheckBox.isSelected();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Yes exports first, and the clear still runs even if that save dialog is cancelled; No,
		// or closing the dialog, clears without exporting.
		if (source.equals(clearButton)) {
			int selOption = JOptionPane.showConfirmDialog(_statisticsPanelManager.getParentFrame(),
					"Do you want to export graphs history to file before clearing?", "Clear History Graphs", JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			if (selOption == JOptionPane.YES_OPTION)
				performExportStatistics();

			// The Integer model value is unboxed to the int the manager expects.
			_statisticsPanelManager.clearStatisticsHistoryGraphs((Integer) timeSpinnerModel.getValue());
		} else if (source.equals(exportButton)) {
			performExportStatistics();
		} else if (source.equals(applyButton)) {
			// Taken from the traces box at click time, so the latest selection is the one applied.
			Map<Integer, Boolean> operationsSelectionMap = _tracesDefinitionsBox.getOperationsSelectionMap();
			
			_statisticsPanelManager.apply((Integer) timeSpinnerModel.getValue(), operationsSelectionMap);
		}
	}

	private void performExportStatistics() {
		// The wait cursor covers making the folder and the chooser; finally restores the default
		// cursor even if either step throws.
		if (_fileChooser == null) {
			try {
				_parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				File statisticsFolder = getUIStatisticsHistoryHomeDirectory();

				_fileChooser = new JFileChooser(statisticsFolder);
				FileFilterExt xlsFilter = new FileFilterExt("xls", "Excel xls file");
				_fileChooser.addChoosableFileFilter(xlsFilter);
			} finally {
				_parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		// Anything but approval, such as Cancel or closing the dialog, saves nothing.
		int selOption = _fileChooser.showSaveDialog(_parentFrame);
		if (selOption == JFileChooser.APPROVE_OPTION) {
			File selectedFile = _fileChooser.getSelectedFile();
			String selPath = selectedFile.getPath();

			// Case-sensitive check: report becomes report.xls, report.xls stays as is, and
			// report.XLS becomes report.XLS.xls.
			if (!selPath.endsWith(".xls"))
				selPath += ".xls";

			_statisticsPanelManager.saveStatisticsHistoryToFile(selPath);
		}
	}
	
	/**
	 * Public and static; mkdir makes only the last level, and the File is returned whether or not
	 * the folder now exists.
	 */
	public static File getUIStatisticsHistoryHomeDirectory() {
		File statisticsFolder = new File(UIHelper.getProductUIHomeDirectory(), "statistics_history");
		if (statisticsFolder.exists() == false)
			statisticsFolder.mkdir();
		
		return statisticsFolder;
	} 

}
