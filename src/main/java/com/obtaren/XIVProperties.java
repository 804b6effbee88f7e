package com.obtaren;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.obtaren.state.XIVSystems;

/**
 * The user properties (xiv-general.properties) in the properties home, and the bundled messages.
 * The home is the -h directory, or else ~/.xivtop/.
 * Values set before {@link #init} stay in memory; init loads the home's file, applies them over
 * it and stores the result.
 */
public class XIVProperties
{
	/**
	 * Read and write failures are logged and swallowed here; none is thrown to callers.
	 */
	private static final Logger log = Logger.getLogger(XIVProperties.class);
	private static final String GENERAL_FILE = "xiv-general.properties";
	private static final String LAST_USER = "last_user_top";

	/** The properties home, ending in the separator */
	public static String userPropertiesPath = System.getProperty("user.home") + File.separator + ".xivtop" + File.separator;

	/**
	 * Created lazily in getInstance under the class lock.
	 */
	private static XIVProperties instance = null;

	/**
	 * Not final: init replaces it with the set it has just loaded.
	 */
	private Properties props = new Properties();
	private final Properties messages = new Properties();
	private boolean initialized = false;

	private XIVProperties()
	{
		// The resource name is relative to this class's package. If the read fails, messages stays
		// empty and getMessageProperty falls back to the key.
		try (InputStream in = XIVProperties.class.getResourceAsStream("xiv-messages.properties"))
		{
			messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			log.error("Cannot read the messages file", e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create one instance.
	 */
	public static synchronized XIVProperties getInstance()
	{
		if (instance == null)
		{
			instance = new XIVProperties();
		}
		return instance;
	}

	/**
	 * Loads the properties file of the home, creating the home folder if missing.
	 * @param reset true drops the values set before init instead of applying them
	 * @param homeDir the properties home, or null for the default one
	 */
	public static synchronized void init(boolean reset, String homeDir)
	{
		if (homeDir != null)
		{
			// Appends the separator so file names can be added straight on, e.g. "/data/top"
			// becomes "/data/top/".
			userPropertiesPath = homeDir.endsWith(File.separator) ? homeDir : homeDir + File.separator;
		}
		// The result is not checked; if the folder cannot be made, there is no file to read and
		// store logs the write error.
		new File(userPropertiesPath).mkdirs();
		XIVProperties p = getInstance();
		Properties loaded = new Properties();
		File file = new File(userPropertiesPath + GENERAL_FILE);
		// A missing file leaves loaded empty, so only the values held in memory and LAST_USER
		// remain.
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				loaded.load(in);
			}
			catch (IOException e)
			{
				// Keys read before the failure stay in loaded.
				log.error("Cannot read " + file, e);
			}
		}
		// Only the first init merges. A later init replaces props with the file's content, so
		// changes not yet stored are dropped.
		boolean pending = !reset && !p.initialized && !p.props.isEmpty();
		if (pending)
		{
			// Values held in memory win over the file's values for the same key.
			loaded.putAll(p.props);
		}
		// After init, LAST_USER is always present, at least as an empty value.
		if (loaded.getProperty(LAST_USER) == null)
		{
			loaded.setProperty(LAST_USER, "");
		}
		// With reset, the values set before init are dropped here.
		p.props = loaded;
		p.initialized = true;
		if (pending)
		{
			// The file is written only when memory values were merged, so a plain load never
			// rewrites it.
			p.store();
		}
	}

	public String getProperty(String key)
	{
		return props.getProperty(key);
	}

	public void setProperty(String key, String value)
	{
		props.setProperty(key, value);
	}

	/** Writes the properties file; before init the values are only kept in memory */
	public synchronized void store()
	{
		// Before init the home may still change, so nothing is written.
		if (!initialized)
		{
			return;
		}
		// Rewrites the whole file from props.
		try (OutputStream out = new FileOutputStream(userPropertiesPath + GENERAL_FILE))
		{
			props.store(out, "XIV top user properties");
		}
		catch (IOException e)
		{
			log.error("Cannot store the user properties in " + userPropertiesPath, e);
		}
	}

	/** @return the folder of the systems file, ending in the separator */
	public String getSystemsPath()
	{
		return userPropertiesPath;
	}

	/** @return the bundled message of key with args put in by MessageFormat */
	public String getMessageProperty(String key, Object... args)
	{
		// An unknown key is used as the pattern itself. MessageFormat treats braces and single
		// quotes specially, so a literal quote must be doubled.
		return MessageFormat.format(messages.getProperty(key, key), args);
	}

	/** Reads the systems file path + file into XIVSystems again */
	public static void buildSystems(String path, String file)
	{
		// path must end with the separator, as getSystemsPath's result does.
		XIVSystems.load(path + file);
	}
}
