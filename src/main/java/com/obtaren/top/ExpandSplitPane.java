package com.obtaren.top;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A vertical split pane between two stacked expand panels, with a thin plain divider. It knows whether the panels
 * on both sides are expanded; the divider can be dragged only while both are, so a collapsed panel keeps its header
 * height.
 */
public class ExpandSplitPane extends JSplitPane {
	private static final long serialVersionUID = 1L;

	private boolean topPanelExpanded = true;
	private boolean bottomPanelExpanded = true;

	public ExpandSplitPane(Component top, Component bottom) {
		super(VERTICAL_SPLIT, true, top, bottom);
		setBorder(null);
		setOpaque(false);
		// The divider is ExpandPanel.FOOTER_HEIGHT tall, so changing that constant also changes
		// the gap between the two panels.
		setDividerSize(ExpandPanel.FOOTER_HEIGHT);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// The JSplitPane constructor calls updateUI, and so does each look-and-feel change. Every
		// new UI builds a new divider, so its border has to be cleared again each time. UIs not
		// based on BasicSplitPaneUI keep their own divider.
		if (getUI() instanceof BasicSplitPaneUI) {
			((BasicSplitPaneUI) getUI()).getDivider().setBorder(null);
		}
	}

	public void setTopPanelExpanded(boolean expanded) {
		topPanelExpanded = expanded;
		updateDivider();
	}

	public void setBottomPanelExpanded(boolean expanded) {
		bottomPanelExpanded = expanded;
		updateDivider();
	}

	public boolean getBottomPanelExpanded() {
		return bottomPanelExpanded;
	}

	/** The divider's mouse handler drags only while the split pane is enabled. */
	private void updateDivider() {
		// A single collapsed side is enough to lock the divider.
		boolean draggable = topPanelExpanded && bottomPanelExpanded;
		setEnabled(draggable);
		// The resize cursor shows only while a drag is possible.
		if (getUI() instanceof BasicSplitPaneUI) {
			((BasicSplitPaneUI) getUI()).getDivider().setCursor(
					Cursor.getPredefinedCursor(draggable ? Cursor.S_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
		}
	}
}
