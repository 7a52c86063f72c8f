/*
 * Defines, as constants only, the SQLite schema of the gasdroid database. It covers four tables
 * (zmng, zmpo, zaleglosci, magazyn), giving each column's name, its position in the CREATE TABLE
 * order and its SQL type. Ready-made SQL follows for creating, indexing, dropping, reading,
 * updating and deleting rows. Every table carries a wyjazd column that is part of each unique
 * index and is bound or appended by most queries, and zmpo and zaleglosci rows point back to a
 * zmng row through zmngguid. Rows with status 3 or 4 are read by the *_SIMPLE selects and then
 * multiplied by ten by the matching UPDATE strings, which takes them out of the next read.
 */
package com.galvador.gasdroid.DbSqlite;

/**
 * Holds only constants and declares no methods, so a class that implements it can use every name
 * below without qualification.
 */
public interface IDatabaseStructure {

	/**
	 * Schema version kept beside the table and index SQL below; a change to any CREATE or index
	 * string alters the schema, so this number is the value to raise with it.
	 */
	public final static int DATABASE_VERSION = 28;
	
	
	// Nazwy baz
	
	public final static String DATABASE_NAME = "gasdroid";
	/**
	 * Most SQL strings below build table names from these constants, but
	 * DB_SELECT_COUNT_ITEMS_DOK_PRINT and DB_SELECT_RAPORTKIEROWCOW_ZALEGLOSCI_SUMA spell some
	 * table and column names literally, so a rename must also edit those strings by hand.
	 */
	public final static String DATABASE_ZMNG_TABLE = "zmng";
	public final static String DATABASE_ZMPO_TABLE = "zmpo";
	public final static String DATABASE_ZALEGLOSCI_TABLE = "zaleglosci";
	public final static String DATABASE_MAGAZYN_TABLE = "magazyn";
	
	// GLOBALNE
	
	public static final String KEY_ID = "_id";
	/**
	 * Each *_COLUMN constant gives a column's position in its table's CREATE TABLE statement, with
	 * _id at 0 in all four tables. They match the order of a SELECT * result, not the order of the
	 * hand-written select lists below, so for those cursors the index has to come from the select
	 * list.
	 */
	public static final int ID_COLUMN = 0;
	/**
	 * The *_OPTIONS strings repeat the SQL types written literally in the CREATE statements, which
	 * do not read them, so changing a column type means editing both places.
	 */
	public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	
	// ZMPO
	
	public static final String KEY_TOWRGUID_ZMPO = "towrguid";
	public static final int TOWRGUID_ZMPO_COLUMN = 1;
	public static final String TOWRGUID_ZMPO_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_TOWAR_ZMPO = "towar";
	public static final int TOWAR_ZMPO_COLUMN = 2;
	public static final String TOWAR_ZMPO_OPTIONS = "VARCHAR(150)";
	

	public static final String KEY_ILOSC_ZMPO = "ilosc";
	public static final int ILOSC_ZMPO_COLUMN = 4;
	public static final String ILOSC_ZMPO_OPTIONS = "FLOAT";
	
	public static final String KEY_ZREALIZOWANO_ZMPO = "zrealizowano";
	public static final int ZREALIZOWANO_ZMPO_COLUMN = 5;
	public static final String ZREALIZOWANO_ZMPO_OPTIONS = "FLOAT";
	

	/**
	 * The stored column name is "cean", so any hand-written SQL has to use that spelling, or this
	 * constant, to reach the price column.
	 */
	public static final String KEY_CENA_ZMPO = "cean";
	public static final int CENA_ZMPO_COLUMN = 6;
	public static final String CENA_ZMPO_OPTIONS = "FLOAT";
	

	public static final String KEY_CENA_MINIMALNA_ZMPO = "cena_minimalna";
	/**
	 * Positions are not declared in order in this interface: cena_minimalna is 17 because it
	 * follows droidtime in the CREATE TABLE list, so check that list before adding or moving a
	 * column.
	 */
	public static final int CENA_MINIMALNA_ZMPO_COLUMN = 17;
	public static final String CENA_MINIMALNA_ZMPO_OPTIONS = "FLOAT";
	
	public static final String KEY_WARTOSC_ZMPO = "wartosc";
	public static final int WARTOSC_ZMPO_COLUMN = 7;
	public static final String WARTOSC_ZMPO_OPTIONS = "FLOAT";
	
	public static final String KEY_VAT_ZMPO = "vat";
	public static final int VAT_ZMPO_COLUMN = 8;
	public static final String VAT_ZMPO_OPTIONS = "FLOAT";
	
	public static final String KEY_OBCEBUTLE_ZMPO = "obcebutle";
	public static final int OBCEBUTLE_ZMPO_COLUMN = 9;
	public static final String OBCEBUTLE_ZMPO_OPTIONS = "INTEGER";
	
	public static final String KEY_BUTLE_OBCE_PLATNE_ZMPO = "butleObcePlatne";
	public static final int BUTLE_OBCE_PLATNE_ZMPO_COLUMN = 20;
	public static final String BUTLE_OBCE_PLATNE_ZMPO_OPTIONS = "INTEGER";

    /**
     * The stored name is "butlePromocyja". DB_SELECT_ZMPO_MAG_FOR_GUID_ZMNG adds this count to
     * zrealizowano, and in SQL a NULL here makes that sum NULL.
     */
    public static final String KEY_BUTLE_PROMOCJA_ZMPO = "butlePromocyja";
    public static final int BUTLE_PROMOCJA_ZMPO_COLUMN = 21;
    public static final String BUTLE_PROMOCJA_ZMPO_OPTIONS = "INTEGER";
	
	public static final String KEY_ALOCALTIME_ZMPO = "alocaltime";
	public static final int ALOCALTIME_ZMPO_COLUMN = 10;
	/**
	 * Times are stored as VARCHAR, so MAX() in the *_GET_LAST_SYNC queries and the < cutoff in the
	 * *_FOR_DATE deletes compare them as text. They order correctly only when every value uses one
	 * fixed-width, most-significant-first format.
	 */
	public static final String ALOCALTIME_ZMPO_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_DROIDTIME_ZMPO = "droidtime";
	public static final int DROIDTIME_ZMPO_COLUMN = 16;
	public static final String DROIDTIME_ZMPO_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_UWAGI_ZMPO = "uwagi";
	public static final int UWAGI_ZMPO_COLUMN = 11;
	public static final String UWAGI_ZMPO_OPTIONS = "VARCHAR(255)";
	
	public static final String KEY_RODZAJDOKSPRZED_ZMPO = "rodzajDokSprzed";
	public static final int RODZAJDOKSPRZED_ZMPO_COLUMN = 12;
	public static final String RODZAJDOKSPRZED_ZMPO_OPTIONS = "INTEGER";
	
	public static final String KEY_STATUSZAM_ZMPO = "statusZam";
	public static final int STATUSZAM_ZMPO_COLUMN = 13;
	public static final String STATUSZAM_ZMPO_OPTIONS = "INTEGER";
	
	public static final String KEY_GUID_ZMPO = "zmpoguid";
	public static final int GUID_ZMPO_COLUMN = 14;
	/**
	 * The line's own guid; together with wyjazd it forms the unique key zmpo_idx, so the same
	 * zmpoguid may be stored once for each wyjazd.
	 */
	public static final String GUID_ZMPO_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_POWODNIEZREALIZOWANIA_ZMPO = "powod_niezrealizowania";
	public static final int POWODNIEZREALIZOWANIA_ZMPO_COLUMN = 15;
	public static final String POWODNIEZREALIZOWANIA_ZMPO_OPTIONS = "INTEGER";

    public static final String KEY_CENA_RECZNIE_ZMPO = "cenaRecznie";
    public static final int CENA_RECZNIE_ZMPO_COLUMN = 19;
    public static final String CENA_RECZNIE_ZMPO_OPTIONS = "INTEGER";
	
	public static final String KEY_GUIDZMNG_ZMPO = "zmngguid";
	/**
	 * Guid of the owning zmng row; zmpo queries filter or join to a header through this column,
	 * which has the same name, zmngguid, as the zmng key column.
	 */
	public static final int GUIDZMNG_ZMPO_COLUMN = 3;
	public static final String GUIDZMNG_ZMPO_OPTIONS = "VARCHAR(38)";
	
	/**
	 * Every table has this column, every unique index includes it, and most selects bind it as a
	 * parameter, so rows for several wyjazd values can coexist without colliding.
	 */
	public static final String KEY_WYJAZD_ZMPO = "wyjazd";
	public static final int WYJAZD_ZMPO_COLUMN = 18;
	public static final String WYJAZD_ZMPO_OPTIONS = "VARCHAR(38)";
	
	// ZALEGLOSCI

