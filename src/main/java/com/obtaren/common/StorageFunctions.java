package com.obtaren.common;

/**
 * Checks of user input.
 */
public class StorageFunctions {

	/** Longest user name a storage system accepts. */
	public static final int MAX_USERNAME_LENGTH = 63;

	/** True for a whole or decimal number, optionally negative, such as "7", "-3" or "2.5". */
	public static boolean isValidNumber(String s) {
		// Must match the whole string: "1.", ".5", "+1" and "1e3" all fail, and \d matches only
		// the ASCII digits.
		return s != null && s.matches("-?\\d+(\\.\\d+)?");
	}

	/** True for a non-empty user name of at most 63 characters. */
	public static boolean isUsernameValid(String name) {
		// Length counts UTF-16 chars, so a character outside the BMP counts as two.
		return name != null && !name.isEmpty() && name.length() <= MAX_USERNAME_LENGTH;
	}

	private StorageFunctions() {
	}
}
