package com.obtaren.launcher;

/**
 * Facts about the platform that the launcher and the application windows need.
 */
public class LauncherConstants {

	/** true when running on macOS, judged from the os.name system property */
	public static final boolean isMacOS = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
}
