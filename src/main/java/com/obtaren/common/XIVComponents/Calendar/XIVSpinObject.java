package com.obtaren.common.XIVComponents.Calendar;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A panel holding a spinner of whole numbers between a minimum and a maximum. Each change of the
 * number fires a "value" property change from this panel, with the old and new numbers.
 */
public class XIVSpinObject extends JPanel
{
	private static final long serialVersionUID = 12L;

	private final JSpinner spinner;
	private int value;

	public XIVSpinObject(int min, int max)
	{
		super(new BorderLayout());
		setOpaque(false);
		// Matches the model's starting value, so getValue is right before the first change.
		value = min;
		// Starts at min and steps by 1.
		spinner = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
		spinner.addChangeListener(e -> {
			int old = value;
			value = ((Number) spinner.getValue()).intValue();
			// Fires nothing when the old and new numbers are equal.
			firePropertyChange("value", old, value);
		});
		add(spinner, BorderLayout.CENTER);
	}

	/**
	 * Sets the font of the number field.
	 */
	public void setFieldFont(Font font)
	{
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setFont(font);
	}

	public void setValue(int newValue)
	{
		// Triggers the change listener above only when the number differs, which then fires
		// "value".
		spinner.setValue(newValue);
	}

	public int getValue()
	{
		// Returns the number the listener last stored.
		return value;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	/**
	 * Sets the font of this panel, the spinner and its number field. The panel's own constructor
	 * calls this before the spinner exists.
	 */
	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		// Without this check, the call made during construction would throw.
		if (spinner != null)
		{
			spinner.setFont(font);
			setFieldFont(font);
		}
	}
}
