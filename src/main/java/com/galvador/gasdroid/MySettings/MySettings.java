/*
 * Holds the app's connection, printer, login and document-numbering settings in fields and moves
 * them to and from one private SharedPreferences file. readData fills every field from stored
 * values or defaults, and the getters only give meaningful values after it has run. The setters
 * change only the in-memory copy until saveData or saveOnlyLog commits it. SaveCounter writes the
 * three counters straight to storage without touching the fields, while the counter setters only
 * let a value grow.
 */
package com.galvador.gasdroid.MySettings;

import android.content.Context;
import android.content.SharedPreferences;

public  class MySettings {

    // Preferences ------------
    private static final String PREFERENCES_KEY = "GasDroidPrefs";

    // Settings ---------------
    private static final String SCALE_IP_KEY = "GasDroidScalePref";
    /**
     * Each key names one entry in the preferences file; changing a key string orphans the value
     * already stored under the old one, which then reads back as its default.
     */
    private static final String PRINTER_NAME_KEY = "GasDroidPrinterNamePref";
    private static final String SCALE_PORT_KEY = "GasDroidScalePortPref";
    private static final String SERVER_KEY = "GasDroidServerPref";
    private static final String SECONDARY_SERVER_KEY = "GasDroidSecondaryServerPref";
    private static final String AUTOLOGIN_KEY = "GasDroidAutologinPref";
    private static final String PSWD_KEY = "GasDroidPswdloginPref";
    private static final String DEVICEID_KEY = "GasDroidDeviceIdPref";
    private static final String AUTO_NR_ZS_KEY = "GasDroidAUTO_NR_ZSPref";
    private static final String AUTO_NR_FV_KEY = "GasDroidAUTO_NR_FVPref";
    private static final String AUTO_NR_WZ_KEY = "GasDroidAUTO_NR_WZPref";
    private static final String AUTO_NR_DOK_FORMAT_KEY = "GasDroidAUTO_DOK_FORMAT_WZPref";
    private static final String AUTO_NR_DOK_FORMATFV_KEY = "GasDroidAUTO_DOK_FORMAT_FVPref";
    private static final String AUTO_NR_DOK_FORMATZS_KEY = "GasDroidAUTO_DOK_FORMAT_ZSPref";
    private static final String AUTO_KIEROWCA_KEY = "GasDroidKierowcaPref";


    /**
     * readData uses these when a server key was never stored; the refresh button in the settings
     * screen writes the same two values literally, so both places must change together.
     */
    private static final String DEFAULT_SERVER_IP = "server1.example:56080";
    private static final String SECONDARY_SERVER_IP = "server2.example:56080";
    /**
     * getPrinterName also falls back to DEFAULT_SCALE_IP when the name is null.
     */
    private static final String DEFAULT_SCALE_PORT = "";
    private static final String DEFAULT_SCALE_IP = "";
    // Settings ---------------
    private String mScaleIp;
    private String mPrinterName;
    private String mScalePort;
    private String mServerIp;
    private String mSecondaryServerIp;
    private String mAutoLogin;
    private String mPswdLogin;
    private String mDeviceId;
    /**
     * Counters are plain ints read with default 0; the setters below never lower them.
     */
    private int mAutoNrZS;
    private int mAutoNrFV;
    private int mAutoNrWZ;
    private String mAutoNrDokFormatWZ;
    private String mAutoNrDokFormatFV;
    private String mAutoNrDokFormatZS;
    private String mKierowca;




