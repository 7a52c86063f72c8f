/*
 * A smaller record implementing IDatabaseStructure. Gson maps each field to the JSON key named in
 * its @SerializedName. Here wartosc is a stored field set directly, not computed from price.
 * statusZam, rodzajDokSprzed and powod_niezrealizowania are primitive ints, so they cannot be
 * null, and a JSON null cannot be read into them. Only getAlocaltime substitutes a value for null.
 */
package com.galvador.gasdroid.Zmpo;

import com.google.gson.annotations.SerializedName;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Utils.DateTimeUtils;

public class ZmPoSimple implements IDatabaseStructure {

    /**
     * The JSON key is fixed by the annotation, so renaming a field does not change the key it
     * reads or writes.
     */
    @SerializedName("_id")
    private String _id = "";

    @SerializedName("zrealizowano")
    private Float zrealizowano = (float) 0;

    @SerializedName("obcebutle")
    private Integer obcebutle = 0;

    @SerializedName("wartosc")
    private Float wartosc = (float) 0;

    @SerializedName("alocaltime")
    private String alocaltime = "";

    @SerializedName("statusZam")
    private int statusZam = 0;

    /**
     * When Gson builds the object through the no-arg constructor and the key is absent, the field
     * keeps this -1.
     */
    @SerializedName("rodzajDokSprzed")
    private int rodzajDokSprzed = -1;

    @SerializedName("zmngguid")
    private String zmngguid = "";

    @SerializedName("zmpoguid")
    private String zmpoguid = "";

    @SerializedName("powod_niezrealizowania")
    private int powod_niezrealizowania = 0;

    @SerializedName("towrguid")
    private String towrguid = "";

    public ZmPoSimple() {
    }

    public Integer getObcebutle() {
        return obcebutle;
    }

    public void setObcebutle(Integer obcebutle) {
        this.obcebutle = obcebutle;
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

    public String getTowrguid() {
        return towrguid;
    }

    public void setTowrguid(String towrguid) {
        this.towrguid = towrguid;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Boxed fields such as this one return null when the JSON holds null for their key.
     */
    public Float getZrealizowano() {
        return zrealizowano;
    }

    public void setZrealizowano(Float zrealizowano) {
        this.zrealizowano = zrealizowano;
    }


    public Float getWartosc() {
        return wartosc;
    }

    public void setWartosc(Float wartosc) {
        this.wartosc = wartosc;
    }


    /**
     * A null alocaltime returns the current time on each call without storing it.
     */
    public String getAlocaltime() {
        if (alocaltime == null)
            return DateTimeUtils.GetDateTimeNow24();
        return alocaltime;
    }

    public void setAlocaltime(String alocaltime) {
        this.alocaltime = alocaltime;
    }

    public int getStatusZam() {
        return statusZam;
    }

    public void setStatusZam(int statusZam) {
        this.statusZam = statusZam;
    }

    public int getRodzajDokSprzed() {
        return rodzajDokSprzed;
    }

    public void setRodzajDokSprzed(int rodzajDokSprzed) {
        this.rodzajDokSprzed = rodzajDokSprzed;
    }

    public int getPowod_niezrealizowania() {
        return powod_niezrealizowania;
    }

    public void setPowod_niezrealizowania(int powod_niezrealizowania) {
        this.powod_niezrealizowania = powod_niezrealizowania;
    }
}
