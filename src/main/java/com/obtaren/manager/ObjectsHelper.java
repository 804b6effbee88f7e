package com.obtaren.manager;

import com.obtaren.state.SystemState;

import java.util.TimeZone;

/**
 * Helpers about a system's objects.
 */
public class ObjectsHelper
{
	/** @return the JVM's default time zone: SystemState carries no time zone of the system here */
	public static TimeZone getJavaTimeZone(SystemState system)
	{
		// The system parameter is ignored, so every system gets the same zone.
		return TimeZone.getDefault();
	}
}
