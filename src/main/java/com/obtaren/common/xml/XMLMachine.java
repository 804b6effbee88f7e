package com.obtaren.common.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the storage system's XML answers:
 * {@code <command name=".." rc="0" code="NONE" msg=".."><return>...</return></command>}, where
 * values are child elements with a {@code value} attribute. Elements are passed around as Object
 * (org.w3c.dom.Element).
 */
public class XMLMachine
{
	/**
	 * The parser keeps no state, so one shared instance serves every caller.
	 */
	public static final XMLParser xmlParser = new XMLParser();

	/** @return the answer's command element, or null when there is none */
	public static Object getCommandElement(Object doc)
	{
		if (!(doc instanceof Document))
		{
			return null;
		}
		Element root = ((Document) doc).getDocumentElement();
		// The command may be the root itself or a direct child of it. A null root gives null,
		// because getFirstChildElement ignores anything that is not an element.
		return root != null && "command".equals(root.getTagName()) ? root
				: xmlParser.getFirstChildElement(root, "command");
	}

	/** @return the command's return code, -1 when it has none */
	public static int getXMLrc(Object commandElement)
	{
		try
		{
			// A missing rc gives null, whose trim throws; that and a non-number both end as -1.
			// Spaces around the number are allowed, e.g. " 0 " gives 0.
			return Integer.parseInt(xmlParser.getElementAttributeValue(commandElement, "rc").trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	/** @return the command's message */
	public static String getXMLmsg(Object commandElement)
	{
		return xmlParser.getElementAttributeValue(commandElement, "msg");
	}

	/** Finds child elements and reads attributes. */
	public static class XMLParser
	{
		/** @return the first direct child element with that name, or null */
		public Object getFirstChildElement(Object elem, String name)
		{
			List<Element> sons = getAllSonElements(elem, name);
			return sons.isEmpty() ? null : sons.get(0);
		}

		/** @return the direct child elements with that name, empty when none or elem is null */
		public List<Element> getAllSonElements(Object elem, String name)
		{
			List<Element> sons = new ArrayList<Element>();
			if (elem instanceof Element)
			{
				for (Node n = ((Element) elem).getFirstChild(); n != null; n = n.getNextSibling())
				{
					// Only direct children are looked at, in document order. Text and comment
					// nodes are skipped.
					if (n instanceof Element && name.equals(((Element) n).getTagName()))
					{
						sons.add((Element) n);
					}
				}
			}
			return sons;
		}

		/** @return the {@code value} attribute of the first child with that name, or null */
		public String getElementSonValueAtt(Object elem, String sonName)
		{
			return getElementAttributeValue(getFirstChildElement(elem, sonName), "value");
		}

		/** @return the attribute's value, or null when the element or the attribute is missing */
		public String getElementAttributeValue(Object elem, String attName)
		{
			// getAttribute alone can't tell a missing attribute from an empty one, so hasAttribute
			// is checked first to give null when it is missing.
			if (!(elem instanceof Element) || !((Element) elem).hasAttribute(attName))
			{
				return null;
			}
			return ((Element) elem).getAttribute(attName);
		}
	}
}
