package com.obtaren.top;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Stacks expand panels top to bottom in nested vertical split panes: panel i is the top component of split pane i,
 * whose bottom component is the rest of the stack, and the last panel is the bottom of the last split pane.
 * A collapsed panel keeps its header height and its room goes to the expanded panels.
 */
public class ExpandPanelsManager {
	private static final Logger log = Logger.getLogger(ExpandPanelsManager.class);

	/** Space above the header of every panel but the first. */
	private static final int SPACE_BETWEEN_EXPAND_PANELS = 3;
	private static final int DIVIDER = ExpandPanel.FOOTER_HEIGHT;

	private final List<ExpandPanel> panels = new ArrayList<ExpandPanel>();
	/** Per panel, the split pane below it (whose top component it is); null for the last panel. */
	private final List<ExpandSplitPane> bottomSPs = new ArrayList<ExpandSplitPane>();
	/** Per panel, the split pane above it; null for the first panel. */
	private final List<ExpandSplitPane> topSPs = new ArrayList<ExpandSplitPane>();
	private final List<Boolean> expanded = new ArrayList<Boolean>();
	/** Per panel, its height before the last collapse. */
	private final List<Integer> formerHeights = new ArrayList<Integer>();
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private Timer dividerTimer;

	public ExpandPanelsManager(ArrayList<PotentialExpandPanel> potentialPanels) {
		// An empty list throws below, on the split pane array of size -1.
		int n = potentialPanels.size();
		ExpandPanel[] eps = new ExpandPanel[n];
		for (int i = 0; i < n; i++) {
			PotentialExpandPanel pp = potentialPanels.get(i);
			eps[i] = new ExpandPanel(pp.panel, pp.title, SPACE_BETWEEN_EXPAND_PANELS, false, true);
			eps[i].setCollapseEnabled(pp.collapsible);
		}
		// Built from the bottom up: each split pane holds its panel over the stack built so far.
		ExpandSplitPane[] sps = new ExpandSplitPane[n - 1];
		Component rest = eps[n - 1];
		for (int i = n - 2; i >= 0; i--) {
			sps[i] = new ExpandSplitPane(eps[i], rest);
			rest = sps[i];
		}
		for (int i = 0; i < n; i++) {
			// The last panel has no split pane below it, and the first none above.
			eps[i].setSPs(i < n - 1 ? sps[i] : null, i > 0 ? sps[i - 1] : null);
			eps[i].setExpandPanelsManager(this);
		}
		// n - 1 covers every split pane, from the lowest up.
		updateResizeWeight(n - 1);
		mainPanel.setOpaque(false);
		mainPanel.add(rest, BorderLayout.CENTER);
		mainPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// A resize lets the split panes share the change by weight; this puts collapsed
				// dividers back at their header heights.
				updateCollapsedPanelsLocations();
			}
		});
	}

	/** The whole stack of panels. */
	public JPanel getMainPanel() {
		return mainPanel;
	}

	/** Registers a panel (in stack order) with the split panes below and above it; returns its index. */
	public int addPanel(ExpandPanel panel, ExpandSplitPane bottomSP, ExpandSplitPane topSP) {
		panels.add(panel);
		bottomSPs.add(bottomSP);
		topSPs.add(topSP);
		expanded.add(true);
		// MAX_VALUE means no height is remembered. The Math.min on expand then takes the collapsed
		// height plus the data panel's height.
		formerHeights.add(Integer.MAX_VALUE);
		return panels.size() - 1;
	}

	public boolean isLastPanel(int index) {
		return index == panels.size() - 1;
	}

	/** Records the state of panel index; on a collapse, remembers its height for the next expand. */
	public void setExpandPanelState(int index, boolean isExpanded) {
		log.debug("Panel " + index + (isExpanded ? " expanded" : " collapsed"));
		expanded.set(index, isExpanded);
		if (!isExpanded) {
			// The data panel keeps its expanded height through the collapse; above it is the title strip.
			formerHeights.set(index, collapsedHeight(index) - ExpandPanel.SPACE_AFTER_EXPAND_PANEL + panels.get(index).getAnimatedPanelHeight());
		}
	}

	/**
	 * Sets the resize weights of the split panes holding panel index (those at and above it), so that room gained
	 * or lost on a resize is shared evenly by the expanded panels and a collapsed panel keeps its height.
	 */
	public void updateResizeWeight(int index) {
		// Starts at most at n - 2, as the last panel has no split pane below it.
		for (int j = Math.min(index, panels.size() - 2); j >= 0; j--) {
			int expandedBelow = 0;
			for (int k = j + 1; k < panels.size(); k++) {
				if (expanded.get(k)) {
					expandedBelow++;
				}
			}
			// Example: three expanded panels give pane 0 weight 1/3 and pane 1 weight 1/2, so each
			// panel takes a third of a resize. A collapsed panel gets 0 and keeps its height; an
			// expanded panel with none expanded below gets 1 and takes all.
			double weight = !expanded.get(j) ? 0 : expandedBelow == 0 ? 1 : 1.0 / (1 + expandedBelow);
			bottomSPs.get(j).setResizeWeight(weight);
		}
	}

	/**
	 * After panel index collapsed: when no expanded panel is left below it, the divider under the nearest expanded
	 * panel above glides down, so that panel takes the room and the collapsed ones sit at the bottom.
	 */
	public void animateSplitterAfterCollapseAnimation(int index) {
		int above = expandedAbove(index);
		if (above >= 0 && !expandedBelow(index)) {
			// With no expanded panel above, no divider moves.
			moveDivider(bottomSPs.get(above), bottomLocation(above), true);
		}
	}

	/**
	 * The data height panel index can take on expanding without pressing the others below their minimum: its own
	 * room, plus, when no expanded panel is below it, what the nearest expanded panel above can spare.
	 */
	public int calcMyMaxPossibleHeightAfterExpand(int index) {
		int room = ownRoom(index);
		int above = expandedAbove(index);
		if (above >= 0 && !expandedBelow(index)) {
			// The panel above can spare its height less its minimum height.
			room += panels.get(above).getHeight() - panels.get(above).getMinimumSize().height;
		}
		// room counts the whole panel, and the result is its data height, so the collapsed strip
		// is taken off.
		return room - collapsedHeight(index);
	}

	/**
	 * Makes room for panel index before it expands: the divider under the nearest expanded panel above moves up by
	 * extra pixels (for the last panel, by what it lacks for its minimum height).
	 */
	public void animateSplitterBeforeExpandAnimation(int index, int extra, boolean isLast, boolean animate) {
		int above = expandedAbove(index);
		if (isLast) {
			ExpandPanel p = panels.get(index);
			// The given extra is ignored for the last panel. Example: collapsed 30, data minimum
			// 100, current height 30 gives extra 100.
			extra = collapsedHeight(index) + p.getAnimatedPanelMinHeight() - p.getHeight();
		}
		// A zero or negative extra moves nothing.
		if (above >= 0 && extra > 0) {
			ExpandSplitPane sp = bottomSPs.get(above);
			moveDivider(sp, sp.getDividerLocation() - extra, animate && isLast);
		}
	}

	/**
	 * Gives panel index back its height from before the collapse, or as much as expand left its data panel. When
	 * no expanded panel is below it, the nearest expanded panel above gives up the room. The expand animation then
	 * moves the divider below the panel; without animation it is set here.
	 */
	public void animateSplitterBeforeExpandAnimation(int index, boolean animate) {
		ExpandPanel p = panels.get(index);
		// Example: with nothing remembered, height is the collapsed height plus the data panel's
		// height.
		int height = Math.min(formerHeights.get(index), collapsedHeight(index) + p.getAnimatedPanelHeight());
		// The animation ends the divider at the collapsed height plus the data panel's height. Also takes the
		// current width, which a resize may have changed while collapsed.
		p.setAnimatedPanelSize(height - collapsedHeight(index));
		int above = expandedAbove(index);
		// need is positive only when the panel's own room falls short of height.
		int need = height - ownRoom(index);
		if (above >= 0 && !expandedBelow(index) && need > 0) {
			ExpandSplitPane sp = bottomSPs.get(above);
			// Only the last panel's divider glides; the others follow their own animation.
			moveDivider(sp, sp.getDividerLocation() - need, animate && isLastPanel(index));
		}
		if (!animate && !isLastPanel(index)) {
			moveDivider(bottomSPs.get(index), height, false);
		}
	}

	/**
	 * Puts the divider below each collapsed panel at its header height, and the collapsed panels under the last
	 * expanded one at the bottom of the stack, e.g. after a resize.
	 */
	public void updateCollapsedPanelsLocations() {
		// Passing size finds the last expanded panel of all; -1 when every panel is collapsed.
		int lastExpanded = expandedAbove(panels.size());
		for (int j = 0; j < panels.size() - 1; j++) {
			// -1 leaves the divider under an expanded panel where it is, except under the last
			// expanded panel.
			int location = j == lastExpanded ? bottomLocation(j) : expanded.get(j) ? -1 : collapsedHeight(j);
			ExpandSplitPane sp = bottomSPs.get(j);
			if (location >= 0 && sp.getDividerLocation() != location) {
				sp.setDividerLocation(location);
				// Laid out now, top down: a split pane whose size changes on layout would share the change by
				// its weight and drop the location.
				sp.validate();
			}
		}
	}

	/** Height of panel index when collapsed: its title strip and the gap after it. */
	private int collapsedHeight(int index) {
		// The first panel collapses to its header height; the others to their title strip height.
		return (index == 0 ? ExpandPanel.HEADER_HEIGHT : panels.get(index).TITLE_HEIGHT) + ExpandPanel.SPACE_AFTER_EXPAND_PANEL;
	}

	/** Index of the nearest expanded panel above panel index, or -1. */
	private int expandedAbove(int index) {
		int j = index - 1;
		while (j >= 0 && !expanded.get(j)) {
			j--;
		}
		return j;
	}

	private boolean expandedBelow(int index) {
		// For the last panel the sublist is empty, so the result is false.
		return expanded.subList(index + 1, expanded.size()).contains(true);
	}

	/**
	 * Room panel index has without moving the dividers above it: the last panel's height, or its split pane's
	 * height less the minimum of the panels under it.
	 */
	private int ownRoom(int index) {
		if (isLastPanel(index)) {
			return panels.get(index).getHeight();
		}
		// The split pane holds this panel, its divider and everything below.
		int room = bottomSPs.get(index).getHeight() - DIVIDER;
		for (int j = index + 1; j < panels.size(); j++) {
			// Each panel below takes its minimum height, plus a divider unless it is the last.
			room -= panels.get(j).getMinimumSize().height + (isLastPanel(j) ? 0 : DIVIDER);
		}
		return room;
	}

	/** Divider location under panel index that leaves the (collapsed) panels below it their header heights. */
	private int bottomLocation(int index) {
		int location = bottomSPs.get(index).getHeight() - DIVIDER;
		for (int j = index + 1; j < panels.size(); j++) {
			// Each panel below keeps its collapsed height, plus a divider unless it is the last.
			location -= collapsedHeight(j) + (isLastPanel(j) ? 0 : DIVIDER);
		}
		return location;
	}

	/** Sets the divider of sp to location, gliding there over the expand animation's time when animate is set. */
	private void moveDivider(final ExpandSplitPane sp, final int location, boolean animate) {
		// One shared timer: a new move stops any glide still running, so two glides never drive a
		// divider at once.
		if (dividerTimer != null) {
			dividerTimer.stop();
		}
		if (!animate) {
			sp.setDividerLocation(location);
			sp.validate();
			return;
		}
		final int from = sp.getDividerLocation();
		final long start = System.currentTimeMillis();
		dividerTimer = new Timer(ExpandPanel.ANIMATION_NORMAL_SLEEP, null);
		dividerTimer.addActionListener(e -> {
			float done = Math.min(1f, (System.currentTimeMillis() - start) / ExpandPanel.ANIMATION_NORMAL_DURATION);
			// Moves in a straight line; for example, from 200 to 100 at done 0.5 gives 150. At
			// done 1 it reaches location and the timer stops.
			sp.setDividerLocation(from + Math.round((location - from) * done));
			if (done >= 1f) {
				((Timer) e.getSource()).stop();
			}
		});
		dividerTimer.start();
	}

	/** A panel to stack, with its title and whether a click on its title strip collapses it. */
	public static class PotentialExpandPanel {
		private final String title;
		private final JPanel panel;
		private final boolean collapsible;

		public PotentialExpandPanel(String title, JPanel panel) {
			this(title, panel, true);
		}

		public PotentialExpandPanel(String title, JPanel panel, boolean collapsible) {
			this.title = title;
			this.panel = panel;
			this.collapsible = collapsible;
		}
	}
}
