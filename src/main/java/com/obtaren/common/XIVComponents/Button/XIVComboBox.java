package com.obtaren.common.XIVComponents.Button;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A combo box of the main window.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class XIVComboBox extends JComboBox
{
	private static final long serialVersionUID = 12L;

	/**
	 * @param items the items
	 * @param selected the item selected at first; null keeps the first item selected
	 */
	public XIVComboBox(Vector<?> items, Object selected)
	{
		// The model uses this vector directly, so later changes to it change the items. A
		// non-empty list starts with its first item selected.
		super(items);
		if (selected != null)
		{
			// A non-editable combo box ignores an object that is not among its items, leaving the
			// first item selected.
			setSelectedItem(selected);
		}
	}

	/**
	 * An empty combo box.
	 *
	 * @param key names the combo box (its component name)
	 */
	public XIVComboBox(String key)
	{
		// Starts with no items and nothing selected.
		setName(key);
	}
}
