package com.obtaren.common.util.Thread;

/**
 * A daemon thread that sleeps for a delay and then calls its callback once, unless it is
 * interrupted first.
 */
public class TimeThread extends Thread
{
	private final int delayMs;
	private final int timePassed;
	private final CallBackTimeInterface callBack;

	/**
	 * @param delayMs the delay in milliseconds
	 * @param timePassed the value handed to the callback
	 * @param callBack called once after the delay
	 */
	public TimeThread(int delayMs, int timePassed, CallBackTimeInterface callBack)
	{
		super("TimeThread");
		this.delayMs = delayMs;
		this.timePassed = timePassed;
		this.callBack = callBack;
		// A daemon thread does not keep the JVM alive while it waits; this must be set before
		// start.
		setDaemon(true);
	}

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(delayMs);
		}
		catch (InterruptedException e)
		{
			// An interrupt during the sleep skips the callback.
			return;
		}
		// This catches an interrupt that arrives after the sleep ends but before the callback
		// runs.
		if (!isInterrupted())
		{
			callBack.callBackAfterTimeout(timePassed);
		}
	}
}
