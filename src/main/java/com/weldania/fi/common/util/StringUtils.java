package com.weldania.fi.common.util;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True only for a non-empty string of digits; the value may still be too large for an int.
	 */
	public static boolean hasOnlyDigits(String s) {
		if (isNullOrEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
