/*
 * Checks that a number set through the inner spinner reaches listeners of the panel as one "value"
 * change that carries both old and new numbers.
 */
package com.obtaren.common.XIVComponents.Calendar;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.Test;

/**
 * The refresh pace follows the "value" property change of the spinner panel.
 */
public class XIVSpinObjectTest
{
	@Test
	public void changingTheNumberFiresValueChange()
	{
		XIVSpinObject spin = new XIVSpinObject(1, 45);
		spin.setValue(4);
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// The listener is added after setValue(4), so only the change to 7 is recorded.
		spin.addPropertyChangeListener("value", events::add);

		// The test takes the panel's first child to be its JSpinner.
		JSpinner spinner = (JSpinner) spin.getComponent(0);
		spinner.setValue(7);
		assertEquals(1, events.size());
		assertEquals(4, events.get(0).getOldValue());
		assertEquals(7, events.get(0).getNewValue());
		assertEquals(7, spin.getValue());
	}
}
