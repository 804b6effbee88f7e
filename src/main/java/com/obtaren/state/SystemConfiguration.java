package com.obtaren.state;

/**
 * One storage system of the systems file: its name, one to three manager addresses, the active
 * manager (counting from 1) and an optional proxy. A line of the file reads
 * {@code name manager1[,manager2[,manager3]] activeManager [proxyHost:proxyPort]}.
 */
public class SystemConfiguration
{
	private String machineName = "";
	private String[] machineIPs = new String[0];
	private int activeManager = 1;
	/** "" and 0 when the system has no proxy: the connection goes direct */
	private String proxyIP = "";
	private int proxyPort = 0;

	/** The "no system yet" default */
	public SystemConfiguration() {}

	/**
	 * Reads one line of the systems file.
	 * @throws IllegalArgumentException when the line is not an entry
	 */
	static SystemConfiguration parse(String line)
	{
		// Fields split on any run of whitespace: 3 fields, or 4 with a proxy, e.g. "lab1
		// host-a,host-b 2 sock:1080".
		String[] t = line.trim().split("\\s+");
		if (t.length < 3 || t.length > 4)
		{
			throw new IllegalArgumentException("Bad systems file entry: " + line);
		}
		SystemConfiguration c = new SystemConfiguration();
		c.machineName = t[0];
		c.machineIPs = t[1].split(",");
		// A non-number throws NumberFormatException, which is an IllegalArgumentException.
		c.activeManager = Integer.parseInt(t[2]);
		// An out-of-range manager falls back to 1 rather than rejecting the line, e.g. 3 with two
		// addresses gives 1.
		if (c.activeManager < 1 || c.activeManager > c.machineIPs.length)
		{
			c.activeManager = 1;
		}
		if (t.length == 4)
		{
			// The last colon separates host from port, so the host part may itself contain colons.
			int colon = t[3].lastIndexOf(':');
			c.proxyIP = t[3].substring(0, colon);
			c.proxyPort = Integer.parseInt(t[3].substring(colon + 1));
		}
		return c;
	}

	/** @return the entry as a line of the systems file */
	String toLine()
	{
		// Writes the same fields that parse reads; the proxy part is left out when there is no
		// proxy.
		return machineName + " " + String.join(",", machineIPs) + " " + activeManager
				+ (proxyIP.isEmpty() ? "" : " " + proxyIP + ":" + proxyPort);
	}

	public String getMachineName()
	{
		return machineName;
	}

	public int getMachineIPsCount()
	{
		return machineIPs.length;
	}

	/** @param index the manager, counting from 0 */
	public String getMachineIP(int index)
	{
		return machineIPs[index];
	}

	/** @return the active manager, counting from 1 */
	public int getActiveManager()
	{
		return activeManager;
	}

	void setActiveManager(int activeManager)
	{
		this.activeManager = activeManager;
	}

	public String getProxyIP()
	{
		return proxyIP;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}
}
