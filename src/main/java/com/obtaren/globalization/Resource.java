package com.obtaren.globalization;

/**
 * The display string bundles; each name is the base name of a .properties file in this package.
 */
public enum Resource {
	/**
	 * The constant's name is used as the file name as is, so renaming one changes the file read.
	 */
	titles, tooltips, messages, buttons, columnsNames
}
