/*
 * Plain data holder for one stock item, with a getter and setter pair for each of its ten fields.
 * cena, cena_minimalna and vat start at 0.0f, promocja at 0 and wyjazd at an empty string. GUID,
 * symbol, nazwa, ilosc and wyroznik start as null until they are set.
 */
package com.galvador.gasdroid.Magazyn;

public class Magazyn {
	
	private String GUID;
	private String symbol;
	private String nazwa;
	/**
	 * Boxed Float, so getIlosc returns null until setIlosc is called, and unboxing it into a float
	 * before then throws a NullPointerException.
	 */
	private Float ilosc;
	private String wyroznik;
	/**
	 * The setters accept null, which replaces these non-null defaults.
	 */
	private Float cena = 0.0f;
	private Float cena_minimalna = 0.0f;
	private String wyjazd = "";
	private int promocja = 0;
	private Float vat = 0.0f;
	
	public Float getVat() {
		return vat;
	}

	public void setVat(Float vat) {
		this.vat = vat;
	}

	public String getWyjazd() {
		return wyjazd;
	}

	public void setWyjazd(String wyjazd) {
		this.wyjazd = wyjazd;
	}

	public Float getCena_minimalna() {
		return cena_minimalna;
	}

	public void setCena_minimalna(Float cena_minimalna) {
		this.cena_minimalna = cena_minimalna;
	}

	public Float getCena() {
		return cena;
	}

	public void setCena(Float cena) {
		this.cena = cena;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public Float getIlosc() {
		return ilosc;
	}

	public void setIlosc(Float ilosc) {
		this.ilosc = ilosc;
	}	

	public String getWyroznik() {
		return wyroznik;
	}

	public void setWyroznik(String wyroznik) {
		this.wyroznik = wyroznik;
	}	
	
	public String getGuid() {
		return GUID;
	}

	public void setGuid(String GUID) {
		this.GUID = GUID;
	}
	
	public int getPromocja() {
		return promocja;
	}

	public void setPromocja(int promocja) {
		this.promocja = promocja;
	}	
}
