package com.obtaren.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * A borderless window with the application's name and version. It never takes the focus, so the
 * main frame stays active, and a click closes it (dispose, which fires windowClosed).
 */
public class AboutWindow extends JWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * @param applicationKey the key of the name and version in launcher.properties, e.g. ABOUT_TOP
	 */
	public AboutWindow(String applicationKey) {
		// The owner is null before LayersManager.initLayers; JWindow then uses a shared hidden
		// owner frame.
		super(LayersManager.getInstance().getFrame());
		setFocusableWindowState(false);
		Properties properties = AbstractLauncher.loadBundledProperties();

		// A missing title shows the key itself. A missing version leaves just "Version ".
		JLabel name = new JLabel(properties.getProperty(applicationKey + ".title", applicationKey), SwingConstants.CENTER);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 20f));
		JLabel version = new JLabel("Version " + properties.getProperty(applicationKey + ".version", ""), SwingConstants.CENTER);
		JLabel hint = new JLabel("Click to close", SwingConstants.CENTER);
		hint.setForeground(Color.gray);

		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBackground(Color.white);
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(20, 40, 12, 40)));
		panel.add(name, BorderLayout.NORTH);
		panel.add(version, BorderLayout.CENTER);
		panel.add(hint, BorderLayout.SOUTH);
		// The labels have no mouse listeners of their own, so a press anywhere in the window
		// reaches this panel.
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dispose();
			}
		});
		setContentPane(panel);
		// pack sizes the window to its labels and border. Placing it is left to the caller.
		pack();
	}
}
