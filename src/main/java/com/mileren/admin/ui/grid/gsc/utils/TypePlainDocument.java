package com.mileren.admin.ui.grid.gsc.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class extends the PlainDocument class and supports document types validation.
 */
public class TypePlainDocument extends PlainDocument
{
	static final long serialVersionUID = 5130981906390865877L;
	
	/**
	 * The type of the current document.
	 */
	private int documentType;
	
	/**
	 * Integer document type.
	 */
	public static final int DT_INT = 1;
	
	/**
	 * Long document type.
	 */
	public static final int DT_LONG = 2;
	
	/**
	 * Float document type.
	 */
	public static final int DT_FLOAT = 3;
	
	/**
	 * Double document type.
	 */
	public static final int DT_DOUBLE = 4;
	
	/**
	 * String document type.
	 */
	public static final int DT_STRING = 5;
	
	/**
	 * Constructor.
	 */
	public TypePlainDocument(int docType) 
	{
		documentType = docType;
	}

	/**
	 * Inserts a string of content.
	 */
	public void insertString(int offset, String  str, AttributeSet attributes) throws BadLocationException 
	{
		if (str == null) 
		{
			return;
		}
		
		// The check runs on the text as it would read after the insert, so a partial number that
		// cannot parse yet, such as "-" in an int field, is refused with a beep.
		if (!isValid(offset, str))
			Toolkit.getDefaultToolkit().beep();
		
		else
			super.insertString(offset, str, attributes);
	}
	    
	/**
	 * Check if valid.
	 */
	private boolean isValid(int offs, String str) throws BadLocationException
	{
		String currStr = getText(0, getLength());
		// Splices the new text in at the offset; for example "12" with "5" at offset 1 is checked
		// as "152".
		String newStr = currStr.substring(0, offs) + str + currStr.substring(offs, currStr.length());
		
		// An empty insert into an empty field is let through rather than failing to parse.
		if (newStr.length() == 0)
			return true;
		
		try
		{
			// DT_STRING and any unknown type match no case, so any text is accepted.
			switch (documentType)
			{
				case DT_INT:
					Integer.parseInt(newStr);
					break;
				case DT_LONG:
					Long.parseLong(newStr);
					break;
				case DT_FLOAT:
					Float.parseFloat(newStr);
					break;
				case DT_DOUBLE:
					Double.parseDouble(newStr);
					break;
			}
		}
		catch (NumberFormatException ee)
		{
			return false;
		}
		
		return true;
	}
}
