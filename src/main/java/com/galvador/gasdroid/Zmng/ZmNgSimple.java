/*
 * Carries a subset of an order's fields, mostly under the same names as ZmNg, plus idDevice, as a
 * Gson-mapped bean implementing IDatabaseStructure. Each @SerializedName key equals its field
 * name. Every field is initialised inline to a non-null default, with -1 for kolejnosc and
 * sposobPlatnosci. The accessors pass values through unchanged, apart from getAlocaltime, which
 * falls back to the current time when the field is null.
 */
package com.galvador.gasdroid.Zmng;

import com.google.gson.annotations.SerializedName;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Utils.DateTimeUtils;

public class ZmNgSimple implements IDatabaseStructure {

    /**
     * Gson builds instances through the implicit no-argument constructor, so the inline defaults
     * remain for keys absent from the JSON. An explicit JSON null, however, overwrites a String
     * field with null.
     */
    @SerializedName("_id")
    private String _id="";
    @SerializedName("zmngguid")
    private String zmngguid="";
    @SerializedName("kontrguid")
    private String kontrguid = "";
    /**
     * An int defaulting to -1 here, whereas ZmNg stores kolejnosc as a float starting at 0. Moving
     * a value from ZmNg into this field needs a cast and drops any fractional part.
     */
    @SerializedName("kolejnosc")
    private int kolejnosc = -1;
    @SerializedName("latitude")
    private String latitude="";
    @SerializedName("longitude")
    private String longitude="";
    @SerializedName("alocaltime")
    private String alocaltime="";
    @SerializedName("status")
    private int status = 0;
    @SerializedName("idDevice")
    private String idDevice="";
    /**
     * The three auto-number counters start at 0. ZmNg.getNrDokFin turns the matching counter into
     * a document number, but this class only stores them.
     */
    @SerializedName("autoNrZS")
    private int autoNrZS=0;
    @SerializedName("autoNrFV")
    private int autoNrFV=0;
    @SerializedName("autoNrWZ")
    private int autoNrWZ=0;
    @SerializedName("wyjazd")
    private String wyjazd="";
    /**
     * Kept as free text. Unlike ZmNg.setTerminPlatnosci, the setter here does no parsing or
     * reformatting, so any string, including null, is stored as given.
     */
    @SerializedName("terminPlatnosci")
    private String terminPlatnosci="";
    @SerializedName("sposobPlatnosci")
    private int sposobPlatnosci = -1;
    @SerializedName("uwagiFV")
    private String uwagiFV = "";
    @SerializedName("kolor")
    private String kolor = "";
    @SerializedName("prom_interval")
    private int prom_interval=0;
    @SerializedName("prom_dsb")
    private int prom_dsb=0;

    public String getTerminPlatnosci() {
        return terminPlatnosci;
    }

    public void setTerminPlatnosci(String terminPlatnosci) {
        this.terminPlatnosci = terminPlatnosci;
    }

    public int getSposobPlatnosci() {
        return sposobPlatnosci;
    }

    public void setSposobPlatnosci(int sposobPlatnosci) {
        this.sposobPlatnosci = sposobPlatnosci;
    }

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

    public String getZmngguid() {
        return zmngguid;
    }

    public void setZmngguid(String zmngguid) {
        this.zmngguid = zmngguid;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getKontrguid() {
        return kontrguid;
    }

    public void setKontrguid(String kontrguid) {
        this.kontrguid = kontrguid;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAlocaltime() {
        // Only null triggers the fallback, not the empty-string default. The generated time is not
        // stored, so each call on a null field can yield a different value.
        if(alocaltime==null)return DateTimeUtils.GetDateTimeNow24();
        return alocaltime;
    }

    public void setAlocaltime(String alocaltime) {
        this.alocaltime = alocaltime;
    }

    public int getKolejnosc() {
        return kolejnosc;
    }

    public void setKolejnosc(int kolejnosc) {
        this.kolejnosc = kolejnosc;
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
}
