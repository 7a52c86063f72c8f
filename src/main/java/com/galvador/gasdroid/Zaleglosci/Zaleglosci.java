/*
 * Holds one outstanding-item record whose fields match the columns of the zaleglosci table that
 * ZaleglosciActivity queries. Every field starts as an empty string or zero rather than null. The
 * two Float amounts go through RndMath.round with 2 as its second argument on every set and again
 * on every get, so a value read back has passed through that call twice.
 */
package com.galvador.gasdroid.Zaleglosci;

import com.galvador.gasdroid.Utils.RndMath;

public class Zaleglosci
{

	private String _id = "";
	private String nrdokfin = "";
	private String datawystaw = "";
	private String dataplatnosci = "";
	private Float dozaplaty = 0.0f;
	private Float rozliczono = 0.0f;
	private String zmngguid = "";
	private String kontrguid = "";
	private String alocaltime = "";
	private String idnOpNg = "";
	/**
	 * The activity's queries load only rows whose status column is 0, so a nonzero status keeps a
	 * record out of its list and its sum.
	 */
	private int status = 0;
	/**
	 * The activity counts a value above 0 as ticked when summing and when drawing the checkbox.
	 * The payment split counts only the exact value 1.
	 */
	private int checked =  0;
	private String droidtime = "";
	private String wyjazd = "";
	
	
	
	public String getWyjazd() {
		return wyjazd;
	}

	public void setWyjazd(String wyjazd) {
		this.wyjazd = wyjazd;
	}

	public String getDroidtime() {
		return droidtime;
	}

	public void setDroidtime(String droidtime) {
		this.droidtime = droidtime;
	}

	public String getKontrGUID() {
		return kontrguid;
	}
	
	public void setKontrGUID(String kontrGUID) {
		kontrguid = kontrGUID;
	}

	public String getZmngguid() {
		return zmngguid;
	}

	public void setZmngguid(String zmngguid) {
		this.zmngguid = zmngguid;
	}

	public String getIdnOpNg() {
		return idnOpNg;
	}
	
	public void setIdnOpNg(String idnOpNg) {
		this.idnOpNg = idnOpNg;
	}
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
		
	public int getChecked() {
		return checked;
	}
	public void setChecked(int checked) {
		this.checked = checked;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getNrdokfin() {
		return nrdokfin;
	}
	public void setNrdokfin(String nrdokfin) {
		this.nrdokfin = nrdokfin;
	}
	public String getDatawystaw() {
		return datawystaw;
	}
	public void setDatawystaw(String datawystaw) {
		this.datawystaw = datawystaw;
	}
	public String getDataplatnosci() {
		return dataplatnosci;
	}
	public void setDataplatnosci(String dataplatnosci) {
		this.dataplatnosci = dataplatnosci;
	}
	/**
	 * The stored value was already passed through the same call in the setter, and it is passed
	 * through again here on each read.
	 */
	public Float getDozaplaty() {
		return RndMath.round(dozaplaty, 2);
	}
	public void setDozaplaty(Float dozaplaty) {
		this.dozaplaty = RndMath.round(dozaplaty, 2);
	}
	
	public Float getRozliczono() {
		return RndMath.round(rozliczono, 2);
	}
	public void setRozliczono(Float rozliczono) {
		this.rozliczono = RndMath.round(rozliczono, 2);
	}
	public String getAlocaltime() {
		return alocaltime;
	}
	public void setAlocaltime(String alocaltime) {
		this.alocaltime = alocaltime;
	}	

}
