/*
 * Holds the details of one order together with its customer's data as a plain bean with no JSON
 * annotations, sharing many field names with ZmNgSimple. The constructor gives every field a
 * non-null default, with -1 for rodzajDok, sposobPlatnosci and rodzaj_klienta, so readers see no
 * null until a setter stores one. Most accessors pass values straight through, with four
 * exceptions. getDroidtime and getUwagi substitute values for missing data, and setTerminPlatnosci
 * normalises its input and ignores text it cannot parse. getNrDokFin builds a document number from
 * one of the three auto-number counters.
 */
package com.galvador.gasdroid.Zmng;

import com.galvador.gasdroid.Utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Obiekt przechowujący informacje o zamówieniu.
 * W skrócie uproszczony obiekt zamówienia do którego dodatkowo przypisane są dane klienta
 */
public class ZmNg {
    private String _id;
    private String kontrsymbol;
    private String nazwa;
    private String kontrguid;
    private String zmngguid;
    private String adres;
    private String towary;
    /**
     * A float here, while ZmNgSimple keeps kolejnosc as an int defaulting to -1.
     */
    private float kolejnosc;
    private int ilepoz;
    private String latitude;
    private String longitude;
    private String alocaltime;
    private String uwagi;
    private int status;
    private float zaleglosci;
    private String telefon;
    private String nrDok;
    private int rodzajDok;
    private String nip;
    private String terminPlatnosci;
    private int sposobPlatnosci;
    private String odbiorcy;
    private String droidtime;
    private String adresFV;
    private int rodzaj_klienta;
    private int potw_drukuj_ceny;
    private String stan_klatki;
    private String uwagiFV;
    private String nrDokFin;// numer dokumentu finansowego
    private String wyjazd;// identyfikator wyjazdu
    private String kolor;// kolor przypisany klientowi
    private int autoNrZS;// wartość autonumeru zamówienia
    private int autoNrFV;// wartość autonumeru faktury
    private int autoNrWZ;// wartość autonumeru wydania
    private int prom_interval;
    private int prom_dsb;

    public String getWyjazd() {
        return wyjazd;
    }

    public void setWyjazd(String wyjazd) {
        this.wyjazd = wyjazd;
    }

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
     * Picks the counter by rodzajDokFin: 0 uses autoNrZS, 1 uses autoNrFV and 10 uses autoNrWZ,
     * each followed by the same fixed suffix. Any other value leaves str empty. For example, with
     * autoNrFV = 15, getNrDokFin(1) gives "15" plus the suffix, while getNrDokFin(2) gives an
     * empty string.
     */
    public String getNrDokFin(int rodzajDokFin) {
        String str = "";
        switch(rodzajDokFin){
            case 0: str =  String.valueOf(autoNrZS) + "/SO/2012"; break;
            case 1: str =  String.valueOf(autoNrFV) + "/SO/2012"; break;
            case 10: str =  String.valueOf(autoNrWZ) + "/SO/2012"; break;
        }
        return str;
    }

    public String getStan_klatki() {
        return stan_klatki;
    }

    public void setStan_klatki(String stan_klatki) {
        this.stan_klatki = stan_klatki;
    }

    public String getAdresFV() {
        return adresFV;
    }

    public void setAdresFV(String adresFV) {
        this.adresFV = adresFV;
    }

    public int getRodzaj_klienta() {
        return rodzaj_klienta;
    }

    public void setRodzaj_klienta(int rodzaj_klienta) {
        this.rodzaj_klienta = rodzaj_klienta;
    }

    public int getPotw_drukuj_ceny() {
        return potw_drukuj_ceny;
    }

    public void setPotw_drukuj_ceny(int potw_drukuj_ceny) {
        this.potw_drukuj_ceny = potw_drukuj_ceny;
    }

    public String getDroidtime() {
        // Both null and empty count as missing. A new instance, whose constructor sets droidtime
        // to "", therefore returns DateTimeUtils.GetDateTimeNow24() until a non-empty value is
        // stored. Nothing is written back, so repeated calls can return different values.
        if(droidtime==null || droidtime.length()==0)return DateTimeUtils.GetDateTimeNow24();
        else return droidtime;
    }

    public void setDroidtime(String droidtime) {
        this.droidtime = droidtime;
    }

    public String getZmngguid() {
        return zmngguid;
    }

    public void setZmngguid(String zmngguid) {
        this.zmngguid = zmngguid;
    }

    public float getZaleglosci() {
        return zaleglosci;
    }

