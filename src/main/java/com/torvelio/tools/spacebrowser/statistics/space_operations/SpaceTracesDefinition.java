/*
 * A Swing panel that lets the user pick which space operation kinds are traced and how each one is
 * shown. Each of the nine kinds gets one horizontal row holding a checkbox, a ScallingCombo built
 * with that kind's color from SpaceColorMap, and a small color swatch. The constructor creates the
 * combos, then the swatches, paints the swatches through updateBackgrounds, ticks every checkbox
 * and adds the rows. getOperationsSelectionMap turns the checkbox states into a map keyed by
 * integer operation ids. A double click on any swatch opens one SpacePreferencesDialog that is
 * stored in a static field and shared by all instances.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import com.torvelio.tools.spacebrowser.statistics.AbstractTracesDefinition;
import com.torvelio.tools.spacebrowser.statistics.ScallingCombo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class SpaceTracesDefinition extends AbstractTracesDefinition implements ISpaceStatistics {
	static final long serialVersionUID = -3089709279368948121L;

    // keys are the operation type ids
    @Override
    public Map<Integer, Boolean> getOperationsSelectionMap() {
        // A new HashMap is built on every call, so the caller gets a snapshot of the checkbox
        // states at that moment. Later clicks do not change a map already returned, and editing
        // the map does not touch the checkboxes.
        final Map<Integer, Boolean> operationsSelectionMap = new HashMap<Integer, Boolean> ();

        // The ids are fixed here and follow neither the field order nor the row order on screen.
        // For example Read is 0, Write is 1 and Change is 8. Each id from 0 to 8 is used exactly
        // once, so renumbering one kind means checking the code that reads these keys.
        operationsSelectionMap.put(0, readCBox.isSelected());
        operationsSelectionMap.put(8, changeCBox.isSelected());
        operationsSelectionMap.put(7, executorsCBox.isSelected());
        operationsSelectionMap.put(6, notifyAcknowledgedCBox.isSelected());
        operationsSelectionMap.put(4, notifyRegistrationCBox.isSelected());
        operationsSelectionMap.put(5, notifySentCBox.isSelected());
        operationsSelectionMap.put(3, takeCBox.isSelected());
        operationsSelectionMap.put(2, updateCBox.isSelected());
        operationsSelectionMap.put(1, writeCBox.isSelected());
        
        return operationsSelectionMap;
    }

    /**
     * Static, so it is shared across every SpaceTracesDefinition. It is created lazily on the
     * first double click, using the _parentFrame of whichever instance was clicked. After that it
     * is reused, so the owners of instances clicked later are never passed to it.
     */
    private static SpacePreferencesDialog preferencesDialog;

	/**
	 * A fixed 55x20 swatch. The MatteBorder paints SystemColor.control over 6 px at the top and
	 * right and 3 px at the bottom, so the visible color area is 49x11. The class is an inner
	 * (non-static) class because its mouse listener reads the enclosing instance's _parentFrame.
	 */
	private class ColorPane extends JPanel {
		public ColorPane() {
			
			setBorder(new MatteBorder(new Insets(6, 0, 3, 6), SystemColor.control));
			Dimension preferedDim = new Dimension(55, 20);
			setPreferredSize(preferedDim);
			setMaximumSize(preferedDim);
			setMinimumSize(preferedDim);
			
			// double click opens the shared preferences dialog
			addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    // Single clicks are ignored. Any click count above one, whether a double or a
                    // triple click, shows the dialog, creating it first if the static field is
                    // still null.
                    if (event.getClickCount() > 1) {
                        if (preferencesDialog==null)
                            preferencesDialog = new SpacePreferencesDialog(_parentFrame);
                        preferencesDialog.setVisible(true);
                    }
                }
            });
		}
	}
	
	/**
	 * These label texts are the same strings the constructor and updateBackgrounds use as literal
	 * keys into the color mapping. Renaming a label alone does not change which color the row
	 * gets, because the lookups use their own string literals.
	 */
	final JCheckBox writeCBox =     new JCheckBox("Write");
    final JCheckBox readCBox =      new JCheckBox("Read");
    final JCheckBox takeCBox =      new JCheckBox("Take");
    final JCheckBox updateCBox =    new JCheckBox("Update");

    final JCheckBox notifyRegistrationCBox = new JCheckBox("Notify reg.");
    final JCheckBox notifySentCBox = new JCheckBox("Notify sent");
    final JCheckBox notifyAcknowledgedCBox = new JCheckBox("Notify ack.");
    final JCheckBox executorsCBox = new JCheckBox("Execute");

    final JCheckBox changeCBox = new JCheckBox("Change");

	/**
	 * One swatch per operation kind, filled with the kind's background color by updateBackgrounds.
	 */
	private ColorPane writeColor;
	private ColorPane readColor;
	private ColorPane takeColor;
    private ColorPane notifyRegistrationColor;
    private ColorPane notifySentColor;
    private ColorPane notifyAckColor;
    private ColorPane updateColor;

    private ColorPane executorsColor;

    private ColorPane changeColor;

    /**
     * One scaling combo per operation kind. Each is created once in the constructor with the color
     * the mapping held at that moment.
     */
    final ScallingCombo writeScalling;
    final ScallingCombo readScalling;
    final ScallingCombo takeScalling;
    final ScallingCombo notifyRegistrationScalling;
    final ScallingCombo notifySentScalling;
    final ScallingCombo notifyAckScalling;
    final ScallingCombo updateScalling;

    final ScallingCombo executorsScalling;

    final ScallingCombo changeScalling;

    /**
     * Owner frame handed to the shared preferences dialog when this instance is the first one
     * double-clicked.
     */
    private JFrame _parentFrame;

    public SpaceTracesDefinition(JFrame owner){
		_parentFrame = owner;

		// scalling combo's initializations defaults
		Map<String, Color> colorMapping = SpaceColorMap.instance().getColorMapping();
        writeScalling = new ScallingCombo(colorMapping.get("Write"));
        readScalling = new ScallingCombo(colorMapping.get("Read"));
        takeScalling = new ScallingCombo(colorMapping.get("Take"));
        notifyRegistrationScalling = new ScallingCombo(colorMapping.get("Notify reg."));
        notifySentScalling = new ScallingCombo(colorMapping.get("Notify sent"));
        notifyAckScalling = new ScallingCombo(colorMapping.get("Notify ack."));
        updateScalling = new ScallingCombo(colorMapping.get("Update"));

        executorsScalling = new ScallingCombo(colorMapping.get("Execute"));

        changeScalling = new ScallingCombo(colorMapping.get("Change"));


        //Color Panes
        writeColor = new ColorPane();
        readColor = new ColorPane();
        takeColor = new ColorPane();
        notifyRegistrationColor = new ColorPane();
        notifySentColor = new ColorPane();
        notifyAckColor = new ColorPane();
        updateColor = new ColorPane();

        executorsColor = new ColorPane();

        changeColor = new ColorPane();

        // This paints the initial swatch colors. Calling it before the swatches are created above
        // would dereference null fields.
        updateBackgrounds();

        // default selection to true
        writeCBox.setSelected(true);
        readCBox.setSelected(true);
        updateCBox.setSelected(true);
        notifyRegistrationCBox.setSelected(true);
        notifySentCBox.setSelected(true);
        notifyAcknowledgedCBox.setSelected(true);

        takeCBox.setSelected(true);
        executorsCBox.setSelected(true);

        changeCBox.setSelected(true);

        // Each row gets the same preferred and maximum size of 230x20. This keeps every row the
        // same height and caps its width.
        Dimension checkBoxOperDim = new Dimension(230, 20);   //width 230 height 20
        Box writeBox = new Box(BoxLayout.X_AXIS);
        Box readBox = new Box(BoxLayout.X_AXIS);
        Box notifyRegistrationBox = new Box(BoxLayout.X_AXIS);
        Box notifySentBox = new Box(BoxLayout.X_AXIS);
        Box notifyAckBox = new Box(BoxLayout.X_AXIS);
        Box takeBox = new Box(BoxLayout.X_AXIS);
        Box updateBox = new Box(BoxLayout.X_AXIS);

        Box executrosBox = new Box(BoxLayout.X_AXIS);

        Box changeBox = new Box(BoxLayout.X_AXIS);

        writeBox.setPreferredSize(checkBoxOperDim);
        writeBox.setMaximumSize(checkBoxOperDim);
        readBox.setPreferredSize(checkBoxOperDim);
        readBox.setMaximumSize(checkBoxOperDim);
        notifyRegistrationBox.setPreferredSize(checkBoxOperDim);
        notifyRegistrationBox.setMaximumSize(checkBoxOperDim);
        notifySentBox.setPreferredSize(checkBoxOperDim);
        notifySentBox.setMaximumSize(checkBoxOperDim);
        notifyAckBox.setPreferredSize(checkBoxOperDim);
        notifyAckBox.setMaximumSize(checkBoxOperDim);
        takeBox.setPreferredSize(checkBoxOperDim);
        takeBox.setMaximumSize(checkBoxOperDim);

        updateBox.setPreferredSize(checkBoxOperDim);
        updateBox.setMaximumSize(checkBoxOperDim);

        executrosBox.setPreferredSize(checkBoxOperDim);
        executrosBox.setMaximumSize(checkBoxOperDim);

        changeBox.setPreferredSize(checkBoxOperDim);
        changeBox.setMaximumSize(checkBoxOperDim);

		// Every row follows the same sequence: a 2 px strut, the checkbox, the combo, a 3 px
		// strut, the swatch and a 2 px strut. Keeping this order identical across rows makes the
		// checkboxes, combos and swatches line up in columns.
		writeBox.add(Box.createHorizontalStrut(2));
		writeBox.add(writeCBox);
		writeBox.add(writeScalling.getScallingCombo());
		writeBox.add(Box.createHorizontalStrut(3));
		writeBox.add(writeColor);
		writeBox.add(Box.createHorizontalStrut(2));

		readBox.add(Box.createHorizontalStrut(2));
		readBox.add(readCBox);
		readBox.add(readScalling.getScallingCombo());
		readBox.add(Box.createHorizontalStrut(3));
		readBox.add(readColor);
		readBox.add(Box.createHorizontalStrut(2));

		takeBox.add(Box.createHorizontalStrut(2));
		takeBox.add(takeCBox);
		takeBox.add(takeScalling.getScallingCombo());
		takeBox.add(Box.createHorizontalStrut(3));
		takeBox.add(takeColor);
		takeBox.add(Box.createHorizontalStrut(2));

		updateBox.add(Box.createHorizontalStrut(2));
		updateBox.add(updateCBox);
		updateBox.add(updateScalling.getScallingCombo());
		updateBox.add(Box.createHorizontalStrut(3));
		updateBox.add(updateColor);
		updateBox.add(Box.createHorizontalStrut(2));

		notifyRegistrationBox.add(Box.createHorizontalStrut(2));
		notifyRegistrationBox.add(notifyRegistrationCBox);
		notifyRegistrationBox.add(notifyRegistrationScalling.getScallingCombo());
		notifyRegistrationBox.add(Box.createHorizontalStrut(3));
		notifyRegistrationBox.add(notifyRegistrationColor);
		notifyRegistrationBox.add(Box.createHorizontalStrut(2));

		notifySentBox.add(Box.createHorizontalStrut(2));
		notifySentBox.add(notifySentCBox);
		notifySentBox.add(notifySentScalling.getScallingCombo());
		notifySentBox.add(Box.createHorizontalStrut(3));
		notifySentBox.add(notifySentColor);
		notifySentBox.add(Box.createHorizontalStrut(2));

		notifyAckBox.add(Box.createHorizontalStrut(2));
		notifyAckBox.add(notifyAcknowledgedCBox);
		notifyAckBox.add(notifyAckScalling.getScallingCombo());
		notifyAckBox.add(Box.createHorizontalStrut(3));
		notifyAckBox.add(notifyAckColor);
		notifyAckBox.add(Box.createHorizontalStrut(2));

        executrosBox.add(Box.createHorizontalStrut(2));
        executrosBox.add(executorsCBox);
        executrosBox.add(executorsScalling.getScallingCombo());
        executrosBox.add(Box.createHorizontalStrut(3));
        executrosBox.add(executorsColor);
        executrosBox.add(Box.createHorizontalStrut(2));

        changeBox.add(Box.createHorizontalStrut(2));
        changeBox.add(changeCBox);
        changeBox.add(changeScalling.getScallingCombo());
        changeBox.add(Box.createHorizontalStrut(3));
        changeBox.add(changeColor);
        changeBox.add(Box.createHorizontalStrut(2));

		// The rows are added in the order Write, Update, Read, Take, the three Notify rows,
		// Execute and Change. This differs from both the field order and the id order in
		// getOperationsSelectionMap.
		add(writeBox);
		add(updateBox);
		add(readBox);
		add(takeBox);
		add(notifyRegistrationBox);
		add(notifySentBox);
		add(notifyAckBox);
        add(executrosBox);

		add(changeBox);

        // Sizing runs after the rows are built. It pins each checkbox to 125x20 and each combo to
        // 45x20, so labels of different lengths still leave the combos and swatches aligned.
        setCheckBoxesSize();
        setComboBoxesSize();
	}

    private void setCheckBoxesSize() {
        // Setting the preferred, minimum and maximum size to the same 125x20 value stops box
        // layouts from stretching or shrinking the checkboxes.
        Dimension checkBoxesDimension = new Dimension(125, 20);
        writeCBox.setPreferredSize(checkBoxesDimension);
        readCBox.setPreferredSize(checkBoxesDimension);
        takeCBox.setPreferredSize(checkBoxesDimension);
        notifyRegistrationCBox.setPreferredSize(checkBoxesDimension);
        notifySentCBox.setPreferredSize(checkBoxesDimension);
        notifyAcknowledgedCBox.setPreferredSize(checkBoxesDimension);
        updateCBox.setPreferredSize(checkBoxesDimension);

        executorsCBox.setPreferredSize(checkBoxesDimension);

        changeCBox.setPreferredSize(checkBoxesDimension);

        writeCBox.setMinimumSize(checkBoxesDimension);
        readCBox.setMinimumSize(checkBoxesDimension);
        takeCBox.setMinimumSize(checkBoxesDimension);
        notifyRegistrationCBox.setMinimumSize(checkBoxesDimension);
        notifySentCBox.setMinimumSize(checkBoxesDimension);
        notifyAcknowledgedCBox.setMinimumSize(checkBoxesDimension);
        updateCBox.setMinimumSize(checkBoxesDimension);

        executorsCBox.setMinimumSize(checkBoxesDimension);

        changeCBox.setMinimumSize(checkBoxesDimension);

        writeCBox.setMaximumSize(checkBoxesDimension);
        readCBox.setMaximumSize(checkBoxesDimension);
        takeCBox.setMaximumSize(checkBoxesDimension);
        notifyRegistrationCBox.setMaximumSize(checkBoxesDimension);
        notifySentCBox.setMaximumSize(checkBoxesDimension);
        notifyAcknowledgedCBox.setMaximumSize(checkBoxesDimension);
        updateCBox.setMaximumSize(checkBoxesDimension);

        executorsCBox.setMaximumSize(checkBoxesDimension);

        changeCBox.setMaximumSize(checkBoxesDimension);
    }

    private void setComboBoxesSize() {
        // Each combo is fixed at 45x20 by giving it equal preferred, maximum and minimum sizes.
        Dimension comboSize = new Dimension(45, 20);  // x45 x20
        writeScalling.getScallingCombo().setPreferredSize(comboSize);
        readScalling.getScallingCombo().setPreferredSize(comboSize);
        takeScalling.getScallingCombo().setPreferredSize(comboSize);
        notifyRegistrationScalling.getScallingCombo().setPreferredSize(comboSize);
        notifySentScalling.getScallingCombo().setPreferredSize(comboSize);
        notifyAckScalling.getScallingCombo().setPreferredSize(comboSize);
        updateScalling.getScallingCombo().setPreferredSize(comboSize);

        executorsScalling.getScallingCombo().setPreferredSize(comboSize);

        changeScalling.getScallingCombo().setPreferredSize(comboSize);

        writeScalling.getScallingCombo().setMaximumSize(comboSize);
        readScalling.getScallingCombo().setMaximumSize(comboSize);
        takeScalling.getScallingCombo().setMaximumSize(comboSize);
        notifyRegistrationScalling.getScallingCombo().setMaximumSize(comboSize);
        notifySentScalling.getScallingCombo().setMaximumSize(comboSize);
        notifyAckScalling.getScallingCombo().setMaximumSize(comboSize);
        updateScalling.getScallingCombo().setMaximumSize(comboSize);

        executorsScalling.getScallingCombo().setMaximumSize(comboSize);

        changeScalling.getScallingCombo().setMaximumSize(comboSize);

        writeScalling.getScallingCombo().setMinimumSize(comboSize);
        readScalling.getScallingCombo().setMinimumSize(comboSize);
        takeScalling.getScallingCombo().setMinimumSize(comboSize);
        notifyRegistrationScalling.getScallingCombo().setMinimumSize(comboSize);
        notifySentScalling.getScallingCombo().setMinimumSize(comboSize);
        notifyAckScalling.getScallingCombo().setMinimumSize(comboSize);
        updateScalling.getScallingCombo().setMinimumSize(comboSize);

        executorsScalling.getScallingCombo().setMinimumSize(comboSize);

        changeScalling.getScallingCombo().setMinimumSize(comboSize);
    }

    /**
     * The color mapping is fetched again on every call, so each call paints whatever the
     * SpaceColorMap singleton holds at that point. Only the nine swatches are repainted. The
     * ScallingCombo instances keep the colors they were constructed with.
     */
    @Override
    public void updateBackgrounds() {
		Map<String, Color> colorMapping = SpaceColorMap.instance().getColorMapping();

		writeColor.setBackground(colorMapping.get("Write"));
		takeColor.setBackground(colorMapping.get("Take"));
		readColor.setBackground(colorMapping.get("Read"));
		updateColor.setBackground(colorMapping.get("Update"));
		notifyRegistrationColor.setBackground(colorMapping.get("Notify reg."));
		notifySentColor.setBackground(colorMapping.get("Notify sent"));
		notifyAckColor.setBackground(colorMapping.get("Notify ack."));
		executorsColor.setBackground(colorMapping.get("Execute"));
		changeColor.setBackground(colorMapping.get("Change"));
	}
}