	public static final String KEY_NRDOKFIN_ZALEG = "nrdokfin";
	public static final int NRDOKFIN_ZALEG_COLUMN = 1;
	public static final String NRDOKFIN_ZALEG_OPTIONS = "VARCHAR(150)";

	public static final String KEY_DATAWYSTAW_ZALEG = "datawystaw";
	public static final int DATAWYSTAW_ZALEG_COLUMN = 2;
	public static final String DATAWYSTAW_ZALEG_OPTIONS = "VARCHAR(38)";


	public static final String KEY_DATAPLATNOSCI_ZALEG = "dataplatnosci";
	public static final int DATAPLATNOSCI_ZALEG_COLUMN = 4;
	public static final String DATAPLATNOSCI_ZALEG_OPTIONS = "VARCHAR(38)";


	
	public static final String KEY_ROZLICZONO_ZALEG = "rozliczono";
	public static final int ROZLICZONO_ZALEG_COLUMN = 6;
	public static final String ROZLICZONO_ZALEG_OPTIONS = "FLOAT";
	
	public static final String KEY_DOZAPLATY_ZALEG = "dozaplaty";
	public static final int DOZAPLATY_ZALEG_COLUMN = 5;
	public static final String DOZAPLATY_ZALEG_OPTIONS = "FLOAT";
	
	/**
	 * DB_SELECT_ZALEGLOSCI_SUMA_CHECKED_FOR_ZMNG sums rows with checked > 0, while
	 * DB_GET_NR_DOK_FIN_KP takes only checked = 1, so a row holding 2 would be summed but not
	 * listed.
	 */
	public static final String KEY_CHECKED_ZALEG = "checked";
	public static final int CHECKED_ZALEG_COLUMN = 10;
	public static final String CHECKED_ZALEG_OPTIONS = "INTEGER";
	


	

	
	public static final String KEY_ALOCALTIME_ZALEG = "alocaltime";
	public static final int ALOCALTIME_ZALEG_COLUMN = 7;
	public static final String ALOCALTIME_ZALEG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_DROIDTIME_ZALEG = "droidtime";
	public static final int DROIDTIME_ZALEG_COLUMN = 12;
	public static final String DROIDTIME_ZALEG_OPTIONS = "VARCHAR(38)";
	
	/**
	 * idnOpNg is the third part of zaleglosci_idx, and DB_SELECT_ZALEGLOSCI_EXIST looks only at
	 * rows where it equals -1.
	 */
	public static final String KEY_IDNOPNG_ZALEG = "idnOpNg";
	public static final int IDNOPNG_ZALEG_COLUMN = 8;
	public static final String IDNOPNG_ZALEG_OPTIONS = "INTEGER";
	
	public static final String KEY_KONTRGUID_ZALEG = "kontrguid";
	public static final int KONTRGUID_ZALEG_COLUMN = 11;
	public static final String KONTRGUID_ZALEG_OPTIONS = "VARCHAR(38)";
	
	/**
	 * The name "status" is also used by the zmng status column, so any join of the two tables has
	 * to qualify it with a table alias, as the report query below does.
	 */
	public static final String KEY_STATUSZALEGLOSCI_ZALEG = "status";
	public static final int STATUSZALEGLOSCI_ZALEG_COLUMN = 9;
	public static final String STATUSZALEGLOSCI_ZALEG_OPTIONS = "INTEGER";
	
	public static final String KEY_GUIDZMNG_ZALEG = "zmngguid";
	public static final int GUIDZMNG_ZALEG_COLUMN = 3;
	public static final String GUIDZMNG_ZALEG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_WYJAZD_ZALEG = "wyjazd";
	public static final int WYJAZD_ZALEG_COLUMN = 13;
	public static final String WYJAZD_ZALEG_OPTIONS = "VARCHAR(38)";
	
	// ZMNG
	

	public static final String KEY_KONTRSYMB_ZMNG = "kontrsymbol";
	public static final int KONTRSYMB_ZMNG_COLUMN = 1;
	public static final String KONTRSYMB_ZMNG_OPTIONS = "VARCHAR(150)";
	
	public static final String KEY_NAZWA_ZMNG = "nazwa";
	public static final int NAZWA_ZMNG_COLUMN = 2;
	public static final String NAZWA_ZMNG_OPTIONS = "VARCHAR(150)";
	
	public static final String KEY_KONTRGUID_ZMNG = "kontrguid";
	public static final int KONTRGUID_ZMNG_COLUMN = 3;
	public static final String KONTRGUID_ZMNG_OPTIONS = "VARCHAR(38)";

	public static final String KEY_ADRES_ZMNG = "adres";
	public static final int ADRES_ZMNG_COLUMN = 4;
	public static final String ADRES_ZMNG_OPTIONS = "VARCHAR(250)";
	
	public static final String KEY_TOWARY_ZMNG = "towary";
	public static final int TOWARY_ZMNG_COLUMN = 5;
	public static final String TOWARY_ZMNG_OPTIONS = "VARCHAR(150)";
	
	/**
	 * kolejnosc is a FLOAT and the ORDER BY key of the zmng list queries, so a row can be placed
	 * between two others with a fractional value, e.g. 2.5 between 2 and 3.
	 */
	public static final String KEY_KOLEJNOSC_ZMNG = "kolejnosc";
	public static final int KOLEJNOSC_ZMNG_COLUMN = 6;
	public static final String KOLEJNOSC_ZMNG_OPTIONS = "FLOAT";

	public static final String KEY_ILEPOZ_ZMNG = "ilepoz";
	public static final int ILEPOZ_ZMNG_COLUMN = 7;
	public static final String ILEPOZ_ZMNG_OPTIONS = "INTEGER";
	
	/**
	 * Coordinates are stored as VARCHAR(50) text, so numeric use needs conversion when they are
	 * read.
	 */
	public static final String KEY_LATITUDE_ZMNG = "latitude";
	public static final int LATITUDE_ZMNG_COLUMN = 8;
	public static final String LATITUDE_ZMNG_OPTIONS = "VARCHAR(50)";
	
	public static final String KEY_LONGITUDE_ZMNG = "longitude";
	public static final int LONGITUDE_ZMNG_COLUMN = 9;
	public static final String LONGITUDE_ZMNG_OPTIONS = "VARCHAR(50)";
	
	public static final String KEY_ALOCALTIME_ZMNG = "alocaltime";
	public static final int ALOCALTIME_ZMNG_COLUMN = 10;
	public static final String ALOCALTIME_ZMNG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_ZALEGLOSCI_ZMNG = "zaleglosci";
	public static final int ZALEGLOSCI_ZMNG_COLUMN = 13;
	public static final String ZALEGLOSCI_ZMNG_OPTIONS = "FLOAT";
	
	public static final String KEY_UWAGI_ZMNG = "uwagi";
	public static final int UWAGI_ZMNG_COLUMN = 11;
	public static final String UWAGI_ZMNG_OPTIONS = "VARCHAR(255)";
	
	/**
	 * DB_SELECT_ZMNG_ALL and DB_SELECT_ZMNG_GPS list rows with status 0. DB_SELECT_ZMNG_SIMPLE
	 * picks up status 3 and 4, which DB_UPDATE_STATUS_ZMNG_SIMPLE then turns into 30 and 40.
	 */
	public static final String KEY_STATUS_ZMNG = "status";
	public static final int STATUS_ZMNG_COLUMN = 12;
	public static final String STATUS_ZMNG_OPTIONS = "INTEGER";

	public static final String KEY_TELEFON_ZMNG = "telefon";
	public static final int TELEFON_ZMNG_COLUMN = 14;
	public static final String TELEFON_ZMNG_OPTIONS = "VARCHAR(150)";
	
	/**
	 * The key constant is KEY_NRDOK_ZMNG, while its index and type constants are NRDOC_ZMNG_COLUMN
	 * and NRDOC_ZMNG_OPTIONS, so search for both spellings when changing this column.
	 */
	public static final String KEY_NRDOK_ZMNG = "nrDok";
	public static final int NRDOC_ZMNG_COLUMN = 15;
	public static final String NRDOC_ZMNG_OPTIONS = "VARCHAR(38)";
	
	/**
	 * DB_SELECT_RAPORTKIEROWCOW_ZALEGLOSCI_SUMA splits rodzajDok values 0, 1 and 10 into kwotaZS,
	 * kwotaFV and kwotaWZ; any other value counts only toward the total kwota.
	 */
	public static final String KEY_RODZAJDOK_ZMNG = "rodzajDok";
	public static final int RODZAJDOK_ZMNG_COLUMN = 16;
	public static final String RODZAJDOK_ZMNG_OPTIONS = "INTEGER";
	
