package com.galvador.gasdroid.Utils;

public class RndMath {

  public static double round(double value, int decimals)
  {
    // Rounds half up to decimals places. For example, 1.2345 with 2 gives 123.45, then 123, then
    // 1.23. Negative decimals round to tens and above.
    double d = Math.pow(10.0D, decimals);
    return Math.round(value * d) / d;
  }

  public static float round(float value, int decimals)
  {
    float d = (float)Math.pow(10.0D, decimals);
    // Math.round on a float returns an int, so results are bounded by int range.
    return Math.round(value * d) / d;
  }

  public static double roundCurrency(double value)
  {
    // The nudge lifts values stored just below a half. For example, 1.005 is held as 1.00499…, and
    // the nudge makes it round to 1.01.
    return round(value + 1.0E-009D, 2);
  }
  
  public static double RoundForDrukFiskalny(Double wartosc,Integer dec)
  {
	  return wartosc;
  }

}
