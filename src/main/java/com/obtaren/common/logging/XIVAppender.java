package com.obtaren.common.logging;

import java.io.File;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

import com.obtaren.XIVProperties;

/**
 * Sets up log4j for an application.
 */
public class XIVAppender {

	/**
	 * Configures log4j from configFile when it exists as given or in the properties home
	 * (XIVProperties.userPropertiesPath, once set); otherwise logs to the console at INFO.
	 */
	public static void configureLogger(String appName, String configFile) {
		File file = new File(configFile);
		// A relative configFile is tried against the working directory first, then against the
		// properties home.
		if (!file.isFile() && XIVProperties.userPropertiesPath != null)
			file = new File(XIVProperties.userPropertiesPath, configFile);
		if (file.isFile()) {
			PropertyConfigurator.configure(file.getPath());
		} else {
			Logger root = Logger.getRootLogger();
			// Existing appenders are removed so that a repeated call does not print each line
			// twice.
			root.removeAllAppenders();
			root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} " + appName + " %-5p %c{1} - %m%n")));
			root.setLevel(Level.INFO);
		}
		// Logged after configuring, so this message goes wherever the new configuration sends
		// INFO.
		Logger.getLogger(XIVAppender.class).info(appName + " logging from " + (file.isFile() ? file.getPath() : "the console"));
	}

	private XIVAppender() {
	}
}
