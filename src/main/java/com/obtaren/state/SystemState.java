package com.obtaren.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of one storage system, and the rules about system versions and the user messages
 * for the system's authentication error codes.
 */
public class SystemState
{
	/** The system versions this program knows, oldest first. */
	public enum Version
	{
		/**
		 * Keep these oldest first: isHigherOrEquals and getVersionByString both rely on
		 * declaration order.
		 */
		Version_10_0(10, 0), Version_10_2(10, 2), Version_11_0(11, 0), Version_11_1(11, 1), Version_11_5(11, 5),
		Version_11_6(11, 6);

		private final int major;
		private final int minor;

		Version(int major, int minor)
		{
			this.major = major;
			this.minor = minor;
		}

		public boolean isHigherOrEquals(Version other)
		{
			// Compares by declaration order, not by the major and minor fields.
			return compareTo(other) >= 0;
		}
	}

	private static final Map<String, String> USER_DISPLAY_MESSAGES = new LinkedHashMap<String, String>();
	static
	{
		USER_DISPLAY_MESSAGES.put("USER_NOT_FOUND", "The user is not known to the system.");
		USER_DISPLAY_MESSAGES.put("WRONG_PASSWORD", "The password is wrong.");
	}

	/** the system this state is about */
	private final SystemConfiguration configuration;

	public SystemState(SystemConfiguration configuration)
	{
		this.configuration = configuration;
	}

	/** @return the messages for the system's wrong-user and wrong-password codes, by code */
	public static Map<String, String> getUserDisplayMessegeMap()
	{
		// A read-only view of the map filled once in the static block.
		return Collections.unmodifiableMap(USER_DISPLAY_MESSAGES);
	}

	/** @return the message for a system error code, or the code itself when it has none */
	public static String getUserDisplayMessage(String code)
	{
		String message = USER_DISPLAY_MESSAGES.get(code);
		return message != null ? message : code;
	}

	/** @return the major and minor part of a full version, e.g. "11.5" for "11.5.0" */
	public static String getVersionFromFullVersion(String fullVersion)
	{
		String[] parts = fullVersion.trim().split("\\.");
		return parts.length < 2 ? parts[0] : parts[0] + "." + parts[1];
	}

	/**
	 * @return the Version of a "major.minor" string; for a version this program does not know, the
	 *         nearest lower known one, and Version_10_0 when there is none or the string is not a
	 *         version
	 */
	public static Version getVersionByString(String version)
	{
		Version result = Version.Version_10_0;
		try
		{
			// A null or empty string also throws in this block and is caught like any non-number.
			String[] parts = version.trim().split("\\.");
			int major = Integer.parseInt(parts[0]);
			int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			for (Version v : Version.values())
			{
				// Values run oldest first, so the last match is the highest known version not
				// above the one asked, e.g. "11.3" gives Version_11_1, "12.0" gives Version_11_6
				// and "9.9" keeps Version_10_0.
				if (v.major < major || v.major == major && v.minor <= minor)
				{
					result = v;
				}
			}
		}
		catch (RuntimeException e)
		{
			// not a version: the oldest
		}
		return result;
	}
}
