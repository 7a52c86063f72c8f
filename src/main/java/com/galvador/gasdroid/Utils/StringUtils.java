package com.galvador.gasdroid.Utils;

public class StringUtils {

	/**
	 * Appends the char after the string up to the length (at least once)
	 * @param str - String to parse
	 * @param length - expected string length
	 * @param car - char to add
	 * @return padded string
	 */
	 public static String LPad(String str, Integer length, char car) {
		 // At least one pad char is always added. For example, "abc" with 5 gives "abc00", and
		 // "abcde" with 5 gives "abcde0". A null str or length throws.
		 Integer dl = length - str.length();
		 if(dl<1)
			 dl=1;
		 // Only the generated spaces are replaced, never characters inside str.
		 return str + String.format("%" + dl + "s", "").replace(" ", String.valueOf(car));
	 }
	 
	/**
	 * Prepends the char before the string up to the length (at least once)
	 * @param str - String to parse
	 * @param length - expected string length
	 * @param car - char to add
	 * @return padded string
	 */
	 public static String RPad(String str, Integer length, char car) {
		 // Same count rule as LPad, but the padding goes before str. For example, "7" with 3 gives
		 // "007".
		 Integer dl = length - str.length();
		 if(dl<1)
			 dl=1;
	     return String.format("%" + dl + "s", "").replace(" ", String.valueOf(car)) + str;
	 }
	 
	 public static String CutToLength(String str, Integer length) {
		 String rValue = "";
	     // Strings no longer than length are returned as they are.
	     if(str.length()>length)
	     {
	    	 char[]  charInputArray = str.toCharArray();
	    	 rValue= String.copyValueOf(charInputArray, 0, length);
	     } else rValue = str;
	     
	     return rValue;
	 }
}
