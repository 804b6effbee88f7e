package com.obtaren.state;

/**
 * Session-wide state of the top application: the user's password, the system chosen on the
 * command line and the system currently shown.
 */
public class XIVState {
	/** Password of the logged-in user; null when none was given. */
	public static String s_userTopPass = null;
	/** System named on the command line, selected at start. */
	public static String s_preSelectedMachineName = null;
	/** True when the user was given on the command line, so no login is shown at start. */
	public static boolean s_wasTopUserGivenAsParameter = false;

	/**
	 * null until setCurrentSystem is called.
	 */
	private static SystemState currentSystem = null;

	public static SystemState getCurrentSystem() {
		return currentSystem;
	}

	public static void setCurrentSystem(SystemState system) {
		currentSystem = system;
	}

	/**
	 * Only static members, so no instance is made.
	 */
	private XIVState() {
	}
}
