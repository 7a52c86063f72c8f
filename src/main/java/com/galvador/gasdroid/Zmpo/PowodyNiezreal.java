/*
 * Holds one reason as an int value, a display string and an extra string. The value defaults to -1
 * and both strings default to empty.
 */
package com.galvador.gasdroid.Zmpo;

public class PowodyNiezreal {
    private int Value = -1;
    private String DisplayValue = "";
    private String ParamExtra = "";

    public int getValue() {
        return Value;
    }

    public void setValue(int value) {
        try {
            Value = value;
        } catch (Exception ex) {
        }
    }

    public String getDisplayValue() {
        return DisplayValue;
    }

    public void setDisplayValue(String displayValue) {
        DisplayValue = displayValue;
    }

    public String getParamExtra() {
        return ParamExtra;
    }

    public void setParamExtra(String paramExtra) {
        ParamExtra = paramExtra;
    }
}
