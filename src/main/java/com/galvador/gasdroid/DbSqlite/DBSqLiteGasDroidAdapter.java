/*
 * Opens the app's SQLite database file named gasdroid and defines its schema of four tables, zmng,
 * zmpo, zaleglosci and magazyn, each with a unique index over a guid column plus wyjazd. Callers
 * construct the adapter with a Context, call open() to fill the shared public db handle, and call
 * close() when done. The first open() builds the nested helper, and the framework then runs
 * onCreate or onUpgrade against the schema version taken from IDatabaseStructure. onUpgrade
 * migrates nothing: it drops all four tables and hands off to onCreate, so stored rows are
 * discarded.
 */
package com.galvador.gasdroid.DbSqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * DATABASE_VERSION comes from IDatabaseStructure. Each adapter instance holds its own helper and
 * database handle.
 */
public class DBSqLiteGasDroidAdapter implements IDatabaseStructure {
	/**
	 * Created lazily on the first open() and kept across close(), so reopening reuses the same
	 * helper with the same file name and version.
	 */
	private DatabaseHelper dbHelper = null;
	private Context context = null;
	/**
	 * Public handle that callers query directly. It is null before open() and again after close(),
	 * so code using it must call open() first. It may be a read-only handle if the writable open
	 * failed.
	 */
	public SQLiteDatabase db = null;	
	
	/**
	 * Only stores the context; no database work happens until open().
	 */
	public DBSqLiteGasDroidAdapter(Context context){
		this.context = context;	
	}
	
