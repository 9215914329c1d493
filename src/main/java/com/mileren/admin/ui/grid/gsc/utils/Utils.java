/*
 * Provides string helpers and a two-way mapping between comparison operator symbols and integer
 * codes. The emptiness checks treat null the same as an empty string. The equality check builds on
 * them and also ignores leading and trailing whitespace. COMPARISON_TYPES lists the symbols in
 * code order, so code n is the symbol at index n-1.
 */
package com.mileren.admin.ui.grid.gsc.utils;

/**
 * This class contains the application's utilities methods. 
 */
public class Utils
{
	/**
	 * Operators
	 */
	public static final String EMPTY = "";
	/**
	 * Each symbol pairs with one COMPARE_TYPE_ code below, and EMPTY stands for no operator.
	 */
	public static final String EQUAL = "=";
	public static final String GREATER = ">";
	public static final String EQUAL_GREATER = ">=";
	public static final String LESS = "<";
	public static final String EQUAL_LESS = "<=";
	public static final String NOT_EQUAL = "!=";
	
	/**
	 * Comparation types
	 */
	public static final int COMPARE_TYPE_EMPTY = 1;
	/**
	 * Codes run from 1 to 7 in the same order as COMPARISON_TYPES. For example,
	 * COMPARE_TYPE_GREATER (3) sits at index 2, which holds ">".
	 */
	public static final int COMPARE_TYPE_EQUAL = 2;
	public static final int COMPARE_TYPE_GREATER = 3;
	public static final int COMPARE_TYPE_EQUAL_GREATER = 4;
	public static final int COMPARE_TYPE_LESS = 5;
	public static final int COMPARE_TYPE_EQUAL_LESS = 6;
	public static final int COMPARE_TYPE_NOT_EQUAL = 7;
	
	/**
	 * Comparison types array
	 */
	public static final String[] COMPARISON_TYPES = 
			{EMPTY, EQUAL, GREATER, EQUAL_GREATER, LESS, EQUAL_LESS, NOT_EQUAL};
	
	/**
	 * Check if the string is empty. 
	 */
	public static boolean isEmpty(String string)
	{
		if (null == string)
			return true;
		
		// Whitespace is not trimmed here, so " " returns false.
		return string.equals("");
	}
	
	/**
	 * Check if the string is empty (with trim support). 
	 */
	public static boolean isEmpty(String string, boolean isWithTrim)
	{
		if (null == string)
			return true;
		
		// With trimming, " " becomes "" and returns true.
		return isWithTrim ? isEmpty(string.trim()) : isEmpty(string);
	}
	
	/**
	 * Check whether the source string is equal to the specified one.
	 */
	public static boolean isStringEquals(String str1, String str2)
	{
		if (null == str1 && null == str2)
			return true;
		
		// A null and an empty string count as equal, so (null, "") returns true.
		if (Utils.isEmpty(str1) && Utils.isEmpty(str2))
			return true;
		
		// Only one side is null here and it is not empty. For example, (null, " ") returns false,
		// even though ("", " ") returns true at the last line.
		if ((null == str1 && null != str2) || (null != str1 && null == str2))
			return false;
		
		// " a " equals "a" because both sides are trimmed.
		return str1.trim().equals(str2.trim());
	}
	
	/**
	 * Converts String compare operation type to Integer.
	 */
	public static int convertCompareType(String compareOperation)
	{
		// A null argument throws NullPointerException. Any unknown text, including "", maps to
		// COMPARE_TYPE_EMPTY.
		if (compareOperation.equals(Utils.EQUAL))
			return COMPARE_TYPE_EQUAL;
		else if (compareOperation.equals(Utils.EQUAL_GREATER))
			return COMPARE_TYPE_EQUAL_GREATER;
		else if (compareOperation.equals(Utils.EQUAL_LESS))
			return COMPARE_TYPE_EQUAL_LESS;
		else if (compareOperation.equals(Utils.LESS))
			return COMPARE_TYPE_LESS;
		else if (compareOperation.equals(Utils.GREATER))
			return COMPARE_TYPE_GREATER;
		else if (compareOperation.equals(Utils.NOT_EQUAL))
			return COMPARE_TYPE_NOT_EQUAL;
		else
			return COMPARE_TYPE_EMPTY;
	}
	
	/**
	 * Converts Integer compare operation type to String
	 */
	public static String convertCompareType(int compareType)
	{
		// Codes outside 1 to 7, such as 0 or 8, fall through to EMPTY, the same result as code 1.
		switch (compareType)
		{
			case COMPARE_TYPE_EMPTY:
				return Utils.EMPTY;
				
			case COMPARE_TYPE_EQUAL:
				return Utils.EQUAL;
				
			case COMPARE_TYPE_GREATER:
				return Utils.GREATER;
				
			case COMPARE_TYPE_EQUAL_GREATER:
				return Utils.EQUAL_GREATER;
				
			case COMPARE_TYPE_LESS:
				return Utils.LESS;
				
			case COMPARE_TYPE_EQUAL_LESS:
				return Utils.EQUAL_LESS;
				
			case COMPARE_TYPE_NOT_EQUAL:
				return Utils.NOT_EQUAL;
		}
		
		return Utils.EMPTY;
	}
}
