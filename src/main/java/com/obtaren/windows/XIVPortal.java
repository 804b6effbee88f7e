package com.obtaren.windows;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

/**
 * Sets up the program's Swing look and feel, once.
 */
public class XIVPortal {

	private static final Logger log = Logger.getLogger(XIVPortal.class);

	private static boolean guiInitialized = false;

	/**
	 * The read is synchronized, so it sees the flag that initializeLookAndFeel set on another
	 * thread.
	 */
	public static synchronized boolean isGuiInitialized() {
		return guiInitialized;
	}

	/**
	 * Sets the JGoodies Plastic XP look and feel; later calls do nothing.
	 */
	public static synchronized void initializeLookAndFeel() {
		if (guiInitialized)
			return;
		try {
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		} catch (UnsupportedLookAndFeelException e) {
			log.warn("Look and feel not supported, keeping the default", e);
		}
		// The flag is set even when the look and feel was refused, so the attempt is never
		// repeated.
		guiInitialized = true;
	}
}
