package com.norbelia.autoventa.util.math;

import android.util.Log;

import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Locale;

/**
 * NumberFormater
 */
public class NumberFormater {
	
	
	/**
	 * @param d
	 * @return d formateado
	 */
	public static Double formatDouble(Double d, String mask) {
		return formatDouble(d.doubleValue(), mask);
	}

	/**
	 * @param d
	 * @return d formateado
	 */
	public static Double formatDouble(double d, String mask) {
		// Locale.US makes the decimal separator a point so the formatted text parses back into a
		// Double.
		String s = StringFormater.format(d, StringFormater.parseMaskToDouble(mask) ,Locale.US);
		return new Double(s);
	}

	/**
	 * @param s
	 * @return s formateado
	 */
	public static Double formatDouble(String s, String mask) {
		Double m = new Double(0);
		try {
			m = new Double(s);
		} catch(NumberFormatException e) {
			// do nothing
		}
		return formatDouble(m, mask);
	}

	/**
	 * @param i
	 * @return i formateado
	 */
	public static Integer formatInteger(Integer i, String mask) {
		return formatInteger(i.intValue(), mask);
	}

	/**
	 * @param i
	 * @return i formateado
	 */
	public static Integer formatInteger(int i, String mask) {
		String s = StringFormater.format((new Double(i)).doubleValue(), StringFormater.parseMaskToDouble(mask), Locale.US);
		// The mask must yield no decimals or grouping, or this Integer parse throws
		// NumberFormatException.
		return new Integer(s);
	}

	/**
	 * @param s
	 * @return s formateado
	 */
	public static Integer formatInteger(String s, String mask) {
		Integer i = null;
		try {
			i = new Integer(s);
		} catch (NumberFormatException e) {
			// Unparsable text becomes 0 and is logged with the mask, so a bad value still prints.
			i = new Integer(0);
			Log.e("NumberFormater","Format Integer : "+s+" mask "+mask);
		}
		return formatInteger(i, mask);
	}
}