	public static final String KEY_NIP_ZMNG = "nip";
	public static final int NIP_ZMNG_COLUMN = 17;
	public static final String NIP_ZMNG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_TERMINPLATNOSCI_ZMNG = "terminPlatnosci";
	public static final int TERMINPLATNOSCI_ZMNG_COLUMN = 18;
	public static final String TERMINPLATNOSCI_ZMNG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_SPOSOBPLATNOSCI_ZMNG = "sposobPlatnosci";
	public static final int SPOSOBPLATNOSCI_ZMNG_COLUMN = 19;
	public static final String SPOSOBPLATNOSCI_ZMNG_OPTIONS = "INTEGER";
	
	public static final String KEY_ODBIORCY_ZMNG = "odbiorcy";
	public static final int ODBIORCY_ZMNG_COLUMN = 20;
	public static final String ODBIORCY_ZMNG_OPTIONS = "VARCHAR(100)";
	
	/**
	 * zmngguid plus wyjazd is the unique key zmng_idx; zmpo and zaleglosci rows refer back to a
	 * zmng row through a column with the same name.
	 */
	public static final String KEY_GUID_ZMNG = "zmngguid";
	public static final int GUID_ZMNG_COLUMN = 21;
	public static final String GUID_ZMNG_OPTIONS = "VARCHAR(38)";	
	
	public static final String KEY_DROIDTIME_ZMNG = "droidtime";
	public static final int DROIDTIME_ZMNG_COLUMN = 22;
	public static final String DROIDTIME_ZMNG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_ADRESFV_ZMNG = "adresFV";
	public static final int ADRESFV_ZMNG_COLUMN = 23;
	public static final String ADRESFV_ZMNG_OPTIONS = "VARCHAR(250)";

	public static final String KEY_RODZAJ_KLIENTA_ZMNG = "rodzaj_klienta";
	public static final int RODZAJ_KLIENTA_ZMNG_COLUMN = 24;
	public static final String RODZAJ_KLIENTA_ZMNG_OPTIONS = "INTEGER";

	public static final String KEY_POTW_DRUKUJ_CENY_ZMNG = "potw_drukuj_ceny";
	public static final int POTW_DRUKUJ_CENY_ZMNG_COLUMN = 25;
	public static final String POTW_DRUKUJ_CENY_ZMNG_OPTIONS = "INTEGER";

	public static final String KEY_STAN_KLATKI_ZMNG = "stan_klatki";
	public static final int STAN_KLATKI_ZMNG_COLUMN = 26;
	public static final String STAN_KLATKI_ZMNG_OPTIONS = "VARCHAR(255)";

    /**
     * Per-row ZS, FV and WZ numbers. DB_SELECT_ZMPO_GET_LAST_AUTO_NR takes the MAX of each within
     * one wyjazd, and DB_SELECT_ZMPO_GET_MY_AUTO_NR reads one row's values by zmngguid.
     */
    public static final String KEY_AUTO_NR_ZS_ZMNG = "autoNrZS";
    public static final int AUTO_NR_ZS_ZMNG_COLUMN = 27;
    public static final String AUTO_NR_ZS_ZMNG_OPTIONS = "INTEGER";

    public static final String KEY_AUTO_NR_FV_ZMNG = "autoNrFV";
    public static final int AUTO_NR_FV_ZMNG_COLUMN = 28;
    public static final String AUTO_NR_FV_ZMNG_OPTIONS = "INTEGER";

    public static final String KEY_AUTO_NR_WZ_ZMNG = "autoNrWZ";
    public static final int AUTO_NR_WZ_ZMNG_COLUMN = 29;
    public static final String AUTO_NR_WZ_ZMNG_OPTIONS = "INTEGER";


	public static final String KEY_WYJAZD_ZMNG = "wyjazd";
	public static final int WYJAZD_ZMNG_COLUMN = 30;
	public static final String WYJAZD_ZMNG_OPTIONS = "VARCHAR(38)";

	public static final String KEY_LOC_ZWERYFIKOWANA_ZMNG = "locZweryfikowana";
	public static final int LOC_ZWERYFIKOWANA_ZMNG_COLUMN = 31;
	public static final String LOC_ZWERYFIKOWANA_ZMNG_OPTIONS = "INTEGER";

	public static final String KEY_UWAGI_FV_ZMNG = "uwagiFV";
	public static final int UWAGI_FV_ZMNG_COLUMN = 32;
	public static final String UWAGI_FV_ZMNG_OPTIONS = "VARCHAR(120)";


	public static final String KEY_KOLOR_ZMNG = "kolor";
	public static final int KOLOR_ZMNG_COLUMN = 33;
	public static final String KOLOR_ZMNG_OPTIONS = "VARCHAR(38)";

    public static final String KEY_PROM_INTERVAL_ZMNG = "prom_interval";
    public static final int PROM_INTERVAL_ZMNG_COLUMN = 34;
    public static final String PROM_INTERVAL_ZMNG_OPTIONS = "INTEGER";

    public static final String KEY_PROM_DSB_ZMNG = "prom_dsb";
    public static final int PROM_DSB_ZMNG_COLUMN = 35;
    public static final String PROM_DSB_ZMNG_OPTIONS = "INTEGER";

	
	
	// MAGAZYN
	
	public static final String KEY_SYMBOL_MAG = "symbol";
	public static final int SYMBOL_MAG_COLUMN = 1;
	public static final String SYMBOL_MAG_OPTIONS = "VARCHAR(150)";
	
	public static final String KEY_NAZWA_MAG = "nazwa";
	public static final int NAZWA_MAG_COLUMN = 2;
	public static final String NAZWA_MAG_OPTIONS = "VARCHAR(150)";
	
	public static final String KEY_ILOSC_MAG = "ilosc";
	public static final int ILOSC_MAG_COLUMN = 3;
	public static final String ILOSC_MAG_OPTIONS = "INTEGER";
	
	public static final String KEY_WYROZNIK_MAG = "wyroznik";
	public static final int WYROZNIK_MAG_COLUMN = 4;
	public static final String WYROZNIK_MAG_OPTIONS = "VARCHAR(150)";
	
	/**
	 * guid plus wyjazd is the unique key magazyn_idx; zmpo lines find their magazyn row by
	 * matching towrguid to this column and wyjazd to wyjazd.
	 */
	public static final String KEY_GUID_MAG = "guid";
	public static final int GUID_MAG_COLUMN = 5;
	public static final String GUID_MAG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_CENA_MAG = "cena";
	public static final int CENA_MAG_COLUMN = 6;
	public static final String CENA_MAG_OPTIONS = "FLOAT";

	public static final String KEY_CENA_MINIMALNA_MAG = "cena_minimalna";
	public static final int CENA_MINIMALNA_MAG_COLUMN = 7;
	public static final String CENA_MINIMALNA_MAG_OPTIONS = "FLOAT";
	
	public static final String KEY_WYJAZD_MAG = "wyjazd";
	public static final int WYJAZD_MAG_COLUMN = 8;
	public static final String WYJAZD_MAG_OPTIONS = "VARCHAR(38)";
	
	public static final String KEY_VAT_MAG = "vat";
	public static final int VAT_MAG_COLUMN = 10;
	public static final String VAT_MAG_OPTIONS = "FLOAT";
	
	/**
	 * Only rows with promocja = 1 take part in DB_SELECT_ZMPO_MAG_FOR_GUID_ZMNG. Its position 9
	 * comes before vat at 10 because it precedes vat in the CREATE list.
	 */
	public static final String KEY_PROMOCJA_MAG = "promocja";
	public static final int PROMOCJA_MAG_COLUMN = 9;
	public static final String PROMOCJA_MAG_OPTIONS = "INTEGER";

	// FUNKCJE / DEBUG
	
	public static final String DEBUG_TAG = "GasDroid";

	// ZAPYTANIA SQL
	
