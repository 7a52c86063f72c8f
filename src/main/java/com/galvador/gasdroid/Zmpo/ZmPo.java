/*
 * A mutable record of one row's fields, read and written through getters and setters. Several
 * getters hide a null field by returning a default instead. Numbers fall back to 0, uwagi falls
 * back to an empty string, and droidtime falls back to the current time. getWartosc derives a
 * value from two fields rather than storing it. getVat, getStatusZam and the String getters other
 * than getUwagi and getDroidtime can still return null.
 */
package com.galvador.gasdroid.Zmpo;

import com.galvador.gasdroid.Utils.DateTimeUtils;

public class ZmPo {
    private String _id = "";
    private String towrguid = "";
    private String towar = "";
    private Float  ilosc = (float)0;
    private Float zrealizowano =  (float)0;

    private Float cena = (float)0;
    private Float vat = (float)0;
    private Integer obcebutle = 0;
    private String alocaltime = "";
    private String uwagi = "";
    /**
     * Starts at -1, but the getter turns null into 0. So it returns -1 until a value is set, and 0
     * after setRodzajDokSprzed(null).
     */
    private Integer rodzajDokSprzed = -1;
    private Integer statusZam = 0;
    private String zmngguid = "";
    private String zmpoguid = "";
    private Integer powod_niezrealizowania = 0;
    private String droidtime = "";
    private Float cena_minimalna = (float)0;
    private String wyjazd = "";
    private Integer butleObcePlatne = 0;
    private Integer butlePromocyja = 0;


    public ZmPo() {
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

    /**
     * A null droidtime yields a new current time on each call; nothing is stored, so two calls can
     * differ.
     */
    public String getDroidtime() {
        if (droidtime == null)
            return DateTimeUtils.GetDateTimeNow24();
        return droidtime;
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

    public String getZmpoguid() {
        return zmpoguid;
    }

    public void setZmpoguid(String zmpoguid) {
        this.zmpoguid = zmpoguid;
    }

    public Integer getRodzajDokSprzed() {
        if (rodzajDokSprzed == null)
            return 0;
        return rodzajDokSprzed;
    }

    public void setRodzajDokSprzed(Integer rodzajDokSprzed) {
        this.rodzajDokSprzed = rodzajDokSprzed;
    }

    public Integer getStatusZam() {
        return statusZam;
    }

    public void setStatusZam(Integer statusZam) {
        this.statusZam = statusZam;
    }

    /**
     * Null becomes 0, which is the idn of PowodyNiezrealizowani.OK.
     */
    public Integer getPowod_niezrealizowania() {
        if (powod_niezrealizowania == null)
            return 0;
        return powod_niezrealizowania;
    }

    public void setPowod_niezrealizowania(Integer powod_niezrealizowania) {
        this.powod_niezrealizowania = powod_niezrealizowania;
    }

    public String getUwagi() {
        if (uwagi == null) return "";
        else
            return uwagi;
    }

    public void setUwagi(String uwagi) {
        this.uwagi = uwagi;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTowrguid() {
        return towrguid;
    }

    public void setTowrguid(String towrguid) {
        this.towrguid = towrguid;
    }

    public String getTowar() {
        return towar;
    }

    public void setTowar(String towar) {
        this.towar = towar;
    }

    public Float getIlosc() {
        if (ilosc == null)
            return (float) 0;
        return ilosc;
    }

    public void setIlosc(Float ilosc) {
        this.ilosc = ilosc;
    }

    public Float getZrealizowano() {
        if (zrealizowano == null)
            return (float) 0;
        return zrealizowano;
    }

    public void setZrealizowano(Float zrealizowano) {
        this.zrealizowano = zrealizowano;
    }

    public Float getCena() {
        if (cena == null)
            return (float) 0;
        return cena;
    }

    public void setCena(Float cena) {
        this.cena = cena;
    }

    /**
     * Computed on each call from the null-safe getters, so a null operand counts as 0. For
     * example, cena 2.5 and zrealizowano 4 give 10.0. The result is a float product and is never
     * stored in a field.
     */
    public Float getWartosc() {
        return getCena() * getZrealizowano();
    }

    /**
     * Unlike most numeric getters here, this returns the field as is, so it can be null.
     */
    public Float getVat() {
        return vat;
    }

    public void setVat(Float vat) {
        this.vat = vat;
    }

    public Integer getObcebutle() {
        if (obcebutle == null)
            return 0;
        return obcebutle;
    }

    public void setButleObcePlatne(Integer butleObcePlatne) {
        this.butleObcePlatne = butleObcePlatne;
    }

    public Integer getButleObcePlatne() {
        if (butleObcePlatne == null)
            return 0;
        return butleObcePlatne;
    }

    public void setButlePromocyja(Integer butlePromocyja) {
        this.butlePromocyja = butlePromocyja;
    }

    public Integer getButlePromocyja() {
        if (butlePromocyja == null)
            return 0;
        return butlePromocyja;
    }

    public void setObcebutle(Integer obcebutle) {
        this.obcebutle = obcebutle;
    }

    public String getAlocaltime() {
        return alocaltime;
    }

    public void setAlocaltime(String alocaltime) {
        this.alocaltime = alocaltime;
    }
}
