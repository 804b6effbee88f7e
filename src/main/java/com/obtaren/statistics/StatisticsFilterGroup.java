package com.obtaren.statistics;

import com.obtaren.XIVImages;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Frames a group of filter radio buttons. Groups placed side by side leave out the side they
 * share, so the line between them is drawn once.
 */
public class StatisticsFilterGroup extends JPanel {

	private static final long serialVersionUID = 12L;

	/**
	 * @param rows rows of the buttons' grid
	 * @param cols columns of the buttons' grid
	 * @param top whether the top side of the frame is drawn; likewise left, bottom and right
	 */
	public StatisticsFilterGroup(int rows, int cols, boolean top, boolean left, boolean bottom, boolean right) {
		super(new GridLayout(rows, cols));
		// Each side drawn is 1 pixel wide, and a side left out is 0. Of two groups side by side,
		// one leaves out the shared side, so the line between them stays 1 pixel.
		setBorder(BorderFactory.createMatteBorder(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0,
				XIVImages.tableGrpBorder[1]));
	}
}