    /**
     * Writes every field except the password into one editor and commits it, returning false if
     * the write failed; the password entry keeps whatever saveOnlyLog last stored. Counters come
     * from the fields, so a value stored by SaveCounter after the last readData is replaced here
     * by the field value.
     */
    public final boolean saveData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putString(SCALE_IP_KEY, mScaleIp);
        editPrefs.putString(PRINTER_NAME_KEY, mPrinterName);
        editPrefs.putString(SCALE_PORT_KEY, mScalePort);
        editPrefs.putString(SERVER_KEY, mServerIp);
        editPrefs.putString(SECONDARY_SERVER_KEY, mSecondaryServerIp);
        editPrefs.putString(AUTOLOGIN_KEY, mAutoLogin);
        editPrefs.putString(DEVICEID_KEY,mDeviceId);
        editPrefs.putInt(AUTO_NR_ZS_KEY,mAutoNrZS);
        editPrefs.putInt(AUTO_NR_FV_KEY,mAutoNrFV);
        editPrefs.putInt(AUTO_NR_WZ_KEY,mAutoNrWZ);
        editPrefs.putString(AUTO_NR_DOK_FORMAT_KEY,mAutoNrDokFormatWZ);
        editPrefs.putString(AUTO_NR_DOK_FORMATFV_KEY,mAutoNrDokFormatFV);
        editPrefs.putString(AUTO_NR_DOK_FORMATZS_KEY,mAutoNrDokFormatZS);
        editPrefs.putString(AUTO_KIEROWCA_KEY,mKierowca);



