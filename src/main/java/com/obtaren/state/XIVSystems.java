package com.obtaren.state;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.obtaren.manager.SystemsManager;

/**
 * The systems of the systems file, in file order. Lines starting with '#' and blank lines are
 * ignored; see {@link SystemConfiguration} for an entry's form.
 */
public class XIVSystems
{
	private static final Logger log = Logger.getLogger(XIVSystems.class);
	private static XIVSystems instance = null;

	private final Path file;
	private final List<SystemConfiguration> systems = new ArrayList<SystemConfiguration>();

	private XIVSystems(String fullPath)
	{
		file = Paths.get(fullPath);
		// A file that can't be read gives an empty list of systems, not an error.
		for (String line : readLines())
		{
			if (isEntry(line))
			{
				try
				{
					systems.add(SystemConfiguration.parse(line));
				}
				catch (RuntimeException e)
				{
					// A bad line is skipped so that the other lines still load.
					log.warn("Skipping line of " + file + ": " + line);
				}
			}
		}
	}

	/** @return the systems, loaded from SystemsManager's file on first use */
	public static synchronized XIVSystems getInstance()
	{
		if (instance == null)
		{
			// The path is taken from SystemsManager only here, on first use; a later setSystemFile
			// takes effect only through load.
			load(SystemsManager.getInstance().getSystemFileFullPath());
		}
		return instance;
	}

	/** Reads the systems file fullPath into a new instance, which replaces the current one */
	public static synchronized void load(String fullPath)
	{
		// The old instance is replaced, not updated, so callers holding it keep the old list.
		instance = new XIVSystems(fullPath);
	}

	public int size()
	{
		return systems.size();
	}

	public SystemConfiguration getSystem(int index)
	{
		return systems.get(index);
	}

	/**
	 * @param owner not used; callers pass null
	 * @return the system named name, or null
	 */
	public SystemConfiguration getSystem(Object owner, String name)
	{
		for (SystemConfiguration s : systems)
		{
			// The first system with that name wins when names repeat, and a null name matches
			// none.
			if (s.getMachineName().equals(name))
			{
				return s;
			}
		}
		return null;
	}

	/**
	 * Makes managerNumber (counting from 1) the active manager of the system and writes it to its
	 * line of the systems file; the other lines stay as they are.
	 */
	public synchronized void updateSystemActiveManager(String name, int managerNumber)
	{
		SystemConfiguration s = getSystem(null, name);
		if (s == null)
		{
			return;
		}
		s.setActiveManager(managerNumber);
		// The file is read again rather than rebuilt from systems, so comments, blank lines and
		// skipped lines survive the write.
		List<String> lines = readLines();
		for (int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i);
			// Every entry with that name is rewritten with this system's line, duplicates
			// included.
			if (isEntry(line) && line.trim().split("\\s+")[0].equals(name))
			{
				lines.set(i, s.toLine());
			}
		}
		try
		{
			// A failed write is only logged; the active manager has already been changed in
			// memory.
			Files.write(file, lines, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			log.error("Cannot write " + file, e);
		}
	}

	private static boolean isEntry(String line)
	{
		String t = line.trim();
		// A line with spaces before its '#' is still a comment.
		return !t.isEmpty() && !t.startsWith("#");
	}

	private List<String> readLines()
	{
		try
		{
			return Files.readAllLines(file, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			log.warn("Cannot read the systems file " + file + ": " + e);
			return new ArrayList<String>();
		}
	}
}
