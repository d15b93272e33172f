/*
 * Cipher of the router protocol, for the router stand-in (RouterStandIn): AES-128-CBC with PKCS#5
 * padding and Base64, the same key and IV as stubs/native/NativeSecurity.c, the stand-in of the
 * app's native library (network/NativeSecurity).
 */
package com.youku.standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RouterCipher {
	private static final SecretKeySpec KEY = new SecretKeySpec("LuYouBaoStandIn!".getBytes(StandardCharsets.US_ASCII), "AES");
	private static final IvParameterSpec IV = new IvParameterSpec("RouterProtocolIV".getBytes(StandardCharsets.US_ASCII));

	private RouterCipher() {
	}

	public static String encrypt(String text) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String base64) throws GeneralSecurityException {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, KEY, IV);
		return c;
	}
}
