package com.lorrazo.ba.util;

import com.lorrazo.ba.autoupdate.ParamCodec;

import java.nio.charset.StandardCharsets;

/**
 * The password cipher: encrypt gives the hex of the UTF-8 bytes xor-ed with the key, decrypt
 * reverses it; encode makes a value safe to carry in a URL.
 */
public final class CryptoUtil {
	private static final byte[] KEY = "jsbus2013".getBytes(StandardCharsets.UTF_8);

	public static String encrypt(String plain) {
		if (plain == null)
			return null;
		byte[] b = plain.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", (b[i] ^ KEY[i % KEY.length]) & 0xff));
		return sb.toString();
	}

	public static String decrypt(String hex) {
		if (hex == null)
			return null;
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ KEY[i % KEY.length]);
		return new String(b, StandardCharsets.UTF_8);
	}

	public static String encode(String s) {
		return ParamCodec.encode(s);
	}
}
