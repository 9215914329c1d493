package com.torvelio.tools.spacebrowser;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that accepts only a whole number. When limited, the number must also lie between the
 * minimum and maximum; an edit that breaks the rule beeps and is refused. A number below a positive
 * minimum is taken while it is typed, as more digits can reach the minimum, and reads as the minimum.
 */
public class WholeNumberField extends JTextField {

    static final long serialVersionUID = 1L;

    private final boolean _isLimited;
    private final int _minValue;
    private final int _maxValue;

    public WholeNumberField(boolean isLimited, int minValue, int maxValue) {
        _isLimited = isLimited;
        _minValue = minValue;
        _maxValue = maxValue;
        setHorizontalAlignment(JTextField.RIGHT);
        setDocument(new WholeNumberDocument());
    }

    /**
     * @return the number shown, or the minimum when the field is empty, holds only a minus sign or a
     *         number below it
     */
    public int getValue() {
        String text = getText().trim();
        return text.length() == 0 || text.equals("-") ? _minValue : Math.max(_minValue, Integer.parseInt(text));
    }

    public void setValue(int value) {
        setText(String.valueOf(value));
    }

    private boolean isValid(String text) {
        // Empty text is allowed so the field can be cleared while typing.
        if (text.length() == 0)
            return true;
        // A lone minus sign is a partial negative number, allowed only if negatives are.
        if (text.equals("-"))
            return !_isLimited || _minValue < 0;
        try {
            int value = Integer.parseInt(text);
            return !_isLimited || (value >= Math.min(_minValue, 0) && value <= _maxValue);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private class WholeNumberDocument extends PlainDocument {
        static final long serialVersionUID = 1L;

        @Override
        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            if (str == null)
                return;
            String text = getText(0, getLength());
            if (isValid(text.substring(0, offset) + str + text.substring(offset)))
                super.insertString(offset, str, a);
            else
                Toolkit.getDefaultToolkit().beep();
        }

        @Override
        public void remove(int offset, int length) throws BadLocationException {
            String text = getText(0, getLength());
            if (isValid(text.substring(0, offset) + text.substring(offset + length)))
                super.remove(offset, length);
            else
                Toolkit.getDefaultToolkit().beep();
        }
    }
}
