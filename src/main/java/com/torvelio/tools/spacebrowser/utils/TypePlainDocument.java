/*
 * Text document for numeric input fields: each insertion is applied only if the complete resulting
 * text still parses as the configured type, otherwise the system beeps and the text stays
 * unchanged. DT_STRING, and any unlisted type code, accepts every insertion.
 */
package com.torvelio.tools.spacebrowser.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TypePlainDocument extends PlainDocument
{
    static final long serialVersionUID=-4071323531225513243L;

	private int documentType;
    
    public static final int DT_INT		= 1;
    public static final int DT_LONG		= 2;
    public static final int DT_FLOAT	= 3;
    public static final int DT_DOUBLE	= 4;
    public static final int DT_STRING	= 5;

    public TypePlainDocument(int docType)
    {
	documentType = docType;
    }

    public void insertString(int offset, String str, AttributeSet a)
    	throws BadLocationException
    {
	if (str == null)
	{
	    return;
	}

	if (!isValid(offset, str))
	{
	    Toolkit.getDefaultToolkit().beep();
	}
	else
	{
	    super.insertString(offset, str, a);
	}
    }

    private boolean isValid(int offs, String str) throws BadLocationException
    {
	String currStr = getText(0, getLength());
	// Builds the text as it would look after the insertion. For example, inserting "a" at offset 1
	// into "12" gives "1a2", which fails the DT_INT parse and is rejected.
	String newStr = currStr.substring(0, offs) + str + currStr.substring(offs, currStr.length());

	if (newStr.length() == 0)
	{
	    return true;
	}

	try
	{
	    switch (documentType)
	    {
	    	case DT_INT:
	    		// Parsing the whole text means a lone "-" typed into an empty integer field is
	    		// rejected, because Integer.parseInt("-") throws.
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