	public static final String DB_CREATE_ZMNG_TABLE = "CREATE TABLE "+DATABASE_ZMNG_TABLE+"( "+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
			KEY_KONTRSYMB_ZMNG+" VARCHAR(150), "+
			KEY_NAZWA_ZMNG+" VARCHAR(150), "+
			KEY_KONTRGUID_ZMNG+" VARCHAR(38), "+
			KEY_ADRES_ZMNG+" VARCHAR(250), "+
			KEY_TOWARY_ZMNG+" VARCHAR(150), "+
			KEY_KOLEJNOSC_ZMNG+" FLOAT, "+
			KEY_ILEPOZ_ZMNG+" INTEGER, "+
			KEY_LATITUDE_ZMNG+" VARCHAR(50), "+
			KEY_LONGITUDE_ZMNG+" VARCHAR(50), "+
			KEY_ALOCALTIME_ZMNG+" VARCHAR(38), "+
			KEY_UWAGI_ZMNG+" VARCHAR(255), "+
			KEY_STATUS_ZMNG+" INTEGER, "+
			KEY_ZALEGLOSCI_ZMNG+" FLOAT, "+
			KEY_TELEFON_ZMNG+" VARCHAR(150), "+
			KEY_NRDOK_ZMNG+" VARCHAR(38), "+
			KEY_RODZAJDOK_ZMNG+" INTEGER, "+
			KEY_NIP_ZMNG+" VARCHAR(38), "+
			KEY_TERMINPLATNOSCI_ZMNG+" VARCHAR(38), "+
			KEY_SPOSOBPLATNOSCI_ZMNG+" INTEGER, "+
			KEY_ODBIORCY_ZMNG+" VARCHAR(100), "+
			KEY_GUID_ZMNG+" VARCHAR(38), "+
			KEY_DROIDTIME_ZMNG+" VARCHAR(38), "+
			KEY_ADRESFV_ZMNG+" VARCHAR(250), "+
			KEY_RODZAJ_KLIENTA_ZMNG+" INTEGER, "+
			KEY_POTW_DRUKUJ_CENY_ZMNG+" INTEGER, "+
			KEY_STAN_KLATKI_ZMNG+" VARCHAR(255), "+
            KEY_AUTO_NR_ZS_ZMNG+" INTEGER, "+
            KEY_AUTO_NR_FV_ZMNG+" INTEGER, "+
            KEY_AUTO_NR_WZ_ZMNG+" INTEGER, "+
			KEY_WYJAZD_ZMNG+" VARCHAR(38), "+
			KEY_LOC_ZWERYFIKOWANA_ZMNG+" INTEGER, "+
			KEY_UWAGI_FV_ZMNG+" VARCHAR(120), "+
			KEY_KOLOR_ZMNG+" VARCHAR(38), "+
            KEY_PROM_INTERVAL_ZMNG+" INTEGER, "+
            KEY_PROM_DSB_ZMNG+" INTEGER"+
							" );";
	
	/**
	 * This column order fixes every *_ZMPO_COLUMN index. Adding a column anywhere but the end
	 * shifts each column after it by one, and each of those constants then has to be renumbered.
	 */
	public static final String DB_CREATE_ZMPO_TABLE = "CREATE TABLE "+DATABASE_ZMPO_TABLE+"( "+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
			KEY_TOWRGUID_ZMPO+" VARCHAR(38), "+
			KEY_TOWAR_ZMPO+" VARCHAR(150), "+
			KEY_GUIDZMNG_ZMPO+" VARCHAR(38), "+
			KEY_ILOSC_ZMPO+" FLOAT, "+
			KEY_ZREALIZOWANO_ZMPO+" FLOAT, "+
			KEY_CENA_ZMPO+" FLOAT, "+
			KEY_WARTOSC_ZMPO+" FLOAT, "+
			KEY_VAT_ZMPO+" FLOAT, "+
			KEY_OBCEBUTLE_ZMPO+" INTEGER, "+
			KEY_ALOCALTIME_ZMPO+" VARCHAR(38), "+
			KEY_UWAGI_ZMPO+" VARCHAR(255), "+
			KEY_RODZAJDOKSPRZED_ZMPO+" INTEGER, "+
			KEY_STATUSZAM_ZMPO+" INTEGER, "+
			KEY_GUID_ZMPO+" VARCHAR(38), "+
			KEY_POWODNIEZREALIZOWANIA_ZMPO+" INTEGER, "+
			KEY_DROIDTIME_ZMPO+" VARCHAR(38), "+
			KEY_CENA_MINIMALNA_ZMPO+" FLOAT, "+
			KEY_WYJAZD_ZMPO+" VARCHAR(38), "+
            KEY_CENA_RECZNIE_ZMPO+" INTEGER, "+
            KEY_BUTLE_OBCE_PLATNE_ZMPO+" INTEGER, "+
            KEY_BUTLE_PROMOCJA_ZMPO+" INTEGER"+
			" );";
	
	/**
	 * Columns appear in *_ZALEG_COLUMN order, 0 to 13. The unique index is a separate statement,
	 * UNIQUE_ZALEGLOSCI_CREATE, and it can only run once this table exists.
	 */
	public static final String DB_CREATE_ZALEGLOSCI_TABLE = "CREATE TABLE "+DATABASE_ZALEGLOSCI_TABLE+"( "+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
			KEY_NRDOKFIN_ZALEG+" VARCHAR(150), "+
			KEY_DATAWYSTAW_ZALEG+" VARCHAR(38), "+
			KEY_GUIDZMNG_ZALEG+" VARCHAR(38), "+
			KEY_DATAPLATNOSCI_ZALEG+" VARCHAR(38), "+
			KEY_DOZAPLATY_ZALEG+" FLOAT, "+
			KEY_ROZLICZONO_ZALEG+" FLOAT, "+
			KEY_ALOCALTIME_ZALEG+" VARCHAR(38), "+
			KEY_IDNOPNG_ZALEG+" INTEGER, "+
			KEY_STATUSZALEGLOSCI_ZALEG+" INTEGER, "+
			KEY_CHECKED_ZALEG+" INTEGER, "+
			KEY_KONTRGUID_ZALEG+" VARCHAR(38), "+
			KEY_DROIDTIME_ZALEG+" VARCHAR(38), "+
			KEY_WYJAZD_ZALEG+" VARCHAR(38)"+
			" );";
	
	/**
	 * promocja is listed before vat, which gives PROMOCJA_MAG_COLUMN 9 and VAT_MAG_COLUMN 10.
	 */
	public static final String DB_CREATE_MAGAZYN_TABLE = "CREATE TABLE "+DATABASE_MAGAZYN_TABLE+"( "+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
			KEY_SYMBOL_MAG+" VARCHAR(150), "+
			KEY_NAZWA_MAG+" VARCHAR(150), "+
			KEY_ILOSC_MAG+" INTEGER, "+
			KEY_WYROZNIK_MAG+" VARCHAR(150), "+
			KEY_GUID_MAG+" VARCHAR(38), "+
			KEY_CENA_MAG+" FLOAT, "+
            KEY_CENA_MINIMALNA_MAG+" FLOAT, "+
			KEY_WYJAZD_MAG+" VARCHAR(38), "+
			KEY_PROMOCJA_MAG+" INTEGER, "+
			KEY_VAT_MAG+" FLOAT"+
			" );";
	
	/**
	 * Unique on (guid, wyjazd), so inserting a second magazyn row with the same pair fails with a
	 * constraint error unless the insert asks SQLite for another conflict rule. SQLite treats
	 * NULLs in a unique index as distinct, so rows with a NULL guid or wyjazd never collide.
	 */
	public static final String UNIQUE_MAGAZYN_CREATE = "CREATE UNIQUE INDEX magazyn_idx ON "+DATABASE_MAGAZYN_TABLE+" ("+KEY_GUID_MAG+", "+KEY_WYJAZD_MAG+") ";

	/**
	 * The same rule holds for zmng and for zmpo on the next line, each keyed on the table's own
	 * guid plus wyjazd.
	 */
	public static final String UNIQUE_ZMNG_CREATE = "CREATE UNIQUE INDEX zmng_idx ON "+DATABASE_ZMNG_TABLE+" ("+KEY_GUID_ZMNG+", "+KEY_WYJAZD_ZMNG+") ";
	public static final String UNIQUE_ZMPO_CREATE = "CREATE UNIQUE INDEX zmpo_idx ON "+DATABASE_ZMPO_TABLE+" ("+KEY_GUID_ZMPO+", "+KEY_WYJAZD_ZMPO+") ";

	/**
	 * Rows are unique per (zmngguid, wyjazd, idnOpNg), so one zmng row can own many debt rows as
	 * long as their idnOpNg values differ, e.g. 5, 7 and a single -1.
	 */
	public static final String UNIQUE_ZALEGLOSCI_CREATE = "CREATE UNIQUE INDEX zaleglosci_idx ON "+DATABASE_ZALEGLOSCI_TABLE+" ("+KEY_GUIDZMNG_ZALEG+", "+KEY_WYJAZD_ZALEG+","+KEY_IDNOPNG_ZALEG+") ";
			
	
	/**
	 * IF EXISTS keeps each drop from failing when the table is absent, and SQLite drops a table's
	 * indexes along with it.
	 */
	public static final String DROP_ZMNG_TABLE = "DROP TABLE IF EXISTS "+DATABASE_ZMNG_TABLE;
	public static final String DROP_ZMPO_TABLE = "DROP TABLE IF EXISTS "+DATABASE_ZMPO_TABLE;
	public static final String DROP_ZALEGLOSCI_TABLE = "DROP TABLE IF EXISTS "+DATABASE_ZALEGLOSCI_TABLE;
	public static final String DROP_MAGAZYN_TABLE = "DROP TABLE IF EXISTS "+DATABASE_MAGAZYN_TABLE;

