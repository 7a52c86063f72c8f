package com.galvador.gasdroid.Main;

public interface IDefine {

	// USTAWIENIA APLIKACJI
	public final static int SYNCHRONIZEHANDLETIME = 600000;//600 tysiecy milisekund czyli 10 min.
	public final static String LOGIN_TO_SERVER = "dostawcagazu";
	public final static String PASSWORD_TO_SERVER = "PASSWORD_PLACEHOLDER";
	public final static String OWNER_APP = "MPGK";

	/**
	 * The only method implementers must supply. RaportKierowcyActivity returns true when a printer
	 * address is configured.
	 */
	public boolean getDEF_PRINTER_ACTIVE();
    public static final String DEBUG_TAG_APP = "GasDroid";

	public static final String EDIT_MODE_DETALICZNA = "DETALICZNA";
	public static final String EDIT_MODE_BEZPOSREDNIA = "BEZPOSREDNIA";
	public static final String EDIT_MODE_TYLKO_KP = "TYLKO_KP";
	public static final String EDIT_MODE_TRASA = "TRASA";

	//KOD TOWARU BUTLI ZBKK 10
	public static final String GUID_TOWR_GUID_ZBKK = "ZBKK10";
	//KOD TOWARU BUTLI W PROMOCJA
	public static final String GUID_TOWR_GUID_BUTLAPROMOCJA = "PROMOCJA";

	//CENA JEDNOSTKOWA BUTLI OBCEJ
	public static final float  CENA_ZA_BUTLE_OBCE = 10f;

	public static final Boolean DEBUG = false;
	public static final Boolean DEF_GPS = true;
	/**
	 * Follows DEBUG, so switching DEBUG also switches list-view debugging.
	 */
	public static final Boolean DEBUGListView = DEBUG;
}
