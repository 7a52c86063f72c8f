/*
 * Holds one trip record's settings as private fields, each with a getter and a setter. No setter
 * checks or converts its argument, so a null or negative value is stored as given. Strings start
 * empty, the three counters at zero, and the quantity and value limits at 400 and 40000 until set.
 */
package com.galvador.gasdroid.Wyjazd;

public class Wyjazd {

	private String guid = "";
	private String data = "";
	private String nrrej = "";
	private String kierowca = "";
	private String areaguid = "";
	private String trasa = "";
	private String dzial = "";
	/**
	 * The class never changes these counters itself; only their setters replace them. Nothing here
	 * ties a counter to the matching format string below.
	 */
	private int autoNrZS = 0;
	private int autoNrFV = 0;
	private int autoNrWZ = 0;
	private String formatNumeruWZ = "";
	private String formatNumeruFV = "";
	private String formatNumeruZS = "";
	private String detal_kontrguid = "";
	private String min_wersja = "";
	/**
	 * Doubles, so the setters accept fractional, zero or negative limits without any check.
	 */
	private double limit_ilosc = 400;
	private double limit_wartosc = 40000;
	
	
	
	public String getMin_wersja() {
		return min_wersja;
	}
	public void setMin_wersja(String min_wersja) {
		this.min_wersja = min_wersja;
	}
	/**
	 * The limit getters return the defaults of 400 and 40000 until their setters run.
	 */
	public double getLimit_ilosc() {
		return limit_ilosc;
	}
	public void setLimit_ilosc(double limit_ilosc) {
		this.limit_ilosc = limit_ilosc;
	}
	public double getLimit_wartosc() {
		return limit_wartosc;
	}
	public void setLimit_wartosc(double limit_wartosc) {
		this.limit_wartosc = limit_wartosc;
	}
	public String getDetal_kontrguid() {
		return detal_kontrguid;
	}
	public void setDetal_kontrguid(String detal_kontrguid) {
		this.detal_kontrguid = detal_kontrguid;
	}
	public String getFormatNumeruWZ() {
		return formatNumeruWZ;
	}
	public void setFormatNumeruWZ(String formatNumeruWZ) {
		this.formatNumeruWZ = formatNumeruWZ;
	}
	public String getFormatNumeruFV() {
		return formatNumeruFV;
	}
	public void setFormatNumeruFV(String formatNumeruFV) {
		this.formatNumeruFV = formatNumeruFV;
	}
	public String getFormatNumeruZS() {
		return formatNumeruZS;
	}
	public void setFormatNumeruZS(String formatNumeruZS) {
		this.formatNumeruZS = formatNumeruZS;
	}
	/**
	 * A counter read before any setter call returns zero.
	 */
	public int getAutoNrZS() {
		return autoNrZS;
	}
	public void setAutoNrZS(int autoNrZS) {
		this.autoNrZS = autoNrZS;
	}
	public int getAutoNrFV() {
		return autoNrFV;
	}
	public void setAutoNrFV(int autoNrFV) {
		this.autoNrFV = autoNrFV;
	}
	public int getAutoNrWZ() {
		return autoNrWZ;
	}
	public void setAutoNrWZ(int autoNrWZ) {
		this.autoNrWZ = autoNrWZ;
	}
	/**
	 * A record read before any setter call returns empty strings, not null, for the identifier,
	 * date, registration, driver, area, route and department.
	 */
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getNrrej() {
		return nrrej;
	}
	public void setNrrej(String nrrej) {
		this.nrrej = nrrej;
	}
	public String getKierowca() {
		return kierowca;
	}
	public void setKierowca(String kierowca) {
		this.kierowca = kierowca;
	}
	public String getAreaguid() {
		return areaguid;
	}
	public void setAreaguid(String areaguid) {
		this.areaguid = areaguid;
	}
	public String getTrasa() {
		return trasa;
	}
	public void setTrasa(String trasa) {
		this.trasa = trasa;
	}
	public String getDzial() {
		return dzial;
	}
	public void setDzial(String dzial) {
		this.dzial = dzial;
	}
	
	
}