	/**
	 * Lists zmng rows with status 0 for one wyjazd, the only parameter, sorted by kolejnosc. GROUP
	 * BY returns one row per kontrguid, and for a kontrguid with several rows SQLite fills the
	 * other columns from one of them without saying which.
	 */
	public static final String DB_SELECT_ZMNG_ALL = " SELECT k."+KEY_ID+", k."+KEY_GUID_ZMNG+", k."+KEY_KONTRSYMB_ZMNG+", k."+KEY_NAZWA_ZMNG+", k."+KEY_KONTRGUID_ZMNG+", k."+KEY_ADRES_ZMNG+","
			+" k."+KEY_TOWARY_ZMNG+", k."+KEY_KOLEJNOSC_ZMNG+", k."+KEY_ILEPOZ_ZMNG+", k."+KEY_LATITUDE_ZMNG+", k."+KEY_LONGITUDE_ZMNG+", k."+KEY_ALOCALTIME_ZMNG+","
			+" k."+KEY_UWAGI_ZMNG+", k."+KEY_STATUS_ZMNG+", k."+KEY_TELEFON_ZMNG+", k."+KEY_KOLOR_ZMNG+", k."+KEY_PROM_INTERVAL_ZMNG+", k."+KEY_PROM_DSB_ZMNG+" "
			+" FROM "+DATABASE_ZMNG_TABLE+" k "
			+" WHERE  k."+KEY_STATUS_ZMNG+" = 0 "
            +" AND k."+KEY_WYJAZD_ZMNG+" = ? "
            +" GROUP BY  k."+KEY_KONTRGUID_ZMNG+" "
			+" ORDER BY k."+KEY_KOLEJNOSC_ZMNG+" "
			;
	
	/**
	 * The IN list holds the marker text ___?___, which is not a valid bind parameter. The
	 * kontrguid values have to be written into the string in its place before execution, which
	 * leaves the ? for wyjazd as the only bound value.
	 */
	public static final String DB_SELECT_ZMNG_GPS = " SELECT k."+KEY_ID+", k."+KEY_KONTRSYMB_ZMNG+", k."+KEY_GUID_ZMNG+", k."+KEY_NAZWA_ZMNG+", k."+KEY_KONTRGUID_ZMNG+", k."+KEY_ADRES_ZMNG+","
			+" k."+KEY_TOWARY_ZMNG+", k."+KEY_KOLEJNOSC_ZMNG+", k."+KEY_ILEPOZ_ZMNG+", k."+KEY_LATITUDE_ZMNG+", k."+KEY_LONGITUDE_ZMNG+", k."+KEY_ALOCALTIME_ZMNG+","
			+" k."+KEY_UWAGI_ZMNG+", k."+KEY_STATUS_ZMNG+", k."+KEY_TELEFON_ZMNG+" "
			+" FROM "+DATABASE_ZMNG_TABLE+" k "
			+" WHERE  k."+KEY_STATUS_ZMNG+" = 0 "
			+"and  k."+KEY_KONTRGUID_ZMNG+" in ( ___?___ )  "
            +" AND k."+KEY_WYJAZD_ZMNG+" = ? "
			+" ORDER BY k."+KEY_KOLEJNOSC_ZMNG+" "
			;	
	
	/**
	 * Takes three parameters: the same guid can be passed twice so that it matches either
	 * kontrguid or zmngguid, followed by wyjazd. Several rows can match one kontrguid, and they
	 * come back sorted by kolejnosc.
	 */
	public static final String DB_SELECT_ZMNG_INFO = " SELECT k."+KEY_ID+", k."+KEY_KONTRSYMB_ZMNG+", k."+KEY_NAZWA_ZMNG+", k."+KEY_KONTRGUID_ZMNG+", k."+KEY_GUID_ZMNG+", k."+KEY_ADRES_ZMNG+", k."+KEY_ADRESFV_ZMNG+","
			+" k."+KEY_TOWARY_ZMNG+", k."+KEY_KOLEJNOSC_ZMNG+", k."+KEY_ILEPOZ_ZMNG+", k."+KEY_LATITUDE_ZMNG+", k."+KEY_LONGITUDE_ZMNG+", k."+KEY_ALOCALTIME_ZMNG+","
			+" k."+KEY_UWAGI_ZMNG+", k."+KEY_STATUS_ZMNG+", k."+KEY_NRDOK_ZMNG+", k."+KEY_RODZAJDOK_ZMNG+", k."+KEY_NIP_ZMNG+""
			+", k."+KEY_TERMINPLATNOSCI_ZMNG+", k."+KEY_SPOSOBPLATNOSCI_ZMNG+", k."+KEY_ODBIORCY_ZMNG+", "
			+" k."+KEY_POTW_DRUKUJ_CENY_ZMNG+", "
			+" k."+KEY_STAN_KLATKI_ZMNG+", "
			+" k."+KEY_RODZAJ_KLIENTA_ZMNG+", "
			+" k."+KEY_AUTO_NR_ZS_ZMNG+","
			+" k."+KEY_AUTO_NR_FV_ZMNG+","
			+" k."+KEY_AUTO_NR_WZ_ZMNG+","
			+" k."+KEY_UWAGI_FV_ZMNG+","
			+" k."+KEY_KOLOR_ZMNG+","
            +" k."+KEY_PROM_INTERVAL_ZMNG+","
            +" k."+KEY_PROM_DSB_ZMNG+" "
        +" FROM "+DATABASE_ZMNG_TABLE+" k "
			+" WHERE  (k."+KEY_KONTRGUID_ZMNG+" = ? or k."+KEY_GUID_ZMNG+" = ? ) "
            +" AND k."+KEY_WYJAZD_ZMNG+" = ? "
			+" ORDER BY k."+KEY_KOLEJNOSC_ZMNG+" "
			;
	
	/**
	 * Returns open lines (statusZam 0) of one zmng row, with parameters zmngguid then wyjazd, in
	 * _id order. The select list differs from the CREATE order, so *_ZMPO_COLUMN indexes do not
	 * fit this cursor.
	 */
	public static final String DB_SELECT_ZMPO_FOR_ZMNG = "SELECT "+KEY_ID+", "+KEY_TOWRGUID_ZMPO+", "+KEY_TOWAR_ZMPO+", "+KEY_GUIDZMNG_ZMPO+", "+KEY_ILOSC_ZMPO
			+", "+KEY_ZREALIZOWANO_ZMPO+", "+KEY_CENA_ZMPO+", "+KEY_CENA_MINIMALNA_ZMPO+", "+KEY_WARTOSC_ZMPO+", "+KEY_VAT_ZMPO+", "+KEY_OBCEBUTLE_ZMPO+", "
			+KEY_ALOCALTIME_ZMPO+", "+KEY_UWAGI_ZMPO+", "+KEY_RODZAJDOKSPRZED_ZMPO+", "+KEY_STATUSZAM_ZMPO
			+", "+KEY_GUID_ZMPO+", "+KEY_POWODNIEZREALIZOWANIA_ZMPO+", "+KEY_BUTLE_OBCE_PLATNE_ZMPO+", "+ KEY_BUTLE_PROMOCJA_ZMPO
			+" FROM "+DATABASE_ZMPO_TABLE
			+" WHERE "+KEY_STATUSZAM_ZMPO+" = 0 AND "+ KEY_GUIDZMNG_ZMPO+" = ? "
            +" AND "+KEY_WYJAZD_ZMPO+" = ?"
            +" ORDER BY "+KEY_ID+" ASC ";

	/**
	 * Counts the same rows as DB_SELECT_ZMPO_FOR_ZMNG under the alias ILE; COUNT(*) gives 0, not
	 * NULL, when nothing matches.
	 */
	public static final String DB_SELECT_ILOSC_POZ_ZMPO_FOR_GUID_ZMNG = "SELECT  COUNT(*) as ILE FROM " + DATABASE_ZMPO_TABLE + " WHERE " + KEY_STATUSZAM_ZMPO + " = 0 AND " + KEY_GUIDZMNG_ZMPO+ " = ?  "
            +" AND "+KEY_WYJAZD_ZMPO+" = ? "
	;

