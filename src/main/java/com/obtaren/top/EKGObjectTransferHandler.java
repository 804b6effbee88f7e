/*
 * Drag-and-drop handler that exports the selected rows of a JTable as a comma-separated string of
 * their column-1 values. It also stores the source table's name and selected rows. On drop onto an
 * XIVTopEkgPanel, it splits that string and passes the names to the panel, with an object index
 * chosen from the stored table name. cleanup clears the stored state, so importString acts only
 * after exportString has filled it.
 */
package com.obtaren.top;

import com.obtaren.common.dnd.StringTransferHandler;
import com.obtaren.top.ekg.XIVTopEkgPanel;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class EKGObjectTransferHandler extends StringTransferHandler {
	private static final long serialVersionUID = 12L;
	private static final Logger log = Logger.getLogger(EKGObjectTransferHandler.class);
	private int[] rows = null;
	private String tableID = null;
	
	@Override
	protected void cleanup(JComponent c, boolean remove) {
		rows = null;
		tableID = null;
	}

	@Override
	protected String exportString(JComponent c) {
		if(!(c instanceof JTable)){
			return null;
		}
		JTable source = (JTable)c;
		tableID = source.getName();
		rows = source.getSelectedRows();
		StringBuffer buff = new StringBuffer();
		for(int i =0;i<rows.length;i++){
			// convertColumnIndexToView maps model column 1 to its current view position, so the
			// same model column is read even after the user reorders columns; each name gets a
			// trailing comma, which split drops again, so "a,b," yields two names.
			String objectName = source.getValueAt(rows[i], source.convertColumnIndexToView(1)).toString();
			buff.append(objectName);
			buff.append(",");
		}
		log.debug("In exportString: "+rows.length+"; buff=<<"+buff.toString()+">>");
		return buff.toString();
	}

	@Override
	protected void importString(JComponent c, String value) {
		if(!(c instanceof XIVTopEkgPanel) || tableID==null || rows==null){
			return;
		}
		XIVTopEkgPanel ekgPanel = (XIVTopEkgPanel)c;
		String[] objectsNames = value.split(",");
		
		if(objectsNames.length>XIVTop.MAX_OBJECTS_IN_CHART){//we should add not more than 12 lines to one chart
			return;
		}
		
		// Source tables "v", "h" and "d" map to chart object indexes 1, 2 and 12.
		int objectIndex = tableID.equals("v")?1:tableID.equals("h")?2:12;
		
		ekgPanel.applyObjectsToChart(objectIndex,objectsNames);
	}

}
