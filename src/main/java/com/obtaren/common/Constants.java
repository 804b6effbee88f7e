package com.obtaren.common;

import java.io.File;

/**
 * Constants shared by the top application: platform flags, ports, object type names and the
 * plain display strings of dialogs and status messages.
 */
public class Constants {

	/**
	 * Defaults to an empty name when the property is missing, so both flags are then false.
	 * Lower-casing makes the prefix checks ignore case.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
	public static final boolean isMacOS = OS_NAME.startsWith("mac");
	public static final boolean isWindowsOS = OS_NAME.startsWith("windows");
	public static final String OS_DELIMITER = File.separator;

	/** Run modes; MODES[2] is also the name of the demo user. */
	public static final String[] MODES = { "normal", "simulator", "demo" };

	/** Storage system ports; index 1 is the one this program connects to. */
	public static final int[] REMOTE_SOCKET_PORT = { 7777, 7778 };

	/**
	 * Type texts in a service's component id ("1:Interface:4"). Index 1 names interface modules and
	 * is nine characters long, so a combo item "Interface 4" gives the module number from
	 * character 10 on.
	 */
	public static final String[] MODULE_CO_SERVICE = { "Data", "Interface" };

	/** Session timeout in minutes. */
	public static final int SESSION_TIMEOUT_DEFAULT_VALUE = 30;

	/**
	 * Object type titles, indexed by object type code: 1 volumes, 2 hosts, 12 domains. Index 0 is
	 * the interfaces.
	 */
	public static final String[] ST_TITLE = { "Interfaces", "Volumes", "Hosts", "Clusters", "Pools",
			"Snapshots", "Consistency Groups", "Mirrors", "Ports", "Modules", "Disks", "Targets", "Domains" };

	/**
	 * The "all objects" entry of each object type, indexed as ST_TITLE. ST_ALL[0] is the interfaces
	 * combo's "All" entry.
	 */
	public static final String[] ST_ALL = new String[ST_TITLE.length];
	static {
		// Index 0 is a plain "All", not "All Interfaces".
		ST_ALL[0] = "All";
		// Must follow ST_TITLE and takes its length from it, so each new title gets its entry,
		// e.g. ST_ALL[2] is "All Hosts".
		for (int i = 1; i < ST_TITLE.length; i++)
			ST_ALL[i] = "All " + ST_TITLE[i];
	}

	public static final String OK_BUTTON = "OK";
	public static final String CANCEL_BUTTON = "Cancel";
	public static final String LG_USER = "User:";
	public static final String LG_PASSWORD = "Password:";
	public static final String TT_CAPS_LOCK_ON = "Caps Lock is on";

	public static final String IOPS = "IOPS";
	public static final String MS_UNITS = "ms";
	public static final String MBPS_UNITS = "MB/s";

	/**
	 * Status texts for the ways a connection can fail.
	 */
	public static final String BAR_S_NO_COMM = "No communication with the system";
	public static final String BAR_S_NO_COMM_DNS = "No communication with the system: the address cannot be resolved";
	public static final String BAR_S_NO_COMM_ERROR = "No communication with the system: connection error";
	public static final String BAR_S_NO_COMM_BAD_IP = "No communication with the system: the address does not answer as a storage system";
	public static final String BAR_S_GENERAL_USER_PASS = "Wrong user name or password";
	public static final String SEC_ADMIN_NOT_PERMITTED = "A Security Administrator may not use this program";
	public static final String OPS_ADMIN_NOT_PERMITTED = "An Operations Administrator may not use this program";

	private Constants() {
	}
}