    /**
     * Returns promotion-flagged products (magazyn promocja = 1) on one zmng row's lines, binding
     * only zmngguid, with wyjazd matched between the zmng and magazyn rows rather than bound. The
     * alias zrealizowano carries zrealizowano plus butlePromocyja, e.g. 2 + 1 gives 3. Lines whose
     * towrguid is 'PROMOCJA' are left out, and results are ordered by price, then quantity.
     */
    public static final String DB_SELECT_ZMPO_MAG_FOR_GUID_ZMNG = " select p."+KEY_TOWRGUID_ZMPO+", p."+KEY_ILOSC_ZMPO+", p."+KEY_ZREALIZOWANO_ZMPO+" + p."+KEY_BUTLE_PROMOCJA_ZMPO+" as "+KEY_ZREALIZOWANO_ZMPO+", p."+KEY_CENA_ZMPO+", p."+KEY_GUID_ZMPO+", p."+KEY_BUTLE_PROMOCJA_ZMPO+" "
            + "from "+ DATABASE_ZMNG_TABLE+ " n, " + DATABASE_ZMPO_TABLE + " p, "+ DATABASE_MAGAZYN_TABLE+ " m "
            + "where n."+ KEY_GUID_ZMNG+ " = p."+ KEY_GUIDZMNG_ZMPO+" and n."+KEY_WYJAZD_ZMNG+"= m."+KEY_WYJAZD_MAG+" and p."+ KEY_TOWRGUID_ZMPO+ " = m."+KEY_GUID_MAG+" and m."+KEY_PROMOCJA_MAG+" = 1 and " +
            " p."+ KEY_TOWRGUID_ZMPO+"" +
            " <>'PROMOCJA' and p."+KEY_GUIDZMNG_ZMPO+" = ? order by p."+KEY_CENA_ZMPO+", p."+KEY_ILOSC_ZMPO+" ";

	/**
	 * Parameters are zmngguid, rodzajDokSprzed and wyjazd, in that order. The product name is
	 * magazyn.nazwa renamed to towar; the LEFT JOIN keeps lines with no magazyn row for the same
	 * wyjazd, but their towar is then NULL. Lines with zrealizowano 0 are skipped.
	 */
	public static final String DB_SELECT_ZMPO_FOR_ZMNG_RODZAJ2 = "SELECT  z."+KEY_ID+",  z."+KEY_TOWRGUID_ZMPO+",  m."+KEY_NAZWA_MAG+" as "+KEY_TOWAR_ZMPO+",  z."+KEY_GUIDZMNG_ZMPO+",  z."+KEY_ILOSC_ZMPO+", "
			+" z."+KEY_ZREALIZOWANO_ZMPO+",  z."+KEY_CENA_ZMPO+",  z."+KEY_WARTOSC_ZMPO+",  z."+KEY_VAT_ZMPO+",  z."+KEY_OBCEBUTLE_ZMPO+", "
			+" z."+KEY_ALOCALTIME_ZMPO+",  z."+KEY_UWAGI_ZMPO+",  z."+KEY_RODZAJDOKSPRZED_ZMPO+",  z."+KEY_STATUSZAM_ZMPO
			+",  z."+KEY_GUID_ZMPO+",  z."+KEY_POWODNIEZREALIZOWANIA_ZMPO+",  z."+KEY_BUTLE_OBCE_PLATNE_ZMPO
			+" FROM "+DATABASE_ZMPO_TABLE+" z LEFT JOIN "+DATABASE_MAGAZYN_TABLE+" m ON  z." + KEY_TOWRGUID_ZMPO + " =  m." + KEY_GUID_MAG + " "
            + "AND m."+KEY_WYJAZD_MAG+" = z."+KEY_WYJAZD_ZMPO+" WHERE  z." + KEY_STATUSZAM_ZMPO + " = 0 AND  z." + KEY_ZREALIZOWANO_ZMPO + " <> 0"
			+" AND  z." + KEY_GUIDZMNG_ZMPO + " = ?"
			+" AND  z." + KEY_RODZAJDOKSPRZED_ZMPO + " = ? "
            +" AND  z." + KEY_WYJAZD_ZMPO + " = ? "
			;
	
	/**
	 * Returns every magazyn item for one wyjazd. The prices come back under the literal aliases
	 * KEY_CENA and KEY_CENA_MINIMALNA_MAG, and those are the names to read from the cursor, not
	 * cena or cena_minimalna.
	 */
	public static final String DB_SELECT_TOWARY_ZMPO_SUM = "SELECT "+KEY_GUID_MAG+", "+KEY_SYMBOL_MAG+", "+KEY_CENA_MAG+" as KEY_CENA, "+KEY_CENA_MINIMALNA_MAG+" as KEY_CENA_MINIMALNA_MAG"
			+", "+KEY_NAZWA_MAG+", "+KEY_VAT_MAG
            +" FROM "+DATABASE_MAGAZYN_TABLE+" "
            +" WHERE "+KEY_WYJAZD_MAG+" = ? "
			;
	
	/**
	 * Filters by guid only. Since magazyn is unique per (guid, wyjazd), one row can come back for
	 * each wyjazd holding that guid, in no stated order.
	 */
	public static final String DB_SELECT_TOWARY_CENA = "SELECT "+KEY_CENA_MAG+" as CENA, "+KEY_CENA_MINIMALNA_MAG+" as CENA_MIN, "+KEY_VAT_MAG +" "
			+"FROM "+ DATABASE_MAGAZYN_TABLE+" "
            +" WHERE "+ KEY_GUID_MAG+" = ? ";
	
	/**
	 * Returns all debt rows of one wyjazd whatever their status, unlike
	 * DB_SELECT_ZALEGLOSCI_FOR_KONTRAHENT, which keeps only status 0.
	 */
	public static final String DB_SELECT_ZALEGLOSCI = "SELECT "+KEY_ID+", "+KEY_NRDOKFIN_ZALEG+", "+KEY_DATAWYSTAW_ZALEG+", "+KEY_GUIDZMNG_ZALEG+", "+KEY_DATAPLATNOSCI_ZALEG+", "+KEY_ROZLICZONO_ZALEG+""
			+", "+KEY_DOZAPLATY_ZALEG+", "+KEY_CHECKED_ZALEG+", "+KEY_ALOCALTIME_ZALEG+", "+KEY_IDNOPNG_ZALEG+", "+KEY_STATUSZALEGLOSCI_ZALEG
			+" FROM "+DATABASE_ZALEGLOSCI_TABLE+" "
            +" WHERE "+KEY_WYJAZD_ZALEG+" = ? "
			;
	
	/**
	 * Binds zmngguid then wyjazd and fixes idnOpNg at -1. Because zaleglosci_idx covers exactly
	 * these three columns, the cursor holds zero or one row.
	 */
	public static final String DB_SELECT_ZALEGLOSCI_EXIST = "SELECT "+KEY_ID+", "+KEY_DOZAPLATY_ZALEG+" FROM "+DATABASE_ZALEGLOSCI_TABLE+" WHERE "+KEY_GUIDZMNG_ZALEG+" = ? "
            +" AND "+KEY_WYJAZD_ZALEG+" = ? "
			+" AND "+KEY_IDNOPNG_ZALEG+" = -1 ";
    /**
     * Matches zmngguid without wyjazd, so a guid stored under several wyjazd values yields one
     * status row for each of them.
     */
    public static final String DB_SELECT_STATUS_ZMNG_EXIST = "SELECT "+KEY_STATUS_ZMNG+" FROM "+DATABASE_ZMNG_TABLE+" WHERE "+KEY_GUID_ZMNG+" = ? ";

    /**
     * Checks existence by kontrguid and wyjazd; an empty cursor means no such zmng row.
     */
    public static final String DB_SELECT_ZMNG_EXIST = " SELECT k."+KEY_ID+" " +
            " FROM "+DATABASE_ZMNG_TABLE+" k " +
            " WHERE  k."+KEY_KONTRGUID_ZMNG+" = ? "
            +" AND k."+KEY_WYJAZD_ZMNG+" = ? "

            ;

    public static final String DB_SELECT_MAGAZYN_GET_LAST_SYNC = "SELECT MAX("+KEY_ALOCALTIME_ZMNG+") as " +KEY_ALOCALTIME_ZMNG+" FROM "+DATABASE_ZMNG_TABLE+" WHERE "+KEY_WYJAZD_ZMNG+" = ? ";
	/**
	 * MAX over no matching rows still returns one row whose alocaltime is NULL, so a first sync
	 * has to handle a NULL result.
	 */
	public static final String DB_SELECT_ZMNG_GET_LAST_SYNC = "SELECT MAX("+KEY_ALOCALTIME_ZMNG+") as " +KEY_ALOCALTIME_ZMNG+" FROM "+DATABASE_ZMNG_TABLE+" WHERE "+KEY_WYJAZD_ZMNG+" = ? ";
	public static final String DB_SELECT_ZMPO_GET_LAST_SYNC = "SELECT MAX("+KEY_ALOCALTIME_ZMPO+") as " +KEY_ALOCALTIME_ZMPO+" FROM "+DATABASE_ZMPO_TABLE+" WHERE "+KEY_WYJAZD_ZMPO+" = ? ";
	/**
	 * The result is named alocaltime through KEY_ALOCALTIME_ZMNG, which holds the same text as the
	 * zaleglosci key, so all four last-sync queries are read by one column name.
	 */
	public static final String DB_SELECT_ZALEGLOSCI_GET_LAST_SYNC = "SELECT MAX("+KEY_ALOCALTIME_ZALEG+") as " +KEY_ALOCALTIME_ZMNG+" FROM "+DATABASE_ZALEGLOSCI_TABLE+" WHERE "+KEY_WYJAZD_ZALEG+" = ? ";
	
	
	/**
	 * Returns open debts (status 0) of one contractor in one wyjazd, with parameters kontrguid
	 * then wyjazd, ordered by datawystaw as text.
	 */
	public static final String DB_SELECT_ZALEGLOSCI_FOR_KONTRAHENT = "SELECT "+KEY_ID+", "+KEY_NRDOKFIN_ZALEG+", "+KEY_DATAWYSTAW_ZALEG+", "+KEY_GUIDZMNG_ZALEG+", "+KEY_KONTRGUID_ZALEG+""
			+", "+KEY_DATAPLATNOSCI_ZALEG+", "+KEY_ROZLICZONO_ZALEG+""
			+", "+KEY_DOZAPLATY_ZALEG+", "+KEY_CHECKED_ZALEG+", "+KEY_ALOCALTIME_ZALEG+", "+KEY_IDNOPNG_ZALEG+", "+KEY_STATUSZALEGLOSCI_ZALEG
			+ " FROM "+DATABASE_ZALEGLOSCI_TABLE
			+ " WHERE "+KEY_STATUSZALEGLOSCI_ZALEG+" = 0 "
			+ " AND "+KEY_KONTRGUID_ZALEG+" = ? "
            +" AND "+KEY_WYJAZD_ZALEG+" = ? "
			+" ORDER BY "+KEY_DATAWYSTAW_ZALEG+" ";
	
