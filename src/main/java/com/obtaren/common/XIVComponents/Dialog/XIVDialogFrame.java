package com.obtaren.common.XIVComponents.Dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.obtaren.state.SystemState;
import com.obtaren.windows.LayersManager;
import com.obtaren.windows.relatedActions.ValidityCheckResult;

/**
 * The base of the program's internal dialogs: a modal JInternalFrame in the layered pane of the
 * frame given to LayersManager.initLayers.
 * <p>
 * setVisible(true) returns only once the dialog is hidden again (a secondary event loop keeps the
 * program running meanwhile), and a transparent blocker below the dialog takes the mouse input
 * meant for the frame.
 * <p>
 * The subclass sets its content with setContentPane; the dialog shows it above a message line and
 * the subclass's buttons bar. The message line shows lastValidityCheckResult, the outcome of the
 * last checkValidityForConfirmButton, which runs when the confirm button is pressed. While a
 * message shows, it is checked again as the user types in the input components.
 */
public abstract class XIVDialogFrame extends JInternalFrame {

	/**
	 * Read and visibility failures are logged, never thrown.
	 */
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(XIVDialogFrame.class);

	/** room right of the content's rows for a short note the subclass paints there */
	private static final int NOTE_WIDTH = 100;

	/** the button that the user's Enter means while an input field has the focus */
	protected JButton defaultButton = null;

	/** the outcome of the last validity check, null when the input was valid */
	protected ValidityCheckResult lastValidityCheckResult = null;