	/**
	 * Static nested helper bound to the file name and version that open() passes in. It holds no
	 * reference to the outer adapter.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Skips all table and index creation when the version recorded in the database is
			// above 24, leaving any existing tables unchanged.
			if(db.getVersion()>24)
				return;
			
			// Used only in log text. It is the same DATABASE_VERSION that open() passes, so the
			// logs show the version the framework records.
			int ver = DATABASE_VERSION;
			Log.d("GasDroid","Tworzenie bazy...");
			// The log strings repeat the DDL text but are never executed. Only the execSQL strings
			// define the schema, so a column change must be made in the execSQL call and copied
			// into these logs to keep them accurate.
			Log.d("GasDroid","Table CREATE TABLE zmng( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"kontrsymbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"kontrguid VARCHAR(38), "+
					"adres VARCHAR(250), "+
					"towary VARCHAR(150), "+
					"kolejnosc FLOAT, "+
					"ilepoz INTEGER, "+
					"latitude VARCHAR(50), "+
					"longitude VARCHAR(50), "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"status INTEGER, "+
					"zaleglosci FLOAT, "+
					"telefon VARCHAR(150), "+
					"nrDok VARCHAR(38), "+
					"rodzajDok INTEGER, "+
					"nip VARCHAR(38), "+
					"terminPlatnosci VARCHAR(38), "+
					"sposobPlatnosci INTEGER, "+
					"odbiorcy VARCHAR(100), "+
					"zmngguid VARCHAR(38), "+ 
					"droidtime VARCHAR(38), "+
					"adresFV VARCHAR(250), "+
					"rodzaj_klienta INTEGER, "+
					"potw_drukuj_ceny INTEGER, "+
					"stan_klatki VARCHAR(255), "+
					"autoNrZS INTEGER, "+
					"autoNrFV INTEGER, "+
					"autoNrWZ INTEGER, "+
					"wyjazd VARCHAR(38), "+
					"locZweryfikowana INTEGER, "+
					"uwagiFV VARCHAR(120), "+
					"kolor VARCHAR(38), "+
					"prom_interval INTEGER, "+
					"prom_dsb INTEGER"+
					" ); ver."+ver+" created");
			// The framework runs onCreate inside a transaction. If any statement here throws,
			// everything rolls back and the open fails, so all tables and indexes must succeed
			// together.
			db.execSQL("CREATE TABLE zmng( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"kontrsymbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"kontrguid VARCHAR(38), "+
					"adres VARCHAR(250), "+
					"towary VARCHAR(150), "+
					"kolejnosc FLOAT, "+
					"ilepoz INTEGER, "+
					"latitude VARCHAR(50), "+
					"longitude VARCHAR(50), "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"status INTEGER, "+
					"zaleglosci FLOAT, "+
					"telefon VARCHAR(150), "+
					"nrDok VARCHAR(38), "+
					"rodzajDok INTEGER, "+
					"nip VARCHAR(38), "+
					"terminPlatnosci VARCHAR(38), "+
					"sposobPlatnosci INTEGER, "+
					"odbiorcy VARCHAR(100), "+
					"zmngguid VARCHAR(38), "+  
					"droidtime VARCHAR(38), "+
					"adresFV VARCHAR(250), "+
					"rodzaj_klienta INTEGER, "+
					"potw_drukuj_ceny INTEGER, "+
					"stan_klatki VARCHAR(255), "+
					"autoNrZS INTEGER, "+
					"autoNrFV INTEGER, "+
					"autoNrWZ INTEGER, "+
					"wyjazd VARCHAR(38), "+
					"locZweryfikowana INTEGER, "+
					"uwagiFV VARCHAR(120), "+				
					"kolor VARCHAR(38), "+
					"prom_interval INTEGER, "+
					"prom_dsb INTEGER )"+
					";");
			Log.d("GasDroid","klucz"+ "CREATE TABLE zmng( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"kontrsymbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"kontrguid VARCHAR(38), "+
					"adres VARCHAR(250), "+
					"towary VARCHAR(150), "+
					"kolejnosc FLOAT, "+
					"ilepoz INTEGER, "+
					"latitude VARCHAR(50), "+
					"longitude VARCHAR(50), "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"status INTEGER, "+
					"zaleglosci FLOAT, "+
					"telefon VARCHAR(150), "+
					"nrDok VARCHAR(38), "+
					"rodzajDok INTEGER, "+
					"nip VARCHAR(38), "+
					"terminPlatnosci VARCHAR(38), "+
					"sposobPlatnosci INTEGER, "+
					"odbiorcy VARCHAR(100), "+
					"zmngguid VARCHAR(38), "+  
					"droidtime VARCHAR(38), "+
					"adresFV VARCHAR(250), "+
					"rodzaj_klienta INTEGER, "+
					"potw_drukuj_ceny INTEGER, "+
					"stan_klatki VARCHAR(255), "+
					"autoNrZS INTEGER, "+
					"autoNrFV INTEGER, "+
					"autoNrWZ INTEGER, "+
					"wyjazd VARCHAR(38), "+
					"locZweryfikowana INTEGER, "+
					"uwagiFV VARCHAR(120), "+
					"kolor VARCHAR(38), "+
					"prom_interval INTEGER, "+
					"prom_dsb INTEGER"+
					" ); ver."+ver+" created");
			// Must run after the CREATE TABLE. It rejects a second zmng row with the same zmngguid
			// and wyjazd, so inserting ('g1','w1') twice fails with a constraint error. SQLite
			// treats NULLs as distinct, so rows with a NULL wyjazd never collide.
			db.execSQL("CREATE UNIQUE INDEX zmng_idx"+ " ON zmng"+
						" (zmngguid, wyjazd)"+" ");
			Log.d("GasDroid","Zalozylem klucze ");
			
			Log.d("GasDroid","Table CREATE TABLE zmpo( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"towrguid VARCHAR(38), "+
					"towar VARCHAR(150), "+
					"zmngguid VARCHAR(38), "+
					"ilosc FLOAT, "+
					"zrealizowano FLOAT, "+
					"cean FLOAT, "+
					"wartosc FLOAT, "+
					"vat FLOAT, "+
					"obcebutle INTEGER, "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"rodzajDokSprzed INTEGER, "+
					"statusZam INTEGER, "+
					"zmpoguid VARCHAR(38), "+
					"powod_niezrealizowania INTEGER, "+
					"droidtime VARCHAR(38), "+
					"cena_minimalna FLOAT, "+	
					"wyjazd VARCHAR(38), "+
					"cenaRecznie INTEGER, "+
					"butleObcePlatne INTEGER, "+
					"butlePromocyja INTEGER"+
					" ); ver."+ver+" created");
			db.execSQL("CREATE TABLE zmpo( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"towrguid VARCHAR(38), "+
					"towar VARCHAR(150), "+
					"zmngguid VARCHAR(38), "+
					"ilosc FLOAT, "+
					"zrealizowano FLOAT, "+
					"cean FLOAT, "+
					"wartosc FLOAT, "+
					"vat FLOAT, "+
					"obcebutle INTEGER, "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"rodzajDokSprzed INTEGER, "+
					"statusZam INTEGER, "+
					"zmpoguid VARCHAR(38), "+
					"powod_niezrealizowania INTEGER, "+
					"droidtime VARCHAR(38), "+
					"cena_minimalna FLOAT, "+
					"wyjazd VARCHAR(38), "+
					"cenaRecznie INTEGER, "+
					"butleObcePlatne INTEGER, "+
					"butlePromocyja INTEGER )"+
					";");
			Log.d("GasDroid","klucz"+ "CREATE TABLE zmpo( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"towrguid VARCHAR(38), "+
					"towar VARCHAR(150), "+
					"zmngguid VARCHAR(38), "+
					"ilosc FLOAT, "+
					"zrealizowano FLOAT, "+
					"cean FLOAT, "+
					"wartosc FLOAT, "+
					"vat FLOAT, "+
					"obcebutle INTEGER, "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"rodzajDokSprzed INTEGER, "+					
					"statusZam INTEGER, "+
					"zmpoguid VARCHAR(38), "+
					"powod_niezrealizowania INTEGER, "+
					"droidtime VARCHAR(38), "+
					"cena_minimalna FLOAT, "+
					"wyjazd VARCHAR(38), "+
					"cenaRecznie INTEGER, "+
					"butleObcePlatne INTEGER, "+
					"butlePromocyja INTEGER"+
					" ); ver."+ver+" created");
			// Uses the same rule for zmpo, keyed on zmpoguid rather than zmngguid, so many zmpo
			// rows may share one zmngguid.
			db.execSQL("CREATE UNIQUE INDEX zmpo_idx"+ " ON zmpo"+
						" (zmpoguid, wyjazd)"+" ");
			Log.d("GasDroid","Zalozylem klucze ");
			
			Log.d("GasDroid","Table CREATE TABLE zaleglosci( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"nrdokfin VARCHAR(150), "+
					"datawystaw VARCHAR(38), "+
					"zmngguid VARCHAR(38), "+
					"dataplatnosci VARCHAR(38), "+
					"dozaplaty FLOAT, "+
					"rozliczono FLOAT, "+
					"alocaltime VARCHAR(38), "+
					"idnOpNg INTEGER, "+
					"status INTEGER, "+
					"checked INTEGER, "+
					"kontrguid VARCHAR(38), "+
					"droidtime VARCHAR(38), "+
					"wyjazd VARCHAR(38)"+
					" ); ver."+ver+" created");
			db.execSQL("CREATE TABLE zaleglosci( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"nrdokfin VARCHAR(150), "+
					"datawystaw VARCHAR(38), "+
					"zmngguid VARCHAR(38), "+
					"dataplatnosci VARCHAR(38), "+
					"dozaplaty FLOAT, "+
					"rozliczono FLOAT, "+
					"alocaltime VARCHAR(38), "+
					"idnOpNg INTEGER, "+
					"status INTEGER, "+
					"checked INTEGER, "+
					"kontrguid VARCHAR(38), "+
					"droidtime VARCHAR(38), "+
					"wyjazd VARCHAR(38)"+
					" )"+
					";");
			Log.d("GasDroid","klucz"+ "CREATE TABLE zaleglosci( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"nrdokfin VARCHAR(150), "+
					"datawystaw VARCHAR(38), "+
					"zmngguid VARCHAR(38), "+
					"dataplatnosci VARCHAR(38), "+
					"dozaplaty FLOAT, "+
					"rozliczono FLOAT, "+
					"alocaltime VARCHAR(38), "+
					"idnOpNg INTEGER, "+
					"status INTEGER, "+
					"checked INTEGER, "+
					"kontrguid VARCHAR(38), "+
					"droidtime VARCHAR(38), "+
					"wyjazd VARCHAR(38)"+
					" ); ver."+ver+" created");
			// Uses a three-column key. One zmngguid and wyjazd pair may carry several rows as long
			// as each idnOpNg differs, so (g1,w1,1) and (g1,w1,2) both insert.
			db.execSQL("CREATE UNIQUE INDEX zaleglosci_idx"+ " ON zaleglosci"+
						" (zmngguid, wyjazd,idnOpNg)"+" ");
			///////magazyn
			Log.d("GasDroid","Table CREATE TABLE magazyn( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"symbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"ilosc INTEGER, "+
					"wyroznik VARCHAR(150), "+
					"guid VARCHAR(38), "+
					"cena FLOAT, "+
					"cena_minimalna FLOAT, "+
					"wyjazd VARCHAR(38), "+
					"promocja INTEGER, "+
					"vat FLOAT"+
					" ); ver."+ver+" created");
			db.execSQL("CREATE TABLE magazyn( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"symbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"ilosc INTEGER, "+
					"wyroznik VARCHAR(150), "+
					"guid VARCHAR(38), "+
					"cena FLOAT, "+
					"cena_minimalna FLOAT, "+	
					"wyjazd VARCHAR(38), "+
					"promocja INTEGER, "+
					"vat FLOAT )"+
					";");
			Log.d("GasDroid","klucz"+ "CREATE TABLE magazyn( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"symbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"ilosc INTEGER, "+
					"wyroznik VARCHAR(150), "+
					"guid VARCHAR(38), "+
					"cena FLOAT, "+
					"cena_minimalna FLOAT, "+ 
					"wyjazd VARCHAR(38), "+
					"promocja INTEGER, "+
					"vat FLOAT"+
					" ); ver."+ver+" created");
			// Keyed on guid plus wyjazd, so the same magazyn guid may appear once for each wyjazd
			// value.
			db.execSQL("CREATE UNIQUE INDEX magazyn_idx"+ " ON magazyn"+
						" (guid, wyjazd)"+" ");
			Log.d("GasDroid","Zalozylem klucze ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Equal versions mean nothing changed, so the tables and their data stay.
			if(oldVersion==newVersion)
				return;
			// Target versions above 26 return before any drop, which keeps existing tables and
			// data as they are. For example, an upgrade from 25 to 27 changes no table.
			if(newVersion > 26)
				return;
			// Dropping a table also drops its unique index, so the index names are free when
			// onCreate creates them again. IF EXISTS lets this pass when a table was never
			// created.
			db.execSQL("DROP TABLE IF EXISTS zmng");
			Log.d("GasDroid","Database updating...");
			Log.d("GasDroid","Table CREATE TABLE zmng( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"kontrsymbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"kontrguid VARCHAR(38), "+
					"adres VARCHAR(250), "+
					"towary VARCHAR(150), "+
					"kolejnosc FLOAT, "+
					"ilepoz INTEGER, "+
					"latitude VARCHAR(50), "+
					"longitude VARCHAR(50), "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"status INTEGER, "+
					"zaleglosci FLOAT, "+
					"telefon VARCHAR(150), "+
					"nrDok VARCHAR(38), "+
					"rodzajDok INTEGER, "+
					"nip VARCHAR(38), "+
					"terminPlatnosci VARCHAR(38), "+
					"sposobPlatnosci INTEGER, "+
					"odbiorcy VARCHAR(100), "+
					"zmngguid VARCHAR(38), "+
					"droidtime VARCHAR(38), "+
					"adresFV VARCHAR(250), "+
					"rodzaj_klienta INTEGER, "+
					"potw_drukuj_ceny INTEGER, "+
					"stan_klatki VARCHAR(255), "+
					"autoNrZS INTEGER, "+
					"autoNrFV INTEGER, "+
					"autoNrWZ INTEGER, "+
					"wyjazd VARCHAR(38), "+
					"locZweryfikowana INTEGER, "+
					"uwagiFV VARCHAR(120), "+											
					"kolor VARCHAR(38), "+
					"prom_interval INTEGER, "+ 
					"prom_dsb INTEGER"+ 
					" ); updated from ver."+oldVersion+" to ver."+newVersion);
			Log.d("GasDroid","All data is lost.");
			
			db.execSQL("DROP TABLE IF EXISTS zmpo");
			Log.d("GasDroid","Database updating...");
			Log.d("GasDroid","Table CREATE TABLE zmpo( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"towrguid VARCHAR(38), "+
					"towar VARCHAR(150), "+
					"zmngguid VARCHAR(38), "+
					"ilosc FLOAT, "+
					"zrealizowano FLOAT, "+
					"cean FLOAT, "+
					"wartosc FLOAT, "+
					"vat FLOAT, "+
					"obcebutle INTEGER, "+
					"alocaltime VARCHAR(38), "+
					"uwagi VARCHAR(255), "+
					"rodzajDokSprzed INTEGER, "+
					"statusZam INTEGER, "+
					"zmpoguid VARCHAR(38), "+
					"powod_niezrealizowania INTEGER, "+
					"droidtime VARCHAR(38), "+
					"cena_minimalna FLOAT, "+
					"wyjazd VARCHAR(38), "+
					"cenaRecznie INTEGER, "+
					"butleObcePlatne INTEGER, "+
					"butlePromocyja INTEGER"+
					" ); updated from ver."+oldVersion+" to ver."+newVersion);
			Log.d("GasDroid","All data is lost.");
			
			db.execSQL("DROP TABLE IF EXISTS zaleglosci");
			Log.d("GasDroid","Database updating...");
			Log.d("GasDroid","Table CREATE TABLE zaleglosci( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"nrdokfin VARCHAR(150), "+
					"datawystaw VARCHAR(38), "+
					"zmngguid VARCHAR(38), "+
					"dataplatnosci VARCHAR(38), "+
					"dozaplaty FLOAT, "+
					"rozliczono FLOAT, "+
					"alocaltime VARCHAR(38), "+
					"idnOpNg INTEGER, "+
					"status INTEGER, "+
					"checked INTEGER, "+
					"kontrguid VARCHAR(38), "+
					"droidtime VARCHAR(38), "+
					"wyjazd VARCHAR(38)"+
					" ); updated from ver."+oldVersion+" to ver."+newVersion);
			Log.d("GasDroid","All data is lost.");
			
			db.execSQL("DROP TABLE IF EXISTS magazyn");
			Log.d("GasDroid","Database updating...");
			Log.d("GasDroid","Table CREATE TABLE magazyn( _id"+
					" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"symbol VARCHAR(150), "+
					"nazwa VARCHAR(150), "+
					"ilosc INTEGER, "+
					"wyroznik VARCHAR(150), "+
					"guid VARCHAR(38), "+
					"cena FLOAT, "+
					"cena_minimalna FLOAT, "+
					"wyjazd VARCHAR(38), "+
					"promocja INTEGER, "+
					"vat FLOAT"+
					" ); updated from ver."+oldVersion+" to ver."+newVersion);
			Log.d("GasDroid","All data is lost.");
			
			// Recreates all four tables empty, going through the same version guard that a fresh
			// database goes through.
			onCreate(db);
		}
	}
	
	/**
	 * Returns this so calls can chain, as in new DBSqLiteGasDroidAdapter(ctx).open().db. Calling
	 * open() again while db is set only returns this.
	 */
	public DBSqLiteGasDroidAdapter open() {
		 
		if(dbHelper == null)
			dbHelper = new DatabaseHelper(this.context, "gasdroid", null, DATABASE_VERSION);
		
		try {		
			// A non-null db is reused without checking whether it is still open.
			if(db == null)
				db = dbHelper.getWritableDatabase();
		} catch(SQLException ex) {
			// Reached only when the writable open throws. The fallback handle may be read-only,
			// and an exception from this call is not caught here.
			db = dbHelper.getReadableDatabase();
			Log.e("GasDroid","ReadableDatabase!!! " );
		}

		return this;
	}
	
	/**
	 * Synchronized, unlike open(). Closing the helper closes the shared db. db is set to null even
	 * if it was already closed, so the next open() fetches a fresh handle.
	 */
	public synchronized void close() {
		if(db != null) {
			if(db.isOpen())dbHelper.close();
			db = null;
		}
	}

}