	/**
	 * SUM returns NULL rather than 0 when no row matches, so a NULL dozaplaty has to be read as
	 * zero. Example: checked open rows of 100.0 and 25.5 give 125.5.
	 */
	public static final String DB_SELECT_ZALEGLOSCI_SUMA_CHECKED_FOR_ZMNG = "SELECT SUM("+KEY_DOZAPLATY_ZALEG+") as "+KEY_DOZAPLATY_ZALEG+" "
	+" FROM "+DATABASE_ZALEGLOSCI_TABLE
	+" WHERE "+KEY_CHECKED_ZALEG+" > 0 AND "+KEY_STATUSZALEGLOSCI_ZALEG+" = 0 AND "+KEY_KONTRGUID_ZALEG+" = ? "
    + " AND "+KEY_WYJAZD_ZALEG+" = ? "
	;

    /**
     * Counts lines still at statusZam 0 in one wyjazd under the alias ile.
     */
    public static final String DB_SELECT_NIEZREALIZOWANE_ZAMOWIENIA = "SELECT count(*) as ile  FROM "+DATABASE_ZMPO_TABLE+" WHERE "+KEY_STATUSZAM_ZMPO+" = 0"
            + " AND "+KEY_WYJAZD_ZMPO+" = ? "
            ;

    /**
     * Picks lines with statusZam 3 or 4 in one wyjazd. After they are read,
     * DB_UPDATE_STATUS_ZMPO_SIMPLE turns 3 into 30 and 4 into 40, so the next run skips them;
     * running the update first would leave this select empty.
     */
    public static final String DB_SELECT_ZMPO_SIMPLE = "SELECT "+KEY_ID+", "+KEY_GUIDZMNG_ZMPO+", "+KEY_ZREALIZOWANO_ZMPO+", "+KEY_OBCEBUTLE_ZMPO
			+", "+KEY_WARTOSC_ZMPO+", "+KEY_ALOCALTIME_ZMPO+", "+KEY_RODZAJDOKSPRZED_ZMPO+", "+KEY_STATUSZAM_ZMPO+", "+KEY_GUID_ZMPO
			+", "+KEY_POWODNIEZREALIZOWANIA_ZMPO+", "+KEY_TOWRGUID_ZMPO+", "+KEY_DROIDTIME_ZMPO
			+" FROM "+ DATABASE_ZMPO_TABLE
			+" WHERE "+KEY_STATUSZAM_ZMPO+" in (3, 4) "
            +" AND "+KEY_WYJAZD_ZMPO+" = ? "
	;
	
	/**
	 * Follows the same 3/4 pick as DB_SELECT_ZMPO_SIMPLE and pairs with
	 * DB_UPDATE_STATUS_ZALEGLOSCI_SIMPLE.
	 */
	public static final String DB_SELECT_ZALEGLOSCI_SIMPLE = "SELECT "+KEY_ID+", "+KEY_KONTRGUID_ZALEG+", "+KEY_GUIDZMNG_ZALEG+", "+KEY_DATAWYSTAW_ZALEG
			+", "+KEY_DOZAPLATY_ZALEG+", "+KEY_ROZLICZONO_ZALEG+", "+KEY_ALOCALTIME_ZALEG+", "+KEY_IDNOPNG_ZALEG+", "+KEY_STATUSZALEGLOSCI_ZALEG
			+", "+ KEY_DROIDTIME_ZALEG
			+" FROM "+ DATABASE_ZALEGLOSCI_TABLE
			+" WHERE "+KEY_STATUSZALEGLOSCI_ZALEG+" in (3, 4) "
			+" AND "+KEY_WYJAZD_ZALEG+" =  ? "
	;
	
	
	/**
	 * This is the zmng form of the 3/4 pick and pairs with DB_UPDATE_STATUS_ZMNG_SIMPLE. Its WHERE
	 * names wyjazd without the k. alias, which works because only one table is read.
	 */
	public static final String DB_SELECT_ZMNG_SIMPLE = " SELECT k."+KEY_ID+", k."+KEY_GUID_ZMNG+", k."+KEY_KONTRGUID_ZMNG+", k."+KEY_KOLEJNOSC_ZMNG+","
			+" k."+KEY_LATITUDE_ZMNG+", k."+KEY_LONGITUDE_ZMNG+", k."+KEY_ALOCALTIME_ZMNG+","
			+" k."+KEY_STATUS_ZMNG+", k."+KEY_AUTO_NR_ZS_ZMNG+", k."+KEY_AUTO_NR_FV_ZMNG+", k."+KEY_AUTO_NR_WZ_ZMNG+", k."+KEY_DROIDTIME_ZMNG+", k."+KEY_TERMINPLATNOSCI_ZMNG+", k."+KEY_SPOSOBPLATNOSCI_ZMNG+", k."+KEY_UWAGI_FV_ZMNG+" "
			+" FROM "+ DATABASE_ZMNG_TABLE +" k"
			+" WHERE k."+KEY_STATUS_ZMNG+" in (3, 4) "
			+" AND "+KEY_WYJAZD_ZMNG+" = ? "
	;
	
	
	/**
	 * The string ends at "= " with no parameter, so the wyjazd value is appended as text and must
	 * be a complete SQL literal, e.g. appending '12' gives wyjazd = '12'. Multiplying by ten takes
	 * 3 to 30 and 4 to 40 and leaves other statuses alone.
	 */
	public static final String DB_UPDATE_STATUS_ZMPO_SIMPLE = " UPDATE "+DATABASE_ZMPO_TABLE+" SET "+KEY_STATUSZAM_ZMPO+" = "+KEY_STATUSZAM_ZMPO+"*10 WHERE "+KEY_STATUSZAM_ZMPO+" in (3,4) "
            +" AND "+KEY_WYJAZD_ZMPO+" = ";
	/**
	 * This works like the zmpo update, taking zaleglosci status 3 to 30 and 4 to 40, with the
	 * wyjazd literal appended after "= ".
	 */
	public static final String DB_UPDATE_STATUS_ZALEGLOSCI_SIMPLE = " UPDATE "+DATABASE_ZALEGLOSCI_TABLE+" SET "+KEY_STATUSZALEGLOSCI_ZALEG+" = "+KEY_STATUSZALEGLOSCI_ZALEG+"*10 WHERE "+KEY_STATUSZALEGLOSCI_ZALEG+" in (3,4) "
            +" AND "+KEY_WYJAZD_ZALEG+" = ";
	/**
	 * This works like the zmpo update, taking zmng status 3 to 30 and 4 to 40, with the wyjazd
	 * literal appended after "= ".
	 */
	public static final String DB_UPDATE_STATUS_ZMNG_SIMPLE = " UPDATE "+DATABASE_ZMNG_TABLE+" SET "+KEY_STATUS_ZMNG+" = "+KEY_STATUS_ZMNG+"*10 WHERE "+KEY_STATUS_ZMNG+" in (3,4) "
            +" AND "+KEY_WYJAZD_ZMNG+" = ";


