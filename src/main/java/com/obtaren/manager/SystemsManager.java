package com.obtaren.manager;

import com.obtaren.XIVProperties;

/**
 * Knows the name of the systems file, which lives in the properties home.
 */
public class SystemsManager
{
	private static SystemsManager instance = null;

	private String systemFile = "xiv-systems";

	private SystemsManager() {}

	public static synchronized SystemsManager getInstance()
	{
		if (instance == null)
		{
			instance = new SystemsManager();
		}
		return instance;
	}

	public void setSystemFile(String systemFile)
	{
		this.systemFile = systemFile;
	}

	public String getSystemFile()
	{
		return systemFile;
	}

	/** @return the systems file in the properties home */
	public String getSystemFileFullPath()
	{
		// No separator is added between the two parts, so getSystemsPath is expected to end in
		// one, e.g. "dir/" + "xiv-systems".
		return XIVProperties.getInstance().getSystemsPath() + systemFile;
	}
}
