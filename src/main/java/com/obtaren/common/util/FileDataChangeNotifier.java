package com.obtaren.common.util;

import java.io.File;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Watches a file: once a second it compares the file's time and size with the last seen ones and
 * notifies the observers when they differ. Observers are called on the watcher's daemon thread.
 */
@SuppressWarnings("deprecation")
public class FileDataChangeNotifier extends Observable
{
	private static final Logger log = Logger.getLogger(FileDataChangeNotifier.class);
	private static final long PERIOD_MS = 1000;

	private final File file;
	private long lastModified;
	private long length;

	public FileDataChangeNotifier(String path)
	{
		file = new File(path);
		// A missing file reads as time 0 and size 0, so deleting or creating the file counts as a
		// change.
		lastModified = file.lastModified();
		length = file.length();
		// A daemon timer does not keep the JVM alive, and the first check comes one period after
		// construction.
		new Timer("watch " + file.getName(), true).schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				check();
			}
		}, PERIOD_MS, PERIOD_MS);
	}

	private void check()
	{
		long m = file.lastModified();
		long l = file.length();
		if (m != lastModified || l != length)
		{
			lastModified = m;
			length = l;
			// Without setChanged, notifyObservers does nothing.
			setChanged();
			try
			{
				notifyObservers(file.getPath());
			}
			catch (RuntimeException e)
			{
				// An exception here would cancel the timer and end the watching
				log.error("Observer of " + file + " failed", e);
			}
		}
	}
}
