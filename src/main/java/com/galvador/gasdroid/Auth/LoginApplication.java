/*
 * Process-wide holder for login state that every activity reaches through getApplication(): a
 * session id whose null value triggers the logon redirect, plus mWyjazdId, a contractor guid,
 * device name, two numeric limits and a public reasons map. All of it lives only in memory and
 * resets when the process restarts.
 */
package com.galvador.gasdroid.Auth;

import android.app.Application;

import java.util.Map;

public class LoginApplication extends Application {

	private String mSessionId;
	/**
	 * Defaults to "BRAK" rather than null, so callers get a non-null value before any set.
	 */
	private String mWyjazdId ="BRAK";
	private String mDetal_kontrguid;
	private String mDeviceName;
	private double mLimit_wartosc;
	private double mLimit_ilosc;
	
	
	
	public String getmDeviceName() {
		
		if (mDeviceName == null) {mDeviceName= "Droid_DeviceName_Null";}
		if (mDeviceName.length()<1){mDeviceName= "Droid_DeviceName_Null";}
		
		return mDeviceName;
	}

	/**
	 * The setter and the getter both turn null or empty input into "Droid_DeviceName_Null", so the
	 * getter never returns null or empty.
	 */
	public void setmDeviceName(String mDeviceName) {
		if (mDeviceName == null) {this.mDeviceName = "Droid_DeviceName_Null";}
		else {if (mDeviceName.length()<1){this.mDeviceName = "Droid_DeviceName_Null";}
		else
		{this.mDeviceName = mDeviceName;}}
		
		
		
		
	}

	public String getmWyjazdId() {
		return mWyjazdId;
	}

	public void setmWyjazdId(String mWyjazdId) {
		this.mWyjazdId = mWyjazdId;
	}
	 
	
	public double getmLimit_ilosc() {
		return mLimit_ilosc;
	}

	public void setmLimit_ilosc(double mLimit_ilosc) {
		this.mLimit_ilosc = mLimit_ilosc;
	}

	public double getmLimit_wartosc() {
		return mLimit_wartosc;
	}

	public void setmLimit_wartosc(double mLimit_wartosc) {
		this.mLimit_wartosc = mLimit_wartosc;
	}
 	
	//Powody niezrealizowania
	public Map<Integer, String> powodyNiezrealListActivity;

	
	
	public final void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public final String getSessionId() {
		return mSessionId;
	}
 
	public String getmDetal_kontrguid() {
		return mDetal_kontrguid;
	}

	public void setmDetal_kontrguid(String mDetal_kontrguid) {
		this.mDetal_kontrguid = mDetal_kontrguid;
	} 
	
	 
}
