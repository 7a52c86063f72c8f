/*
 * Hashes the text's bytes, in the platform default charset, with MD5 and returns 32 lowercase hex
 * digits. If MD5 is unavailable, the text comes back unchanged.
 */
package com.galvador.gasdroid.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyMD5 {

	public static String MD5(String text)
	{
		String hash;

		try {
			hash = "";
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(text.getBytes());
			byte[] mdbytes = md.digest();
			for (int i = 0; i < mdbytes.length; i++) {
				// Adding 0x100 and dropping the first digit keeps leading zeros: byte 0x0A gives
				// "10a", then "0a".
				hash += Integer
						.toString(
								(mdbytes[i] & 0xFF) + 0x100, 16)
						.substring(1);
			}

		} catch (NoSuchAlgorithmException e) {
			hash = text;
		}
		return hash;
	}

}
