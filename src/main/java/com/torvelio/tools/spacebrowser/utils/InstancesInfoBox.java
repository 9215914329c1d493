package com.torvelio.tools.spacebrowser.utils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Horizontal box with one or two counts, e.g. "Total: 3 data types" or
 * "Total: 4 defined cluster members, 2 alive cluster members".
 */
public class InstancesInfoBox extends Box {

    static final long serialVersionUID = 1L;

    private final JLabel _label = new JLabel();
    private final String _name;
    private final String _name2;
    private int _count;
    private int _count2;

    public InstancesInfoBox(String name) {
        this(name, null);
    }

    /**
     * @param name  what the first count counts, in singular
     * @param name2 what the second count counts, in singular; null shows only the first count
     */
    public InstancesInfoBox(String name, String name2) {
        super(BoxLayout.X_AXIS);
        _name = name;
        _name2 = name2;
        add(Box.createHorizontalStrut(5));
        add(_label);
        add(Box.createHorizontalStrut(10));
        // Shows "Total: 0 ...s" until a count is set.
        updateText();
    }

    public void setCount(int count) {
        _count = count;
        updateText();
    }

    public void setCount2(int count) {
        _count2 = count;
        updateText();
    }

    private void updateText() {
        String text = "Total: " + describe(_count, _name);
        // The second count is kept even with no second name, but it is never shown.
        if (_name2 != null)
            text += ", " + describe(_count2, _name2);
        _label.setText(text);
    }

    private static String describe(int count, String name) {
        // The plural just adds "s": 1 gives "1 data type", 0 gives "0 data types".
        return count + " " + name + (count == 1 ? "" : "s");
    }
}
