package com.obtaren.xcli.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.Timer;

import org.apache.log4j.Logger;

import com.obtaren.XIVProperties;

/**
 * Counts down the session timeout: when it runs out, on the event thread, the listener's action
 * runs if the listener allows it. The timeout is a property in minutes (fractions allowed);
 * init() starts the countdown again.
 */
public class XivSessionTimer {

	private static final Logger log = Logger.getLogger(XivSessionTimer.class);

	/** What to do when the session times out. */
	public static abstract class TimeoutActionListener {

		/** @return true if the timeout action should run now */
		protected abstract boolean shouldTimeoutActionPerformed();

		protected abstract void performTimeoutAction();
	}

	private final String propertiesFile;
	private final XIVProperties properties;
	private final String key;
	private final int defaultMinutes;
	private final Timer timer;

	/**
	 * @param propertiesFile the file that holds the property on disk
	 * @param properties the program's properties, which hold the property in memory
	 * @param key the property with the timeout in minutes
	 * @param defaultMinutes the timeout when the property is absent or not a positive number
	 * @param listener the action on timeout
	 */
	public XivSessionTimer(String propertiesFile, XIVProperties properties, String key, int defaultMinutes,
			final TimeoutActionListener listener) {
		this.propertiesFile = propertiesFile;
		this.properties = properties;
		this.key = key;
		this.defaultMinutes = defaultMinutes;
		// The delay of 0 is replaced by refreshProperty below. The timer starts only with init().
		timer = new Timer(0, e -> {
			// This runs on the event thread. If the listener refuses, nothing runs and the
			// one-shot timer stays idle until the next init().
			if (listener.shouldTimeoutActionPerformed()) {
				log.info("Session timed out");
				listener.performTimeoutAction();
			}
		});
		// The timer fires once per countdown.
		timer.setRepeats(false);
		refreshProperty(false);
	}

	/** starts the countdown again */
	public void init() {
		timer.restart();
	}

	/** stops the countdown until the next init() */
	public void stop() {
		timer.stop();
	}

	/**
	 * Reads the timeout again.
	 * @param fromFile true reads the file on disk, so a value edited by hand takes effect, and keeps
	 *        it in the program's properties; false reads the program's properties
	 */
	public void refreshProperty(boolean fromFile) {
		// The in-memory value stays in use unless the file is read and has the key.
		String value = properties.getProperty(key);
		if (fromFile) {
			Properties onDisk = new Properties();
			try (InputStream in = new FileInputStream(propertiesFile)) {
				onDisk.load(in);
				if (onDisk.getProperty(key) != null) {
					value = onDisk.getProperty(key).trim();
					properties.setProperty(key, value);
				}
			} catch (IOException e) {
				log.debug("Cannot read " + propertiesFile + ": " + e.getMessage());
			}
		}
		double minutes = defaultMinutes;
		try {
			// Zero, negative values, "NaN" and non-numbers fall back to defaultMinutes.
			if (value != null && Double.parseDouble(value) > 0)
				minutes = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			log.warn("Bad " + key + " value '" + value + "', using " + defaultMinutes + " minutes");
		}
		// 0.5 minutes gives 30000 ms. 0.000001 minutes rounds to 0 and is raised to 1 ms. Anything
		// above about 35791 minutes, "Infinity" included, is capped at Integer.MAX_VALUE ms.
		int delay = (int) Math.max(1, Math.min(Integer.MAX_VALUE, Math.round(minutes * 60000)));
		// A countdown already running keeps its old delay; the new one takes effect from the next
		// init().
		timer.setInitialDelay(delay);
		timer.setDelay(delay);
	}
}
