package com.obtaren.common.util.Thread;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import org.apache.log4j.Logger;

/**
 * Runs a task off the event thread and waits for it. When called on the event thread, events are
 * pumped meanwhile (a SecondaryLoop), so the UI keeps painting while the caller waits.
 */
public abstract class XIVSwingWorker<T>
{
	private static final Logger log = Logger.getLogger(XIVSwingWorker.class);

	private final String name;
	private final Runnable before;
	private final Runnable after;
	private final boolean showWaitCursor;
	private final Component component;

	/**
	 * @param name the worker thread's name
	 * @param before run first, in the caller's thread (may be null)
	 * @param after run last, in the caller's thread (may be null)
	 * @param showWaitCursor whether component shows the wait cursor while the task runs
	 * @param component the component for the wait cursor (may be null)
	 */
	public XIVSwingWorker(String name, Runnable before, Runnable after, boolean showWaitCursor, Component component)
	{
		this.name = name;
		this.before = before;
		this.after = after;
		this.showWaitCursor = showWaitCursor;
		this.component = component;
	}

	/** The work, run off the event thread. */
	public abstract T executeInBackground() throws Exception;

	/**
	 * Runs before, then the work, then after, and returns the work's result once it is done
	 * (null when it threw).
	 */
	public T executeTask()
	{
		// before runs ahead of the wait cursor change.
		if (before != null)
		{
			before.run();
		}
		Cursor oldCursor = null;
		if (showWaitCursor && component != null)
		{
			oldCursor = component.getCursor();
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		// An array, so the lambda can store the result; worker.join() makes that write visible to
		// this thread.
		final Object[] result = new Object[1];
		try
		{
			if (EventQueue.isDispatchThread())
			{
				final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
				Thread worker = new Thread(() -> {
					result[0] = run();
					// Posted as an event, so it can only run once the loop has been entered.
					EventQueue.invokeLater(loop::exit);
				}, name);
				worker.setDaemon(true);
				worker.start();
				// Events are pumped here until exit is posted, so the UI keeps painting.
				loop.enter();
				// The loop may end early when no window is displayable, so wait for the work itself.
				try
				{
					worker.join();
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag; the result may then still be null if the work
					// has not finished.
					Thread.currentThread().interrupt();
				}
			}
			else
			{
				// Off the event thread, the work runs in the caller's thread and no new thread is
				// made.
				result[0] = run();
			}
		}
		finally
		{
			// The cursor is restored and after runs even when the wait was interrupted; exceptions
			// from the work never reach here, since run() catches them.
			if (oldCursor != null)
			{
				component.setCursor(oldCursor);
			}
			if (after != null)
			{
				after.run();
			}
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	private T run()
	{
		try
		{
			return executeInBackground();
		}
		catch (Exception e)
		{
			// Callers cannot tell a failure from a null returned by the work itself.
			log.error("Task " + name + " failed: " + e.getMessage(), e);
			return null;
		}
	}
}
