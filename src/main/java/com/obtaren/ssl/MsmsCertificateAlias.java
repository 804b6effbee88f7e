package com.obtaren.ssl;

/**
 * The kinds of certificates that SSLCertificatesManager keeps, by alias.
 */
public final class MsmsCertificateAlias
{
	/**
	 * SSLCertificatesManager keeps a separate map for each type.
	 */
	public enum CERTIFICATE_TYPE
	{
		/** Accepted once by the user: trusted for this run only, kept in memory */
		TMP
	}

	private MsmsCertificateAlias()
	{
	}
}
