package com.obtaren.manager;

import com.obtaren.XIVProperties;
import com.obtaren.common.Constants;
import com.obtaren.ssl.SSLCertificatesManager;
import com.obtaren.state.SystemState;
import com.obtaren.state.XIVState;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;

/**
 * The TLS client of a storage system. Each command has a connection of its own: the client sends
 * one line, {@code user TAB password TAB command} (user and password URL-encoded), and reads the
 * system's XML answer until the system closes the connection.
 * <p>
 * The constructor probes the system with a TLS handshake, to learn the connection status and the
 * system's certificate. The certificate must be trusted by the JDK or by SSLCertificatesManager;
 * otherwise isCertificateProblem() tells, and getCertificate()/getCertificateProblem() describe it.
 */
public class SocketSessionCmds
{
	private static final Logger log = Logger.getLogger(SocketSessionCmds.class);

	public static final String CONNECTED = "connected";
	/** Refused, unreachable or timed out (one of XIVTop.CONNECTION_ERROR_CODES) */
	public static final String NO_CONNECTION = "no connection";
	public static final String UNTRUSTED_CERTIFICATE = "untrusted certificate";
	/** The system answered, but not with an XML answer */
	public static final String BAD_ANSWER = "BAD_RC_FROM_ASERVER";

	private static final int CONNECT_TIMEOUT_MS = 3000;
	private static final int READ_TIMEOUT_MS = 10000;

	private final String address;
	private final int port;
	private final Proxy proxy;
	private final SSLSocketFactory socketFactory;
	/**
	 * Stays NO_CONNECTION until a handshake succeeds. volatile, so a status written by one thread
	 * is seen by others.
	 */
	private volatile String connectionStatus = NO_CONNECTION;
	private volatile X509Certificate certificate = null;
	private volatile String certificateProblem = null;
	/**
	 * Version_10_0, the oldest known, until setSystemVersion is called.
	 */
	private volatile SystemState.Version systemVersion = SystemState.Version.Version_10_0;