    public void setZaleglosci(float zaleglosci) {
        this.zaleglosci = zaleglosci;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getNrDok() {
        return nrDok;
    }

    public void setNrDok(String nrDok) {
        this.nrDok = nrDok;
    }

    public int getRodzajDok() {
        return rodzajDok;
    }

    public void setRodzajDok(int rodzajDok) {
        this.rodzajDok = rodzajDok;
    }

    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public String getTerminPlatnosci() {
        return terminPlatnosci;
    }

    public void setTerminPlatnosci(String terminPlatnosci) {
        // Round-trips the text through the yyyy-MM-dd pattern, so a successfully parsed value is
        // stored in that layout. Because SimpleDateFormat is lenient by default and parses only a
        // leading match, a month or day without a leading zero comes back zero-padded. Any
        // trailing text after the date, such as a time, is dropped.
        try{
            // A new formatter on each call avoids shared state, since SimpleDateFormat instances
            // are not thread-safe.
            SimpleDateFormat parserSDF=new SimpleDateFormat("yyyy-MM-dd");
            Date date = parserSDF.parse(terminPlatnosci);
            this.terminPlatnosci = parserSDF.format(date);
        }catch(ParseException e){}
    }

    public int getSposobPlatnosci() {
        return sposobPlatnosci;
    }

    public void setSposobPlatnosci(int sposobPlatnosci) {
        this.sposobPlatnosci = sposobPlatnosci;
    }

    public String getOdbiorcy() {
        return odbiorcy;
    }

    public void setOdbiorcy(String odbiorcy) {
        this.odbiorcy = odbiorcy;
    }

    /**
     * Strings start empty rather than null, which matters for getDroidtime, where empty means use
     * the current time. It also means the null check in getUwagi applies only to a null stored
     * through setUwagi.
     */
    public ZmNg(){
        super();
        _id ="";
        kontrsymbol="";
        nazwa ="";
        kontrguid="";
        zmngguid="";
        adres ="";
        towary="";
        kolejnosc =0;
        ilepoz=0;
        latitude="";
        longitude="";
        alocaltime="";
        uwagi="";
        status = 0;
        zaleglosci=0.0f;
        telefon="";
        nrDok="";
        rodzajDok=-1;
        nip="";
        terminPlatnosci="";
        sposobPlatnosci = -1;
        odbiorcy="";
        droidtime="";
        adresFV="";
        rodzaj_klienta=-1;
        potw_drukuj_ceny=0;
        stan_klatki="";
        uwagiFV="";
        nrDokFin="";
        wyjazd="";
        kolor="";
        autoNrZS=0;
        autoNrFV=0;
        autoNrWZ=0;
        prom_interval=0;
        prom_dsb=0;
    }

    public String getUwagi() {
        if(uwagi==null)return "";
        else return uwagi;
    }

    public void setUwagi(String uwagi) {
        this.uwagi = uwagi;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getKontrsymbol() {
        return kontrsymbol;
    }

    public void setKontrsymbol(String kontrsymbol) {
        this.kontrsymbol = kontrsymbol;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    public String getKontrguid() {
        return kontrguid;
    }

    public void setKontrguid(String guid) {
        this.kontrguid = guid;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        this._id = id;
    }

    public String getAlocaltime() {
        return alocaltime;
    }

    public void setAlocaltime(String alocaltime) {
        this.alocaltime = alocaltime;
    }

    public String getTowary() {
        return towary;
    }

    public void setTowary(String towary) {
        this.towary = towary;
    }

    public float getKolejnosc() {
        return kolejnosc;
    }

    public void setKolejnosc(float kolejnosc) {
        this.kolejnosc = kolejnosc;
    }

    public int getIlepoz() {
        return ilepoz;
    }

    public void setIlepoz(int ilepoz) {
        this.ilepoz = ilepoz;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getUwagiFV() {
        return uwagiFV;
    }

    public void setUwagiFV(String uwagiFV) {
        this.uwagiFV = uwagiFV;
    }

    public String getKolor() {
        return kolor;
    }

    public void setKolor(String kolor) {
        this.kolor = kolor;
    }

    public int getProm_interval() {
        return prom_interval;
    }

    public void setProm_interval(int prom_interval) {
        this.prom_interval = prom_interval;
    }

    public int getProm_dsb() {
        return prom_dsb;
    }

    public void setProm_dsb(int prom_dsb) {
        this.prom_dsb = prom_dsb;
    }

    @Override
    public String toString(){
        // Joins nazwa, kontrsymbol, adres and alocaltime with single spaces. A null field prints
        // as the text null, and empty ones leave consecutive spaces.
        return this.nazwa +" "+this.kontrsymbol+" "+this.adres+" "+this.alocaltime;
    }

}