        // The settings screen closes only when this returns true.
        return editPrefs.commit();
    }

    /**
     * Stores just the login and password fields and leaves all other stored entries as they were.
     */
    public final boolean saveOnlyLog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = preferences.edit();
        editPrefs.putString(AUTOLOGIN_KEY, mAutoLogin);
        editPrefs.putString(PSWD_KEY, mPswdLogin);
        return editPrefs.commit();
    }


    /**
     * Persists counters directly, bypassing the fields: each argument is written only if it is
     * above zero, so 0 skips that counter. Example: (12, 0, 7) stores ZS=12 and WZ=7 and leaves
     * the stored FV unchanged. Unlike the setters, a smaller positive value does replace a larger
     * stored one.
     */
    public final boolean SaveCounter(Context context,int autoNrZS,int autoNrFV,int autoNrWZ) {

        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = preferences.edit();

        if (autoNrZS>0)
            editPrefs.putInt(AUTO_NR_ZS_KEY, autoNrZS);
        if (autoNrFV>0)
            editPrefs.putInt(AUTO_NR_FV_KEY, autoNrFV);
        if (autoNrWZ>0)
            editPrefs.putInt(AUTO_NR_WZ_KEY, autoNrWZ);


        return editPrefs.commit();
    }

    /**
     * Keys never stored fall back to empty strings for most text, 0 for counters, the two server
     * constants, and one fixed format string shared by all three document formats.
     */
    public final void readData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY,
                Context.MODE_PRIVATE);
        mScaleIp = preferences.getString(SCALE_IP_KEY, DEFAULT_SCALE_IP);
        mPrinterName = preferences.getString(PRINTER_NAME_KEY, "");
        mScalePort = preferences.getString(SCALE_PORT_KEY, DEFAULT_SCALE_PORT);
        mServerIp = preferences.getString(SERVER_KEY, DEFAULT_SERVER_IP);
        mSecondaryServerIp = preferences.getString(SECONDARY_SERVER_KEY, SECONDARY_SERVER_IP);
        mAutoLogin = preferences.getString(AUTOLOGIN_KEY, "");
        mPswdLogin = preferences.getString(PSWD_KEY, "");
        mDeviceId = preferences.getString(DEVICEID_KEY,"");
        mAutoNrZS = preferences.getInt(AUTO_NR_ZS_KEY,0);
        mAutoNrFV = preferences.getInt(AUTO_NR_FV_KEY,0);
        mAutoNrWZ = preferences.getInt(AUTO_NR_WZ_KEY,0);
        mAutoNrDokFormatWZ = preferences.getString(AUTO_NR_DOK_FORMAT_KEY, "/01/SO/2012");
        mAutoNrDokFormatFV = preferences.getString(AUTO_NR_DOK_FORMATFV_KEY, "/01/SO/2012");
        mAutoNrDokFormatZS = preferences.getString(AUTO_NR_DOK_FORMATZS_KEY, "/01/SO/2012");
        mKierowca = preferences.getString(AUTO_KIEROWCA_KEY,"");
    }

    public final void setScaleIp(String scaleIp) {
        mScaleIp = scaleIp;
    }
    /**
     * Returns the address only while a printer name is also set; a null address, or a null or
     * empty name, yields DEFAULT_SCALE_IP. Example: address set and name "" gives the default,
     * even though the address is still in the field.
     */
    public final String getScaleIp() {
        return  mScaleIp==null?DEFAULT_SCALE_IP:
                (mPrinterName!=null && mPrinterName.length()>0?mScaleIp:DEFAULT_SCALE_IP) ;
    }

    public final void setPrinterName(String PrinterName) {
        mPrinterName = PrinterName;
    }
    /**
     * A null name falls back to DEFAULT_SCALE_IP, so callers never receive null here.
     */
    public final String getPrinterName() {
        return mPrinterName==null?DEFAULT_SCALE_IP:mPrinterName;
    }


    public final void setServerIp(String serverIp) {
        mServerIp = serverIp;
    }
    /**
     * There is no fallback, so this returns null until readData or setServerIp has run; the same
     * holds for the other plain getters.
     */
    public final String getServerIp() {
        return  mServerIp;
    }

    public final void setSecondaryServerIp(String SecondaryServerIp) {
        mSecondaryServerIp = SecondaryServerIp;
    }
    public final String getSecondaryServerIp() {
        return  mSecondaryServerIp;
    }

    public final void setScalePort(String scalePort) {
        mScalePort = scalePort;
    }
    public final String getScalePort() {
        return  mScalePort;
    }

    public final void setAutoLogin(String autoLogin){mAutoLogin = autoLogin;}
    public final void setPswdLogin(String pswdLogin){mPswdLogin = pswdLogin;}
    public final String getAutoLogin(){return mAutoLogin;}
    public final String getPswdLogin(){return mPswdLogin;}
    public final void setDeviceId(String deviceId){mDeviceId = deviceId;}
    public final String getDeviceId(){return mDeviceId;}
    public int getmAutoNrZS() {
        return mAutoNrZS;
    }

    /**
     * Only raises the counter: with 5 held, setmAutoNrZS(3) keeps 5 and setmAutoNrZS(8) sets 8;
     * the change stays in memory until saveData.
     */
    public void setmAutoNrZS(int mAutoNrZS) {
        if (this.mAutoNrZS<mAutoNrZS)
        this.mAutoNrZS = mAutoNrZS;
    }

    public int getmAutoNrFV() {
        return mAutoNrFV;
    }

    /**
     * Same raise-only rule as the ZS counter.
     */
    public void setmAutoNrFV(int mAutoNrFV) {
        if (this.mAutoNrFV<mAutoNrFV)
        this.mAutoNrFV = mAutoNrFV;
    }

    public int getmAutoNrWZ() {
        return mAutoNrWZ;
    }

    /**
     * Same raise-only rule as the ZS counter.
     */
    public void setmAutoNrWZ(int mAutoNrWZ) {
        if (this.mAutoNrWZ<mAutoNrWZ)
        this.mAutoNrWZ = mAutoNrWZ;
    }

    public String getmAutoNrDokFormatWZ() {
        return mAutoNrDokFormatWZ;
    }

    public void setmAutoNrDokFormatWZ(String mAutoNrDokFormatWZ) {
        this.mAutoNrDokFormatWZ = mAutoNrDokFormatWZ;
    }

    public String getmAutoNrDokFormatFV() {
        return mAutoNrDokFormatFV;
    }

    public void setmAutoNrDokFormatFV(String mAutoNrDokFormatFV) {
        this.mAutoNrDokFormatFV = mAutoNrDokFormatFV;
    }

    public String getmAutoNrDokFormatZS() {
        return mAutoNrDokFormatZS;
    }

    public void setmAutoNrDokFormatZS(String mAutoNrDokFormatZS) {
        this.mAutoNrDokFormatZS = mAutoNrDokFormatZS;
    }


    public void setmKierowca(String mKierowca) {
        this.mKierowca = mKierowca;
    }

    public String getmKierowca() {
        return mKierowca;
    }
}