	/**
	 * @param proxy a SOCKS proxy host; null or empty to connect directly
	 * @param persistent unused: every command has a connection of its own
	 * @param clientName the program's name, for the log
	 */
	public SocketSessionCmds(String address, int port, String proxy, int proxyPort, boolean persistent, String clientName)
	{
		this.address = address;
		this.port = port;
		// A blank proxy host means a direct connection; proxyPort is used only together with a
		// host.
		this.proxy = proxy == null || proxy.trim().isEmpty() ? Proxy.NO_PROXY
				: new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy.trim(), proxyPort));
		SSLSocketFactory factory = null;
		try
		{
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is sent. A null random means the
			// default source is used.
			context.init(null, new TrustManager[] { new RecordingTrustManager() }, null);
			factory = context.getSocketFactory();
		}
		catch (GeneralSecurityException e)
		{
			// The factory stays null here, so every connect fails with "No TLS" and the status
			// stays NO_CONNECTION.
			log.error("No TLS: " + e.getMessage(), e);
		}
		socketFactory = factory;
		// The probe connection is closed at once; it only records the status and the certificate.
		try (SSLSocket socket = connect())
		{
			log.debug(clientName + " connected to " + address + ":" + port);
		}
		catch (IOException e)
		{
			// The constructor does not throw on a failed probe; callers read the status instead.
			failed(e);
		}
	}

	/**
	 * Runs a command with the session's user (last_user_top) and password.
	 * @return the answer (an org.w3c.dom.Document), or null when the system can't be reached, its
	 *         certificate is not trusted or the answer is not XML
	 */
	public Object runAdminCommandForTop(String command)
	{
		String user = XIVProperties.getInstance().getProperty("last_user_top");
		String password = XIVState.s_userTopPass;
		try (SSLSocket socket = connect())
		{
			// User and password are URL-encoded, so a tab or newline in them (%09, %0A) can't
			// split the line. The command is sent as is.
			String line = URLEncoder.encode(user == null ? "" : user, StandardCharsets.UTF_8) + "\t"
					+ URLEncoder.encode(password == null ? "" : password, StandardCharsets.UTF_8) + "\t" + command + "\n";
			OutputStream out = socket.getOutputStream();
			out.write(line.getBytes(StandardCharsets.UTF_8));
			out.flush();
			try
			{
				// The parser reads until the system closes the connection. Any failure while
				// reading, a read timeout included, is caught below and counts as BAD_ANSWER, not
				// as a lost connection.
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(socket.getInputStream());
			}
			catch (Exception e)
			{
				log.warn("Bad answer from " + address + " to " + command.trim() + ": " + e.getMessage());
				connectionStatus = BAD_ANSWER;
				return null;
			}
		}
		catch (IOException e)
		{
			failed(e);
			return null;
		}
	}

	/** Opens a connection and makes the TLS handshake. */
	private SSLSocket connect() throws IOException
	{
		if (socketFactory == null)
		{
			throw new IOException("No TLS");
		}
		// The proxy applies to the raw socket, and TLS is layered over it afterwards, so the
		// handshake also goes through the proxy.
		Socket raw = new Socket(proxy);
		try
		{
			raw.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
			// The handshake reads from this socket, so the read timeout bounds it as well.
			raw.setSoTimeout(READ_TIMEOUT_MS);
			// autoClose true: closing the returned TLS socket also closes raw.
			SSLSocket socket = (SSLSocket) socketFactory.createSocket(raw, address, port, true);
			socket.startHandshake();
			connectionStatus = CONNECTED;
			// Index 0 is the server's own certificate, the leaf of its chain.
			certificate = (X509Certificate) socket.getSession().getPeerCertificates()[0];
			// A successful handshake clears an earlier problem, e.g. after the user accepted the
			// certificate.
			certificateProblem = null;
			return socket;
		}
		catch (IOException e)
		{
			// On failure no caller gets the socket, so raw is closed here.
			raw.close();
			throw e;
		}
	}

	/** Sets the status (and the certificate problem) from a failed connection. */
	private void failed(IOException e)
	{
		// The trust manager's exception can arrive wrapped by the TLS layer, so the whole cause
		// chain is searched.
		for (Throwable t = e; t != null; t = t.getCause())
		{
			if (t instanceof SSLCertificatesManager.MsmsCertificateException)
			{
				certificate = ((SSLCertificatesManager.MsmsCertificateException) t).getChain()[0];
				certificateProblem = t.getMessage();
				connectionStatus = UNTRUSTED_CERTIFICATE;
				return;
			}
		}
		// An unknown host gets its own status, so a name that doesn't resolve can be told apart
		// from a system that doesn't answer.
		connectionStatus = e instanceof UnknownHostException ? Constants.BAR_S_NO_COMM_DNS : NO_CONNECTION;
		log.info("No connection to " + address + ":" + port + ": " + e);
	}

	/** @return CONNECTED, UNTRUSTED_CERTIFICATE, BAD_ANSWER, NO_CONNECTION or Constants.BAR_S_NO_COMM_DNS */
	public String getConnectionStatus()
	{
		return connectionStatus;
	}

	public boolean isCertificateProblem()
	{
		return certificateProblem != null;
	}

	/** @return the system's certificate (the leaf of its chain), or null before a handshake */
	public X509Certificate getCertificate()
	{
		return certificate;
	}

	/** @return why the system's certificate is not trusted, or null when it is */
	public String getCertificateProblem()
	{
		return certificateProblem;
	}

	public SystemState.Version getSystemVersion()
	{
		return systemVersion;
	}

	public void setSystemVersion(SystemState.Version systemVersion)
	{
		this.systemVersion = systemVersion;
	}

	/**
	 * Trusts what the JDK trusts, and the certificates the user accepted in SSLCertificatesManager.
	 * Anything else fails the handshake with an MsmsCertificateException that carries the chain.
	 */
	private static class RecordingTrustManager implements X509TrustManager
	{
		private final X509TrustManager jdkTrust;

		RecordingTrustManager() throws GeneralSecurityException
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null keystore makes the factory use the JDK's default trusted authorities.
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					// The last X509TrustManager the factory offers is the one used.
					found = (X509TrustManager) tm;
				}
			}
			jdkTrust = found;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			// User-accepted certificates are checked first, so a certificate accepted once passes
			// even where the JDK would reject it. Only the leaf is compared.
			if (SSLCertificatesManager.instance().isTrusted(chain[0]))
			{
				return;
			}
			try
			{
				jdkTrust.checkServerTrusted(chain, authType);
			}
			catch (CertificateException e)
			{
				log.info("Untrusted certificate " + chain[0].getSubjectX500Principal() + ": " + e.getMessage());
				// The JDK's reason goes to the log. The user sees describe's plainer text, and the
				// exception carries the chain for the dialog.
				throw new SSLCertificatesManager.MsmsCertificateException(chain, describe(chain[0]));
			}
		}

		private static String describe(X509Certificate leaf)
		{
			try
			{
				// Validity is checked first, so an expired self-signed certificate is reported as
				// expired.
				leaf.checkValidity();
			}
			catch (CertificateExpiredException e)
			{
				return "The certificate expired on " + leaf.getNotAfter() + ".";
			}
			catch (CertificateNotYetValidException e)
			{
				return "The certificate is not valid before " + leaf.getNotBefore() + ".";
			}
			// A subject equal to the issuer is taken as self-signed.
			return leaf.getSubjectX500Principal().equals(leaf.getIssuerX500Principal())
					? "The certificate is self-signed, and no trusted authority vouches for it."
					: "The certificate is not issued by a trusted authority.";
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			// Checks of client certificates are left to the JDK, since this side is the client.
			jdkTrust.checkClientTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return jdkTrust.getAcceptedIssuers();
		}
	}
}