    /**
     * Sums per towrguid for one wyjazd over lines at statusZam 3 or 30, so a line counts both
     * before and after DB_UPDATE_STATUS_ZMPO_SIMPLE runs; lines at 4 or 40 are excluded. Example:
     * zrealizowano 2 and 3 with obcebutle 1 and 0 give wydano 5 and obce 1, with _id the smaller
     * id.
     */
    public static final String DB_SELECT_RAPORTKIEROWCOW_ZALADUNEK_SUM = "SELECT MIN(_id) as _id, "+ KEY_TOWAR_ZMPO+", SUM("+KEY_ZREALIZOWANO_ZMPO+") as wydano , SUM(obcebutle) as obce "
			+" FROM "+ DATABASE_ZMPO_TABLE +" WHERE "+KEY_STATUSZAM_ZMPO+" in (3,30) "
			+" AND "+KEY_WYJAZD_ZMPO+" = ?"
			+" GROUP BY "+KEY_TOWRGUID_ZMPO
			;

    /**
     * Joins debts to their zmng row on zmngguid and wyjazd, so debts with no matching header drop
     * out, and it includes status 3 or 30. Example: rozliczono 50 with rodzajDok 0 and 30 with
     * rodzajDok 1 give kwota 80, kwotaZS 50, kwotaFV 30 and kwotaWZ 0.
     */
    public static final String DB_SELECT_RAPORTKIEROWCOW_ZALEGLOSCI_SUMA = "SELECT SUM(r." + KEY_ROZLICZONO_ZALEG + ") as kwota , SUM(case when z.rodzajDok= 0 then r.rozliczono else 0 end ) as kwotaZS ," +
            " SUM(case when z.rodzajDok= 1 then r.rozliczono else 0 end ) as kwotaFV , SUM(case when z.rodzajDok= 10 then r.rozliczono else 0 end ) as kwotaWZ " +
            "  FROM " + DATABASE_ZALEGLOSCI_TABLE + " r  JOIN " + DATABASE_ZMNG_TABLE + " z ON r.zmngguid = z.zmngguid AND r.wyjazd = z.wyjazd  WHERE r." + KEY_WYJAZD_ZALEG + " = ? and r."+KEY_STATUSZALEGLOSCI_ZALEG +" in (3,30) "
            ;

	/**
	 * Joins each row as nrdokfin, a space, rozliczono rounded to two places and "zl", with "; "
	 * between rows. Example: two rows with 12.5 and 30.0 give "A 12.5zl; B 30.0zl". SQLite reads
	 * the double-quoted pieces as string literals since no column has those names, and
	 * group_concat returns NULL when nothing matches.
	 */
	public static final String DB_GET_NR_DOK_FIN_KP = " select group_concat("+KEY_NRDOKFIN_ZALEG+" || \" \" || ROUND("+KEY_ROZLICZONO_ZALEG+",2) || \"zl\", \"; \") as nrDokFinKP from "+ DATABASE_ZALEGLOSCI_TABLE+ " where "+KEY_KONTRGUID_ZALEG+" = ? and "
            +KEY_WYJAZD_ZALEG+"  = ?  and "+KEY_CHECKED_ZALEG+" = 1 and "+ KEY_ROZLICZONO_ZALEG+" > 0.001  ";

    /**
     * Spells the table and the first two column names literally; parameters are zmngguid,
     * rodzajDokSprzed and wyjazd.
     */
    public static final String DB_SELECT_COUNT_ITEMS_DOK_PRINT = "SELECT COUNT(*) as ILE FROM zmpo WHERE zmngguid = ? AND rodzajDokSprzed = ? "
            + " AND "+KEY_WYJAZD_ZMPO+" = ? ";

    /**
     * Reads one zmng row's numbers by zmngguid alone, without wyjazd; the parentheses around each
     * column do not change the value.
     */
    public static final String DB_SELECT_ZMPO_GET_MY_AUTO_NR = " SELECT ("+KEY_AUTO_NR_ZS_ZMNG+") as nrZS, ("+KEY_AUTO_NR_FV_ZMNG+") as nrFV, ("+KEY_AUTO_NR_WZ_ZMNG+") as nrWZ " +
            " FROM "+DATABASE_ZMNG_TABLE+" " +
            "  WHERE "+KEY_GUID_ZMNG+" = ? ";

    /**
     * Returns the highest ZS, FV and WZ numbers in one wyjazd; each is NULL when no row of that
     * wyjazd holds a value.
     */
    public static final String DB_SELECT_ZMPO_GET_LAST_AUTO_NR = " SELECT MAX("+KEY_AUTO_NR_ZS_ZMNG+") as nrZS, MAX("+KEY_AUTO_NR_FV_ZMNG+") as nrFV, MAX("+KEY_AUTO_NR_WZ_ZMNG+") as nrWZ "+
            " FROM "+DATABASE_ZMNG_TABLE+" " +
            "  WHERE "+KEY_WYJAZD_ZMNG+" = ? ";

    /**
     * These deletes have no WHERE clause and remove rows of every wyjazd.
     */
    public static final String DB_DELETE_ZALEGLOSCI_ALL = " DELETE FROM "+DATABASE_ZALEGLOSCI_TABLE;
    public static final String DB_DELETE_ZMPO_ALL = " DELETE FROM "+DATABASE_ZMPO_TABLE+"  ";
    public static final String DB_DELETE_ZMNG_ALL = " DELETE FROM "+DATABASE_ZMNG_TABLE+"  ";

    /**
     * Takes two parameters, a droidtime cutoff then an alocaltime cutoff, and deletes a row when
     * either non-empty time sorts before its cutoff as text. A row whose times are both NULL is
     * kept, because comparing NULL is never true.
     */
    public static final String DB_DELETE_ZMPO_FOR_DATE = " DELETE FROM "+DATABASE_ZMPO_TABLE+" WHERE ("+KEY_DROIDTIME_ZMPO+" <> \"\" AND "+KEY_DROIDTIME_ZMPO+" < ? ) or ("+KEY_ALOCALTIME_ZMPO+" <> \"\" AND "+KEY_ALOCALTIME_ZMPO+" < ? )";
    public static final String DB_DELETE_ZMNG_FOR_DATE = " DELETE FROM "+DATABASE_ZMNG_TABLE+" WHERE ("+KEY_DROIDTIME_ZMNG+" <> \"\" AND "+KEY_DROIDTIME_ZMNG+" < ? ) or ("+KEY_ALOCALTIME_ZMNG+" <> \"\" AND "+KEY_ALOCALTIME_ZMNG+" < ? )";
    public static final String DB_DELETE_ZALEGLOSCI_FOR_DATE = " DELETE FROM "+DATABASE_ZALEGLOSCI_TABLE+" WHERE ("+KEY_DROIDTIME_ZALEG+" <> \"\" AND "+KEY_DROIDTIME_ZALEG+" < ? ) or ("+KEY_ALOCALTIME_ZALEG+" <> \"\" AND "+KEY_ALOCALTIME_ZALEG+" < ? )";


    // ?KEY_TOWRGUID_ZMPO? i ?KEY_GUIDZMNG_ZMPO? to znaczniki podmieniane przed wykonaniem
    public static final String DB_DELETE_ZMPO_PROMOCJA = " DELETE FROM "+DATABASE_ZMPO_TABLE +" WHERE "+KEY_TOWRGUID_ZMPO+" = ?KEY_TOWRGUID_ZMPO? "
            +" AND "+KEY_GUIDZMNG_ZMPO +" = ?KEY_GUIDZMNG_ZMPO? ";



    /**
     * Like the status updates, these end at "= ", and the wyjazd literal is appended to the string
     * rather than bound.
     */
    public static final String DB_DELETE_ZMPO_FOR_WYJAZD = " DELETE FROM "+DATABASE_ZMPO_TABLE+" WHERE "+KEY_WYJAZD_ZMPO+" = ";
    public static final String DB_DELETE_ZMNG_FOR_WYJAZD = " DELETE FROM "+DATABASE_ZMNG_TABLE+" WHERE "+KEY_WYJAZD_ZMNG+" = ";
    public static final String DB_DELETE_ZALEGLOSCI_FOR_WYJAZD = " DELETE FROM "+DATABASE_ZALEGLOSCI_TABLE+" WHERE "+KEY_WYJAZD_ZALEG+" = ";





    /**
     * Empties magazyn for every wyjazd at once.
     */
    public final static String DB_DELETE_MAGAZYN_ALL = " DELETE FROM "+DATABASE_MAGAZYN_TABLE +"  ";

    /**
     * Deletes a contractor's open debts (status 0) in one wyjazd when rozliczono is below 0.001,
     * which keeps any debt with a settled amount. Parameters are kontrguid then wyjazd.
     */
    public static final String DB_DELETE_ZALEGLOSCI_FOR_KONTRAH = " DELETE FROM "+DATABASE_ZALEGLOSCI_TABLE+" WHERE "+KEY_STATUSZALEGLOSCI_ZALEG+" = 0 "
            +" AND "+KEY_KONTRGUID_ZALEG+" = ? "
            +" AND "+ KEY_ROZLICZONO_ZALEG+" < 0.001"
            +" AND "+KEY_WYJAZD_ZALEG+" = ? ";



}
