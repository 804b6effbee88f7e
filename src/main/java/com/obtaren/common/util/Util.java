package com.obtaren.common.util;

/**
 * General helpers.
 */
public class Util {

	/** True for null or the empty string. */
	public static boolean isEmpty(String s) {
		// Only null and ""; a blank string such as " " does not count as empty.
		return s == null || s.isEmpty();
	}

	private Util() {
	}
}
