/*
 * Holds one record as a bean of getter/setter pairs that implements IDatabaseStructure, with Gson
 * mapping each field to a JSON key through @SerializedName. Every field starts from a non-null
 * default: empty strings, zero amounts and -1 for idnOpNg. So a freshly built or partly filled
 * instance reads without nulls. The only derived value is getAlocaltime, which returns the current
 * time from DateTimeUtils when the field is null.
 */
package com.galvador.gasdroid.Zaleglosci;

import com.google.gson.annotations.SerializedName;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Utils.DateTimeUtils;

public class ZaleglosciSimple implements IDatabaseStructure {
    @SerializedName("_id")
    private String _id="";

    public String getWyjazd() {
        return wyjazd;
    }

    public void setWyjazd(String wyjazd) {
        this.wyjazd = wyjazd;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    /**
     * Returns the boxed Float as stored. setDoZaplaty accepts null, and a caller that unboxes a
     * null result into a float gets a NullPointerException.
     */
    public Float getDoZaplaty() {
        return doZaplaty;
    }

    public void setDoZaplaty(Float doZaplaty) {
        this.doZaplaty = doZaplaty;
    }

    public String getZmngguid() {
        return zmngguid;
    }

    public void setZmngguid(String zmngguid) {
        this.zmngguid = zmngguid;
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

    public String getDatawystaw(){
        return datawystaw;
    }

    public void setDatawystaw(String value){
        this.datawystaw = value;
    }

    @SerializedName("datawystaw")
    private String datawystaw="";

    @SerializedName("rozliczono")
    private Float rozliczono=0.0f;


    @SerializedName("dozaplaty")
    private Float doZaplaty = 0.0f;//do zapłaty

    @SerializedName("alocaltime")
    private String alocaltime="";

    /**
     * Defaults to -1 rather than 0, so an instance whose value was never set, or whose JSON lacked
     * the key, reads as -1.
     */
    @SerializedName("idnOpNg")
    private int idnOpNg=-1;

    @SerializedName("status")
    private int status = 0;

    @SerializedName("zmngguid")
    private String zmngguid="";

    @SerializedName("kontrguid")
    private String kontrguid ="";

    @SerializedName("idDevice")
    private String idDevice="";

    @SerializedName("wyjazd")
    private String wyjazd="";



    public Float getRozliczono() {
        return rozliczono;
    }

    public void setRozliczono(Float rozliczono) {
        this.rozliczono = rozliczono;
    }

    public String getAlocaltime() {
        // Only a null field triggers the fallback, and the empty-string default is returned as is.
        // The current time appears only after setAlocaltime(null) or a JSON null, and it is not
        // stored back.
        if(alocaltime==null)return DateTimeUtils.GetDateTimeNow24();
        return alocaltime;
    }

    public void setAlocaltime(String alocaltime) {
        this.alocaltime = alocaltime;
    }

    public int getIdnOpNg() {
        return idnOpNg;
    }

    public void setIdnOpNg(int idnOpNg) {
        this.idnOpNg = idnOpNg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
