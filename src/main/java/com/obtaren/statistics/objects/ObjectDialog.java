package com.obtaren.statistics.objects;

import com.obtaren.XIVImages;
import com.obtaren.common.Constants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * The content of the popup that picks the objects of one type for a chart: a title, optional
 * tabs of further object lists, the names with a check box each, and OK and Cancel. At most
 * MAX_CHECKED names can be checked, as a chart holds that many lines.
 */
public abstract class ObjectDialog extends JPanel {

	private static final long serialVersionUID = 12L;

	public static final int MAX_CHECKED = 12;

	/** The type code of the objects listed (1 volumes, 2 hosts, 12 domains). */
	protected int objectIndex;

	private final JLabel titleLabel = new JLabel("");
	private final JPanel tabsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private final JList<String> list = new JList<String>(new DefaultListModel<String>());
	/**
	 * Checks are kept by name, so equal names in the list share one check.
	 */
	private final Set<String> checked = new HashSet<String>();

	public ObjectDialog() {
		super(new BorderLayout(0, 4));
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(XIVImages.tableGrpBorder[1]),
				BorderFactory.createEmptyBorder(6, 6, 6, 6)));
		titleLabel.setFont(XIVImages.statisticsRadioFont.deriveFont(Font.BOLD));
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(titleLabel, BorderLayout.NORTH);
		top.add(tabsPanel, BorderLayout.SOUTH);
		tabsPanel.setOpaque(false);
		tabsPanel.setVisible(false);
		add(top, BorderLayout.NORTH);

		list.setCellRenderer(new ListCellRenderer<String>() {
			// One check box paints every cell. Clicks on it are handled by the mouse listener
			// below, not by the box.
			private final JCheckBox box = new JCheckBox();

			public Component getListCellRendererComponent(JList<? extends String> l, String name,
					int index, boolean isSelected, boolean cellHasFocus) {
				box.setText(name);
				box.setSelected(checked.contains(name));
				box.setFont(XIVImages.statisticsRadioFont);
				box.setOpaque(false);
				return box;
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				// locationToIndex also returns the last cell for a click below it; the bounds test
				// ignores clicks on empty space.
				if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint()))
					toggle(list.getModel().getElementAt(index));
			}
		});
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(220, 180));
		add(scroll, BorderLayout.CENTER);

		JButton ok = new JButton("OK");
		ok.setName("ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK applies the checked objects before the statistics window is shown again.
				// Cancel only hides the popup.
				updateChartObjects();
				setStatisticsFrameVisible();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.setName("cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hidePopUpAction();
				setStatisticsFrameVisible();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		buttons.setOpaque(false);
		buttons.add(ok);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Shows the popup again, fitted to its content. */
	protected abstract void showPopUpObjects();

	/** Hides the popup without applying anything. */
	protected abstract void hidePopUpAction();

	/** Repaints what shows the dialog after its content changed. */
	protected abstract void repaintDialog();

	/** Fills the list with the objects of the extra tab at index. */
	protected abstract void switchToObject(int index);

	/** Shows the statistics window the dialog belongs to, once the dialog is done. */
	protected abstract void setStatisticsFrameVisible();

	/** Applies the checked objects to the chart. */
	public abstract void updateChartObjects();

	/** Titles the dialog after the object type code. */
	public void setTitle(int code) {
		// code indexes Constants.ST_TITLE with the same type codes as objectIndex.
		titleLabel.setText("Select " + Constants.ST_TITLE[code]);
	}

	public void setObjectIndex(int objectIndex) {
		this.objectIndex = objectIndex;
	}

	/** Lists these names, none checked. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setListModel(DefaultListModel listModel) {
		// Cleared before the model changes, so no check carries over from the old list.
		checked.clear();
		list.setModel(listModel);
	}

	/** Checks the listed names among these (up to MAX_CHECKED), and unchecks the rest. */
	public void markSelectedInModel(String[] names) {
		checked.clear();
		List<String> listed = getListedNames();
		// Names are checked in the order given, up to 12. Unlisted names are skipped without using
		// up the limit, and a repeated name counts once.
		for (String name : names) {
			if (checked.size() < MAX_CHECKED && listed.contains(name))
				checked.add(name);
		}
		list.repaint();
	}

	/** The checked names, in list order. */
	public String[] getSelectedObjects() {
		List<String> selected = new ArrayList<String>();
		// The result follows list order, not the order names were checked.
		for (String name : getListedNames()) {
			if (checked.contains(name))
				selected.add(name);
		}
		return selected.toArray(new String[0]);
	}

	public void clearSelection() {
		checked.clear();
		list.repaint();
	}

	public int getDialogHeight() {
		return getPreferredSize().height;
	}

	/** Shows a tab per name above the list; a click on one calls switchToObject(index). */
	public void setObjectsTabNames(String[] names) {
		tabsPanel.removeAll();
		// The group keeps one tab selected. The first tab starts selected without calling
		// switchToObject.
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < names.length; i++) {
			final int index = i;
			JToggleButton tab = new JToggleButton(names[i], i == 0);
			tab.setFont(XIVImages.statisticsRadioFont);
			tab.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switchToObject(index);
					showPopUpObjects();
				}
			});
			group.add(tab);
			tabsPanel.add(tab);
		}
		// With no names, the tab row is hidden.
		tabsPanel.setVisible(names.length > 0);
		revalidate();
	}

	public void setNoExtraObjectTabs() {
		setObjectsTabNames(new String[0]);
	}

	/** Checks or unchecks a name; checking past MAX_CHECKED is refused with a beep. */
	private void toggle(String name) {
		// remove is true when the name was checked, which unchecks it. Otherwise the name is
		// checked, unless 12 already are.
		if (!checked.remove(name)) {
			if (checked.size() >= MAX_CHECKED) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			checked.add(name);
		}
		list.repaint();
		repaintDialog();
	}

	private List<String> getListedNames() {
		ListModel<String> model = list.getModel();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++)
			names.add(model.getElementAt(i));
		return names;
	}
}