	/** selects the default button when an input field gains the focus */
	protected FocusListener defaultButtonSelectionKeeper = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			if (defaultButton != null)
				defaultButton.setSelected(true);
		}
	};

	/** clears the default button's selection, e.g. when another button gains the focus */
	protected FocusListener defaultButtonSelectionCleaner = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			if (defaultButton != null)
				defaultButton.setSelected(false);
		}
	};

	/**
	 * At least 1, so sizeDialog never divides by zero.
	 */
	private final int rows;
	/**
	 * Null until the subclass calls setContentPane; until then sizeDialog only packs.
	 */
	private Container content = null;
	/**
	 * Set only while showModal waits in its secondary loop; hideModal ends that wait.
	 */
	private SecondaryLoop loop = null;

	private final JComponent messageLine = new JComponent() {
		private static final long serialVersionUID = 1L;

		@Override
		public Dimension getPreferredSize() {
			// The width is only a floor. The height is one text line plus 3 pixels above and 3
			// below.
			return new Dimension(10, getFontMetrics(getFont()).getHeight() + 6);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Read once, so the null check and the drawing use the same result.
			ValidityCheckResult result = lastValidityCheckResult;
			if (result == null || result.getMessage() == null)
				return;
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setFont(getFont());
			g2d.setColor(getExtraTextColor());
			FontMetrics metrics = g2d.getFontMetrics();
			// Drawn 8 pixels from the left, with the baseline 3 pixels below the top plus the
			// ascent.
			g2d.drawString(result.getMessage(), 8, 3 + metrics.getAscent());
		}
	};

	/** takes the mouse input for the frame beneath while the dialog shows */
	private final JComponent blocker = new JComponent() {
		private static final long serialVersionUID = 1L;
	};

	/**
	 * Keeps the blocker covering the whole layered pane when the frame is resized.
	 */
	private final ComponentAdapter blockerResizer = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			blocker.setSize(e.getComponent().getSize());
		}
	};

	/**
	 * @param title the title bar's text
	 * @param rows the number of rows the content's components are laid out in, e.g. 2 for two
	 *        fields each with its name
	 * @param systems the systems the dialog acts on; the base does not use them
	 */
	public XIVDialogFrame(String title, int rows, SystemState[] systems) {
		// Not resizable, closable, not maximizable, not iconifiable.
		super(title, false, true, false, false);
		this.rows = Math.max(1, rows);
		// The close button then hides the dialog through setVisible(false), which ends the wait in
		// showModal.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Swing sends mouse events to the deepest component that has mouse listeners, so these
		// listeners make the blocker take clicks, moves and wheel turns meant for the frame. A
		// press only brings the dialog forward.
		MouseAdapter eater = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toFront();
			}
		};
		blocker.addMouseListener(eater);
		blocker.addMouseMotionListener(eater);
		blocker.addMouseWheelListener(eater);
	}

	/** @return the fields whose typing rechecks a shown message */
	protected abstract JComponent[] getInputComponents();

	/** @return the button that checks the input and confirms the dialog */
	protected abstract JButton getConfirmButton();

	/**
	 * Checks the input and keeps the outcome in lastValidityCheckResult.
	 * @return null when the input is valid
	 */
	protected abstract ValidityCheckResult checkValidityForConfirmButton();

	/** @return the content with the dialog's fields */
	protected abstract JPanel getJPanelAllCC();

	/** @return the bar with the dialog's buttons */
	protected abstract JPanel getJPanelButtons();

	/** @return the color of the message line */
	protected Color getExtraTextColor() {
		return Color.red;
	}

	/** @return the component that gets the focus when the dialog shows */
	protected JComponent getFirstFocusedComponent() {
		JComponent[] inputs = getInputComponents();
		// A null or empty array gives no first focus.
		return inputs == null || inputs.length == 0 ? null : inputs[0];
	}

	/** @return the width of the widest field, 0 to let the content decide */
	protected int getMaxFieldWidth() {
		return 0;
	}

	/** @return the width of the widest field name, 0 to let the content decide */
	protected int getMaxNameWidth() {
		return 0;
	}

	/**
	 * Shows the content above the message line and the buttons bar.
	 */
	@Override
	public void setContentPane(Container content) {
		// The JInternalFrame constructor runs before this class's fields are set, so messageLine
		// doubles as the "fully built" flag.
		if (messageLine == null) { // called while JInternalFrame builds itself
			super.setContentPane(content);
			return;
		}
		this.content = content;
		if (content instanceof JComponent && ((JComponent) content).getBorder() == null)
			((JComponent) content).setBorder(BorderFactory.createEmptyBorder(12, 0, 0, NOTE_WIDTH));
		JPanel south = new JPanel(new BorderLayout());
		south.setOpaque(false);
		south.add(messageLine, BorderLayout.NORTH);
		south.add(getJPanelButtons(), BorderLayout.CENTER);
		JPanel all = new JPanel(new BorderLayout());
		all.add(content, BorderLayout.CENTER);
		all.add(south, BorderLayout.SOUTH);
		super.setContentPane(all);

		// invokeLater makes showValidity run after every action listener of the button, whatever
		// their order, so it sees the outcome of the check.
		getConfirmButton().addActionListener(e -> SwingUtilities.invokeLater(this::showValidity));
		KeyAdapter recheck = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Rechecks only while a message shows. The check itself must update
				// lastValidityCheckResult, so that corrected input clears the message.
				if (lastValidityCheckResult != null)
					checkValidityForConfirmButton();
				messageLine.repaint();
			}
		};
		// Null entries are skipped, but the array itself must not be null here.
		for (JComponent input : getInputComponents())
			if (input != null)
				input.addKeyListener(recheck);
	}

	/** shows the last check's message and moves the focus to the field at fault */
	private void showValidity() {
		messageLine.repaint();
		// Moves the focus only while the dialog shows.
		if (isVisible() && lastValidityCheckResult != null && lastValidityCheckResult.getField() != null)
			lastValidityCheckResult.getField().requestFocusInWindow();
	}

	/**
	 * Gives the content the size that lays its components out in the dialog's number of rows, and
	 * packs the dialog.
	 */
	private void sizeDialog() {
		if (content != null) {
			Component[] components = content.getComponents();
			// Rounds up: 5 components in 2 rows give 3 per row.
			int perRow = Math.max(1, (components.length + rows - 1) / rows);
			// The gaps of FlowLayout's default, used when the content has another layout.
			int hgap = 5, vgap = 5;
			if (content.getLayout() instanceof FlowLayout) {
				hgap = ((FlowLayout) content.getLayout()).getHgap();
				vgap = ((FlowLayout) content.getLayout()).getVgap();
			}
			// A floor of the widest name plus the widest field plus three gaps, e.g. 80 + 160 + 15
			// = 255.
			int width = getMaxNameWidth() + getMaxFieldWidth() + 3 * hgap, height = vgap;
			for (int i = 0; i < components.length; i += perRow) {
				int rowWidth = hgap, rowHeight = 0;
				for (int j = i; j < Math.min(i + perRow, components.length); j++) {
					Dimension size = components[j].getPreferredSize();
					// A row is one gap, then each component's width followed by one gap.
					rowWidth += size.width + hgap;
					rowHeight = Math.max(rowHeight, size.height);
				}
				width = Math.max(width, rowWidth);
				height += rowHeight + vgap;
			}
			Insets insets = content.getInsets();
			// The insets include the border set in setContentPane, e.g. 12 pixels above and
			// NOTE_WIDTH on the right.
			content.setPreferredSize(new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom));
		}
		pack();
	}

	/**
	 * Centres the dialog over the component, or over the frame when the component does not show.
	 */
	public void setLocationRelativeTo(Component component) {
		JFrame frame = LayersManager.getInstance().getFrame();
		if (frame == null)
			return;
		// A width of 0 means the dialog was never sized; it is sized first, so the centring uses
		// its real size.
		if (getWidth() == 0)
			sizeDialog();
		JLayeredPane pane = frame.getLayeredPane();
		Component over = component != null && component.isShowing() ? component : pane;
		Point at = new Point(0, 0);
		// When nothing shows, the centring starts from the pane's top left corner.
		if (over.isShowing()) {
			at = over.getLocationOnScreen();
			SwingUtilities.convertPointFromScreen(at, pane);
		}
		int x = at.x + (over.getWidth() - getWidth()) / 2;
		int y = at.y + (over.getHeight() - getHeight()) / 2;
		// Keeps the dialog inside the pane. When the dialog is larger than the pane, min gives a
		// negative value and max turns it into 0, so the top left corner stays visible.
		setLocation(Math.max(0, Math.min(x, pane.getWidth() - getWidth())), Math.max(0, Math.min(y, pane.getHeight() - getHeight())));
	}

	/**
	 * Showing returns once the dialog is hidden again. Any thread may call it; the work is done on
	 * the event thread.
	 */
	@Override
	public void setVisible(final boolean visible) {
		if (blocker == null) { // called while JInternalFrame builds itself
			super.setVisible(visible);
			return;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				// Blocks the calling thread until setVisible(true) returns on the event thread,
				// that is until the dialog is hidden.
				SwingUtilities.invokeAndWait(() -> setVisible(visible));
			} catch (InterruptedException | InvocationTargetException e) {
				log.error("Cannot change the visibility of " + getTitle(), e);
			}
			return;
		}
		// Repeated calls are ignored, so a second show never starts a second loop.
		if (visible == isVisible())
			return;
		if (visible)
			showModal();
		else
			hideModal();
	}

	private void showModal() {
		JFrame frame = LayersManager.getInstance().getFrame();
		if (frame == null) {
			log.error("No frame to show the dialog " + getTitle());
			return;
		}
		JLayeredPane pane = frame.getLayeredPane();
		if (getWidth() == 0)
			sizeDialog();
		// Moves the dialog into this pane if it sits in another container.
		if (getParent() != pane) {
			if (getParent() != null)
				getParent().remove(this);
			pane.add(this, JLayeredPane.MODAL_LAYER);
		}
		// Sized to the pane at show time; blockerResizer keeps it matching afterwards.
		blocker.setBounds(0, 0, pane.getWidth(), pane.getHeight());
		pane.add(blocker, JLayeredPane.MODAL_LAYER, 0);
		pane.addComponentListener(blockerResizer);
		// Must follow adding the blocker: position 0 is the top of the layer, so the blocker now
		// lies over the dialog, and this puts the dialog back above it.
		pane.moveToFront(this);
		// Calls the superclass, because this class's setVisible would route back into showModal.
		super.setVisible(true);
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {
			log.debug("Dialog not selected: " + e.getMessage());
		}
		final JComponent first = getFirstFocusedComponent();
		if (first != null)
			SwingUtilities.invokeLater(() -> first.requestFocusInWindow());
		// The field lets hideModal end this wait; the local keeps the loop this call entered.
		SecondaryLoop myLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		loop = myLoop;
		// Blocks here while still dispatching events, and returns once hideModal calls exit.
		myLoop.enter();
	}

	private void hideModal() {
		super.setVisible(false);
		// The blocker's parent is the pane it was added to, or null if the dialog never showed.
		Container pane = blocker.getParent();
		if (pane != null) {
			pane.removeComponentListener(blockerResizer);
			pane.remove(blocker);
			// Redraws the area the blocker and the dialog covered.
			pane.repaint();
		}
		if (loop != null) {
			SecondaryLoop myLoop = loop;
			// Cleared before exit, so a second hide finds no loop to end.
			loop = null;
			myLoop.exit();
		}
	}
}
