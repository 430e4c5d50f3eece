/*
 * Encrypts with AES-CBC under a key that is the SHA-256 digest of a string, producing a random
 * 16-byte IV followed by the ciphertext. deCrypt reads that same layout back, and encryptMap wraps
 * it as Base64 of the map's XML.
 */
package com.eldanex.base.service;

import com.eldanex.base.xml.XMLUtil;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key made from a string: a random IV, then the cipher text.
 */
public class EncryptionService {
	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		// SHA-256 yields 32 bytes, so AES always runs with a 256-bit key whatever the string's
		// length.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public static byte[] encrypt(String text, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		// The IV fills bytes 0 to 15 and the ciphertext follows; 20 bytes of text pad to 32,
		// giving 48 bytes in all.
		byte[] out = Arrays.copyOf(iv, 16 + data.length);
		System.arraycopy(data, 0, out, 16, data.length);
		return out;
	}

	public static String deCrypt(byte[] data, String key) throws Exception {
		// Expects at least the 16 IV bytes; the rest must be the exact ciphertext, or the padding
		// check fails.
		byte[] text = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
		return new String(text, StandardCharsets.UTF_8);
	}

	public static void writeEnc(OutputStream out, String text, String key) throws Exception {
		out.write(encrypt(text, key));
	}

	/**
	 * The map as XML, encrypted with the app's key, in Base64.
	 */
	public static String encryptMap(Map<String, String> map) throws Exception {
		// The key string is the text of a name-based UUID made from the shared constant's bytes,
		// so every install derives the same key.
		return java.util.Base64.getEncoder().encodeToString(encrypt(XMLUtil.mapToXML(map), UUID.nameUUIDFromBytes(IEnc.SK2.getBytes()).toString()));
	}
}
