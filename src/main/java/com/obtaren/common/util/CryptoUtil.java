package com.obtaren.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts short texts such as passwords given on the command line. The text is
 * AES/GCM under the key below; the encrypted form is Base64 of the 12-byte IV followed by the
 * cipher text. Programs that pass encrypted passwords to this one use the same scheme and key.
 */
public class CryptoUtil {

	private static final byte[] KEY = "x1V-t0p.Pa55.Key".getBytes(StandardCharsets.US_ASCII);
	private static final String ALGORITHM = "AES/GCM/NoPadding";
	/**
	 * 12 bytes is the standard GCM nonce length, and decrypt reads exactly this many from the
	 * front.
	 */
	private static final int IV_LENGTH = 12;

	private static CryptoUtil instance = null;

	private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");
	private final SecureRandom random = new SecureRandom();

	private CryptoUtil() {}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CryptoUtil getInstance() {
		if (instance == null)
			instance = new CryptoUtil();
		return instance;
	}

	/**
	 * @return the Base64 text of the encrypted value
	 */
	public String encrypt(String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on each call makes the same text encrypt differently every time;
			// GCM must never reuse an IV under one key.
			random.nextBytes(iv);
			// A new Cipher per call, because a Cipher object is not thread-safe and this instance
			// is shared.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The 128-bit tag makes doFinal append 16 bytes, so a 5-byte text gives 12 + 5 + 16 =
			// 33 bytes, or 44 Base64 characters.
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		} catch (GeneralSecurityException e) {
			throw new SecurityException("Cannot encrypt", e);
		}
	}

	/**
	 * @param text Base64 text made by encrypt
	 * @return the plain text
	 * @throws SecurityException if the text is not valid Base64 or was not encrypted under this key
	 */
	public String decrypt(String text) {
		try {
			byte[] all = Base64.getDecoder().decode(text);
			// Input holding no more than the IV is rejected here; input shorter than the IV plus
			// the 16-byte tag still fails in doFinal.
			if (all.length <= IV_LENGTH)
				throw new SecurityException("Encrypted text too short");
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The IV is the first IV_LENGTH bytes, and the rest is the cipher text followed by the
			// tag.
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new SecurityException("Cannot decrypt", e);
		}
	}
}
