/*
 * Builds a modal dialog from a certificate and a problem text: a grid of name and value rows
 * filled by addRow, including a SHA-256 fingerprint of the certificate's encoded form, and a
 * button bar chosen by the dialog type. Each button's listener stores its answer in response and
 * disposes the window, and the caller reads getResponse once the modal display returns.
 */
package com.obtaren.dialogs.certManagement;

import com.obtaren.top.XIVTop;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog showing a server certificate (subject, issuer, validity, SHA-256 fingerprint)
 * and why it is not trusted, and asking the user what to do with it. Closing the window rejects
 * the certificate.
 */
public class CertificateDetailsDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	public enum CertificateDetailsDialogType
	{
		/** The user may accept the certificate for this run only, or reject it */
		ACCEPT_ONCE_ONLY
	}

	public enum CertificateDetailsDialogResponse
	{
		ACCEPT_ONCE, REJECT
	}

	/**
	 * Only a button listener overwrites this, so closing from the title bar leaves the starting
	 * value.
	 */
	private CertificateDetailsDialogResponse response = CertificateDetailsDialogResponse.REJECT;

	public CertificateDetailsDialog(X509Certificate certificate, String problem, CertificateDetailsDialogType type)
	{
		// Being modal, setVisible(true) blocks its caller until dispose runs, so getResponse is
		// read after that call returns.
		super(owner(), "Certificate of the storage system", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel details = new JPanel(new GridBagLayout());
		details.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		// One constraints object is shared by all rows, and addRow advances gridy, so the six rows
		// land at gridy 0 to 5.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 0, 2, 10);
		addRow(details, c, "Problem:", problem);
		addRow(details, c, "Subject:", certificate.getSubjectX500Principal().getName());
		addRow(details, c, "Issuer:", certificate.getIssuerX500Principal().getName());
		addRow(details, c, "Valid from:", String.valueOf(certificate.getNotBefore()));
		addRow(details, c, "Valid until:", String.valueOf(certificate.getNotAfter()));
		addRow(details, c, "SHA-256 fingerprint:", fingerprint(certificate));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// A null type adds no buttons, which leaves closing the window, and so REJECT, as the only
		// answer.
		if (type == CertificateDetailsDialogType.ACCEPT_ONCE_ONLY)
		{
			buttons.add(button("Accept once", "acceptOnce", CertificateDetailsDialogResponse.ACCEPT_ONCE));
			buttons.add(button("Reject", "reject", CertificateDetailsDialogResponse.REJECT));
		}

		getContentPane().add(details, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack must size the dialog before it is placed relative to the owner.
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** @return the user's answer; REJECT unless "Accept once" was clicked */
	public CertificateDetailsDialogResponse getResponse()
	{
		return response;
	}

	private static JFrame owner()
	{
		// With no XIVTop instance the dialog has no owner, and setLocationRelativeTo(null) centres
		// it on the screen.
		return XIVTop.hasInstance() ? XIVTop.getInstance().getFrame() : null;
	}

	private static void addRow(JPanel panel, GridBagConstraints c, String name, String value)
	{
		c.gridx = 0;
		// gridy starts at GridBagConstraints.RELATIVE (-1), so the first row goes to 0.
		c.gridy++;
		panel.add(new JLabel(name), c);
		c.gridx = 1;
		panel.add(new JLabel(value == null ? "" : value), c);
	}

	private JButton button(String text, String name, CertificateDetailsDialogResponse answer)
	{
		JButton button = new JButton(text);
		button.setName(name);
		button.addActionListener(e -> {
			response = answer;
			// The response is set before dispose, which ends the modal wait, so the caller sees
			// the new value.
			dispose();
		});
		return button;
	}

	/** @return the SHA-256 digest of the certificate, as colon-separated hex bytes */
	private static String fingerprint(X509Certificate certificate)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()))
			{
				// A colon goes before every byte but the first, and %02X prints a byte such as -1
				// as FF, so 32 digest bytes give 32 pairs and 31 colons.
				sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
			}
			return sb.toString();
		}
		catch (CertificateEncodingException | NoSuchAlgorithmException e)
		{
			// An encoding or digest failure puts the reason in the row, and the dialog still
			// opens.
			return "unavailable (" + e.getMessage() + ")";
		}
	}
}
