package com.obtaren.windows;

/**
 * The actions behind the About and Quit items of the macOS application menu.
 */
public interface MacMenuImplementer {

	/** shows the application's About window */
	void showAboutWindow();

	/** closes the application's main window, which ends the program when it is the last one */
	void exitApplication();
}
