package com.torvelio.tools.spacebrowser.utils;

/**
 *           This class is a wrapper for combo items
 */
public class ComboItemWrapper 
{
	/**
	 * The description is what a combo box shows, through toString; value is the number handed back
	 * on selection.
	 */
	private final String descr;
	private final int value;

	public ComboItemWrapper(String descr, int value)
	{
		this.descr = descr;
		this.value = value;
	}

	/**
	 * Combo boxes render items through toString, so this decides the visible text.
	 */
	public String toString()
	{
		return descr;
	}

	public int getValue()
	{
		return value;
	}
	
} // End of ComboItemWrapper Class
