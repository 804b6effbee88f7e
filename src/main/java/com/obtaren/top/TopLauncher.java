/*
 * Entry point that builds and shows the launcher window, then passes the command-line arguments to
 * XIVTop.initialize together with this launcher. The properties field is filled at the start of
 * start(), so getProperties returns null before that call. The three logging methods print
 * prefixed lines to standard output.
 */
package com.obtaren.top;

import com.obtaren.windows.AbstractLauncher;

import java.util.Properties;

public class TopLauncher extends AbstractLauncher{
	
	private static final long serialVersionUID = 222L;
	private Properties properties;
	
	public static void main(String[] args) {
		AbstractLauncher launcher = new TopLauncher();
		launcher.start(args);
	}

	public String getApplicationKey() {
		return "ABOUT_TOP";
	}

	public void launchApplication(String[] args) {
        XIVTop.initialize(args, this);
        addMacSupportIfNeeded(XIVTop.getInstance());
	}

	protected void close() {
		setVisible(false);
        dispose();
	}

	public void start(String[] args) {
		properties = createAndLoadDefaultProperties(args);
		OverrideGetCursotPatch();
		
        setSize(windowWidth, windowHeight);
        setContentPane(getJContentPane());
        centerWindow();
		
        setVisible(true);
        // Runs only after setVisible(true), so the application is initialized while the launcher
        // window is already showing.
        launchApplication(args);		
	}

	protected void error(String string) {
		System.out.println("Error : " + string);
	}

	protected void info(String string) {
		System.out.println("Info : " + string);
	}

	protected void debug(String string) {
		System.out.println("Debug : " + string);
	}

	protected Properties getProperties() {
		return properties;
	}
}
