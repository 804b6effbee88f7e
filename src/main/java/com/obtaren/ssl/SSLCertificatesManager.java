package com.obtaren.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The certificates the user chose to trust besides the JDK's trusted authorities, by type and
 * alias. TMP certificates live in memory for this run only.
 */
public class SSLCertificatesManager
{
	private static SSLCertificatesManager instance = null;

	private final Map<MsmsCertificateAlias.CERTIFICATE_TYPE, Map<String, X509Certificate>> certificates =
			new EnumMap<MsmsCertificateAlias.CERTIFICATE_TYPE, Map<String, X509Certificate>>(
					MsmsCertificateAlias.CERTIFICATE_TYPE.class);

	public static synchronized SSLCertificatesManager instance()
	{
		if (instance == null)
		{
			instance = new SSLCertificatesManager();
		}
		return instance;
	}

	public synchronized void addCertificate(MsmsCertificateAlias.CERTIFICATE_TYPE type, String alias,
			X509Certificate certificate)
	{
		// The map for a type is created on first add. An alias added again replaces its
		// certificate.
		certificates.computeIfAbsent(type, t -> new HashMap<String, X509Certificate>()).put(alias, certificate);
	}

	/** @return whether the certificate was added under any type and alias */
	public synchronized boolean isTrusted(X509Certificate certificate)
	{
		for (Map<String, X509Certificate> byAlias : certificates.values())
		{
			// containsValue uses Certificate.equals, which compares encoded forms, so an equal
			// certificate from a later handshake matches.
			if (byAlias.containsValue(certificate))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A server certificate chain that is not trusted, with the problem.
	 */
	public static class MsmsCertificateException extends CertificateException
	{
		private static final long serialVersionUID = 1L;
		private final X509Certificate[] chain;

		/**
		 * @param chain the server's chain, leaf first
		 * @param problem what is wrong with it (may be null)
		 */
		public MsmsCertificateException(X509Certificate[] chain, Object problem)
		{
			// A null problem gets a generic message, so the exception always carries a message.
			super(problem != null ? problem.toString() : "The certificate is not trusted.");
			this.chain = chain;
		}

		public X509Certificate[] getChain()
		{
			return chain;
		}
	}
}
