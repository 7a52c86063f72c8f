package com.galvador.gasdroid.Utils;

import android.util.Log;

/**
 * Stateless helpers for Polish letters in text. Each method makes a single pass over its input,
 * and characters it does not list are left unchanged.
 */
public class ConvertChars {

	/**
	 * Replaces Polish letters with the Cp1250 characters whose codes equal
	 * the Mazovia codes of those letters.
	 */
	public static String Win2Maz(String tekst) {
		// Every position is rewritten at most once, so mappings never chain. For example, Ó
		// becomes Ł, and that Ł is not then turned into ś. A null input throws.
		String outTekst;
		char[] arrayChar = tekst.toCharArray();
		int i = 0;

		while (i < arrayChar.length) {
			switch (arrayChar[i]) {
			case '\u00d3': // Ó
				arrayChar[i] = '\u0141';
				break;
			case '\u00f3': // ó
				arrayChar[i] = '\u02d8';
				break;
			case '\u0104': // Ą
				arrayChar[i] = '\u0179';
				break;
			case '\u0105': // ą
				arrayChar[i] = '\u2020';
				break;
			case '\u0106': // Ć
				arrayChar[i] = '\u2022';
				break;
			case '\u0107': // ć
				arrayChar[i] = '\u0164';
				break;
			case '\u0118': // Ę
				arrayChar[i] = '\u0090';
				break;
			case '\u0119': // ę
				arrayChar[i] = '\u2018';
				break;
			case '\u0141': // Ł
				arrayChar[i] = '\u015b';
				break;
			case '\u0142': // ł
				arrayChar[i] = '\u2019';
				break;
			case '\u0143': // Ń
				arrayChar[i] = '\u0104';
				break;
			case '\u0144': // ń
				arrayChar[i] = '\u00a4';
				break;
			case '\u015a': // Ś
				arrayChar[i] = '\u0098';
				break;
			case '\u015b': // ś
				arrayChar[i] = '\u017e';
				break;
			case '\u0179': // Ź
				arrayChar[i] = '\u00a0';
				break;
			case '\u017a': // ź
				arrayChar[i] = '\u00a6';
				break;
			case '\u017b': // Ż
				arrayChar[i] = '\u02c7';
				break;
			case '\u017c': // ż
				arrayChar[i] = '\u00a7';
				break;
			}
			i++;
		}
		outTekst = new String(arrayChar);

		return outTekst;
	}

	/**
	 * Replaces Polish letters with their plain ASCII letters
	 * 
	 * @param tekst
	 *            text to convert
	 * @return String
	 */
	public static String BezPolskichLiter(String tekst) {

		// A null input is logged here as the text "null" before the check below returns an empty
		// string.
		Log.e("BezPolskichLiter", String.valueOf(tekst));

		if (tekst == null) {
			Log.e("BezPolskichLiter", "null");
			return "";
		}

		String outTekst;
		char[] arrayChar = tekst.toCharArray();
		int i = 0;

		try {

			while (i < arrayChar.length) {
				switch (arrayChar[i]) {
				case '\u00d3': // Ó
					arrayChar[i] = 'O';
					break;
				case '\u00f3': // ó
					arrayChar[i] = 'o';
					break;
				case '\u0104': // Ą
					arrayChar[i] = 'A';
					break;
				case '\u0105': // ą
					arrayChar[i] = 'a';
					break;
				case '\u0106': // Ć
					arrayChar[i] = 'C';
					break;
				case '\u0107': // ć
					arrayChar[i] = 'c';
					break;
				case '\u0118': // Ę
					arrayChar[i] = 'E';
					break;
				case '\u0119': // ę
					arrayChar[i] = 'e';
					break;
				case '\u0141': // Ł
					arrayChar[i] = 'L';
					break;
				case '\u0142': // ł
					arrayChar[i] = 'l';
					break;
				case '\u0143': // Ń
					arrayChar[i] = 'N';
					break;
				case '\u0144': // ń
					arrayChar[i] = 'n';
					break;
				case '\u015a': // Ś
					arrayChar[i] = 'S';
					break;
				case '\u015b': // ś
					arrayChar[i] = 's';
					break;
				case '\u0179': // Ź
					arrayChar[i] = 'Z';
					break;
				case '\u017a': // ź
					arrayChar[i] = 'z';
					break;
				// Ż and Ź both become Z, and ż and ź both become z, so this mapping cannot be
				// reversed.
				case '\u017b': // Ż
					arrayChar[i] = 'Z';
					break;
				case '\u017c': // ż
					arrayChar[i] = 'z';
					break;
				}
				i++;
			}
		} catch (Exception e) {
			Log.e("GasDroid", e.getMessage());
		}
		outTekst = new String(arrayChar);
		Log.e("BezPolskich outTekst", outTekst);
		return outTekst;
	}

	/**
	 * Decodes the default-encoded bytes as Cp1250 and keeps only characters
	 * with codes 32 to 127.
	 */
	public static String Chars32_127_PL(String tekst) {

		if (tekst == null) {
			Log.e("Chars32_127_PL", "null");
			return "";
		}

		String rvalue = "";
		try {
			// getBytes uses the platform default charset, so the result depends on the device's
			// encoding.
			String input = new String(tekst.getBytes(), "Cp1250");

			for (int i = 0; i <= input.length() - 1; i++) {
				// Keeps codes 32 to 127 inclusive. Control characters go, and so do Polish
				// letters, which decode above 127.
				if (input.charAt(i) > 31) {
					if (input.charAt(i) < 128)
						rvalue = rvalue + input.charAt(i);
				}
			}
		} catch (Throwable e1) {
		}

		Log.e("Chars32_127_PL: ", rvalue);
		return rvalue;
	}
}
