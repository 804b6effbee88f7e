package com.obtaren.common.util.Thread;

/**
 * Called back by a {@link TimeThread} when its delay has passed.
 */
public interface CallBackTimeInterface
{
	/**
	 * @param timePassed the value the TimeThread was made with
	 */
	void callBackAfterTimeout(int timePassed);
}
