package com.obtaren.common;

import com.obtaren.state.SystemState;

/**
 * The features that only some system versions have.
 */
public class FeatureSupport
{
	/**
	 * firstVersion is the earliest version that has the feature.
	 */
	public enum Feature
	{
		/** Domains */
		MultiTenancy(SystemState.Version.Version_11_5);

		private final SystemState.Version firstVersion;

		Feature(SystemState.Version firstVersion)
		{
			this.firstVersion = firstVersion;
		}

		/** @return whether a system of this version has the feature */
		public boolean isSupported(SystemState.Version version)
		{
			// An unknown (null) version never counts as having the feature.
			return version != null && version.isHigherOrEquals(firstVersion);
		}
	}
}
