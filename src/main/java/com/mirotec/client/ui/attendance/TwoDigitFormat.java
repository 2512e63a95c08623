package com.mirotec.client.ui.attendance;

import java.text.DecimalFormat;

/**
 * Unified two digit format<br>
 * 统一两位的格式
 */
public class TwoDigitFormat {
	
	/**
	 * Formats the integer with at least two digits, e.g. 5 -> 05
	 * 
	 * @param num
	 * @return
	 */
	public static String formatTwoDigits(int num) {
		// Longer numbers print in full and negatives keep the sign, e.g. 123 -> 123, -5 -> -05.
		DecimalFormat df = new DecimalFormat("00");  
		return df.format(num);
	}
}
