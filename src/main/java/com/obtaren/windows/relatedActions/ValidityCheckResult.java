package com.obtaren.windows.relatedActions;

import javax.swing.JComponent;

/**
 * The outcome of a failed validity check in a dialog: the field at fault and the message to show.
 */
public class ValidityCheckResult {

	private final JComponent field;
	private final String message;

	/**
	 * @param field the input field that holds the invalid value
	 * @param message the text shown in the dialog's message line
	 * @param detail extra data about the failure; none of the current dialogs uses it
	 */
	public ValidityCheckResult(JComponent field, String message, Object detail) {
		// detail is not stored; only the field and the message can be read back.
		this.field = field;
		this.message = message;
	}

	public JComponent getField() {
		return field;
	}

	public String getMessage() {
		return message;
	}
}
