package com.obtaren.top.ekg;

import com.obtaren.statistics.objects.ObjectDialog;

/**
 * ObjectDialog extended to work with the EKG panel
 */
public class TopObjectDialog extends ObjectDialog {
	
	private static final long		serialVersionUID	= 12L;
	
	/**
	 * Must be set via setEkgPanel before any callback, as every method dereferences it.
	 */
	protected XIVTopEkgPanel		ekgPanel;
	
	protected void showPopUpObjects() {
		ekgPanel.showPopupObjects(true);
	}
	
	protected void hidePopUpAction() {
		ekgPanel.showPopupObjects(false);
	}

	@Override
	protected void repaintDialog() {
	    ekgPanel.repaint();
    }
	
	/**
	 * set the new chartObjects, when user presses OK
	 */
	public void updateChartObjects() {
		// Hides the popup before applying the selected object to the chart.
		ekgPanel.showPopupObjects(false);
		ekgPanel.applyObjectsToChart(objectIndex);
	}

	@Override
    protected void switchToObject(int index) {
		ekgPanel.refreshObjectList(index);
    }

	@Override
	/** no statisticsFrame to show for EKG */
	protected void setStatisticsFrameVisible() {
	}

	public void setEkgPanel(XIVTopEkgPanel ekgPanel) {
	    this.ekgPanel = ekgPanel;
    }
}
