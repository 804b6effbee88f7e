package com.obtaren.manager;

import com.obtaren.common.xml.XMLMachine;

import java.util.HashMap;

/**
 * Administrator commands to a storage system, and the reading of their answers.
 */
public class AdministratorCmd
{
	private static AdministratorCmd instance = null;

	public static synchronized AdministratorCmd getInstance()
	{
		if (instance == null)
		{
			instance = new AdministratorCmd();
		}
		return instance;
	}

	/** @return the version element of version_get's return element */
	public static Object getVersionElementFromReturnElement(Object returnElement)
	{
		// Null when the return element is null or has no version child.
		return XMLMachine.xmlParser.getFirstChildElement(returnElement, "version");
	}

	/** @return the full version, e.g. "11.5.0" */
	public static String getVersionFromVersionElement(Object versionElement)
	{
		return XMLMachine.xmlParser.getElementAttributeValue(versionElement, "value");
	}

	/**
	 * Asks the system for the session user's category (user_category_get).
	 * @return "error" → "none" and "category" → the category's system string; or "error" → the
	 *         system's error code; or "error" → the connection status when the system can't be
	 *         reached
	 */
	public HashMap<String, String> launchGetDataAsMapCommand(SocketSessionCmds connection)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Without a connection no command is sent, and the error is NO_CONNECTION.
		Object doc = connection == null ? null : connection.runAdminCommandForTop("user_category_get");
		if (doc == null)
		{
			// A null document also comes from an untrusted certificate or a bad answer; the
			// connection status tells which.
			map.put("error", connection == null ? SocketSessionCmds.NO_CONNECTION : connection.getConnectionStatus());
			return map;
		}
		Object commandElement = XMLMachine.getCommandElement(doc);
		Object returnElement = XMLMachine.xmlParser.getFirstChildElement(commandElement, "return");
		String category = XMLMachine.xmlParser.getElementSonValueAtt(returnElement, "category");
		String code = XMLMachine.xmlParser.getElementAttributeValue(commandElement, "code");
		// Success needs both rc 0 and a category. rc 0 without a category counts as an error.
		if (XMLMachine.getXMLrc(commandElement) == 0 && category != null)
		{
			map.put("error", "none");
			map.put("category", category);
		}
		else
		{
			// A missing, empty or NONE code gives no usable reason, so BAD_ANSWER is reported
			// instead.
			map.put("error", code == null || code.isEmpty() || "NONE".equals(code) ? SocketSessionCmds.BAD_ANSWER : code);
		}
		return map;
	}
}
