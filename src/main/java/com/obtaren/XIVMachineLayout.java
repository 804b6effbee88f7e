package com.obtaren;

/**
 * Sizes of the machine window's top bar.
 */
public final class XIVMachineLayout
{
	/** Height of the top bar and its pieces. */
	public static final int headerLHeight = 40;
	/** Width of the bar's left and right end images. */
	public static final int headerLWidth = 10;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private XIVMachineLayout()
	{
	}
}
