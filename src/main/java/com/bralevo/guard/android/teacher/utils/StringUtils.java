/*
 * Checks on text. Every method gives false for null instead of throwing, except isEmpty, which
 * gives true.
 */
package com.bralevo.guard.android.teacher.utils;

/**
 * String checks.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		// Text that is only whitespace counts as empty, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isPhone(String str) {
		return str != null && MatcherUtil.matchesPhone(str);
	}

	public static boolean isNumber(String str) {
		// The pattern \d+ needs at least one digit, so the empty string gives false.
		return str != null && str.matches("\\d+");
	}

	/** True when the password has both letters and digits. */
	public static boolean pswContainsString(String str) {
		// Two separate scans: "abc1" passes, while "abcd" and "1234" each fail one of them.
		return str != null && str.matches(".*[A-Za-z].*") && str.matches(".*\\d.*");
	}

	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			int type = Character.getType(str.charAt(i));
			// Any surrogate char or OTHER_SYMBOL counts, so a plain symbol such as © also gives
			// true.
			if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
				return true;
			}
		}
		return false;
	}
}
