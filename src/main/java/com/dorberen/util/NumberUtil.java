/*
 * Gives English ordinal suffixes and parses or formats decimals so that a comma is accepted as the
 * decimal separator.
 */
package com.dorberen.util;

public class NumberUtil {
    /**
     * For example, 112 gives 112 % 100 = 12, so "112th", and 22 gives "22nd".
     */
    public static String intToPosition(int i) {
        //11, 12, 13 are special cases as they always take 'th'
        switch (i % 100)
        {
          case 11:
          case 12:
          case 13:
                return i+"th";
        }

        switch (i % 10)
        {
          case 1:  return i+"st";
          case 2:  return i+"nd";
          case 3:  return i+"rd";
          default: return i+"th";
        }
      }	
    
    public static float parseFloat(String value)
    {
    	// For example, "3,5" parses as 3.5, but "1,234.5" becomes "1.234.5" and throws
    	// NumberFormatException.
    	return Float.parseFloat(value.replace(',', '.'));
    }
    
    public static double parseDouble(String value)
    {
    	return Double.parseDouble(value.replace(',', '.'));
    }

    public static String toString(float value)
    {
    	return Float.toString(value).replace(',', '.');
    }
    
    public static String toString(double value)
    {
    	return Double.toString(value).replace(',', '.');
    }
}
