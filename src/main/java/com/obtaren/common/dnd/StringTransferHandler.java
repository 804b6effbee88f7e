package com.obtaren.common.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

/**
 * Drag and drop of plain strings: subclasses say what a component exports, how a dropped string
 * is taken in, and what to clean up once the export is done.
 */
public abstract class StringTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 12L;
	private static final Logger log = Logger.getLogger(StringTransferHandler.class);

	/** The string that c exports. */
	protected abstract String exportString(JComponent c);

	/** Takes the dropped string into c. */
	protected abstract void importString(JComponent c, String str);

	/** Called once an export from c ends; remove is true when the data was moved. */
	protected abstract void cleanup(JComponent c, boolean remove);

	@Override
	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(exportString(c));
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Sources allow both, and exportDone tells cleanup whether the drop ended as a move.
		return COPY_OR_MOVE;
	}

	@Override
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		// Any flavor list that includes the plain string flavor is accepted, whatever the target
		// component is.
		for (DataFlavor flavor : flavors) {
			if (DataFlavor.stringFlavor.equals(flavor))
				return true;
		}
		return false;
	}

	@Override
	public boolean importData(JComponent c, Transferable t) {
		if (!canImport(c, t.getTransferDataFlavors()))
			return false;
		try {
			// Getting the data can fail, for instance with an unsupported flavor or an I/O error,
			// and importString may throw; any failure is logged and the drop refused.
			importString(c, (String) t.getTransferData(DataFlavor.stringFlavor));
			return true;
		} catch (Exception e) {
			log.warn("Could not import dropped text: " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {
		// Any action other than MOVE, including a copy or a cancelled drag, passes remove as
		// false.
		cleanup(c, action == MOVE);
	}
}
