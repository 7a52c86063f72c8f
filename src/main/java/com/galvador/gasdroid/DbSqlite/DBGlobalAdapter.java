/*
 * Stores and edits rows in four SQLite tables through the inherited db handle: zmng, zmpo,
 * zaleglosci and magazyn. zmpo and zaleglosci rows point to a zmng row through its zmngguid, and
 * many reads and bulk deletes are filtered by the wyjazd column. Model objects are copied column
 * by column into ContentValues, and updates report success as a count or a flag of changed rows.
 * Every method first synchronizes on the static Lock string, so only one of these calls runs at a
 * time across all instances, and each write then calls waitForUnLock, which sleeps while SQLite
 * reports the database locked. Status columns move through numeric stages: updateStatusAfterExport
 * turns stages 3 and 4 into 30 and 40 for one wyjazd, and document numbers live in three zmng
 * counter columns chosen by the code 0, 1 or 10.
 */
package com.galvador.gasdroid.DbSqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.galvador.gasdroid.Magazyn.Magazyn;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.Utils.BitsAndBytes;
import com.galvador.gasdroid.Utils.DateTimeUtils;
import com.galvador.gasdroid.Utils.RndMath;
import com.galvador.gasdroid.Zaleglosci.Zaleglosci;
import com.galvador.gasdroid.Zmng.ZmNg;
import com.galvador.gasdroid.Zmpo.ZmPo;

import java.util.Map;

/**
 * Adds table-specific inserts, updates, queries and deletes on top of DBSqLiteGasDroidAdapter,
 * whose db field every method here uses. The returned Cursors are created while the lock is held
 * but are read after it is released, so the caller owns them and must close them.
 */
public class DBGlobalAdapter extends DBSqLiteGasDroidAdapter
{
    /**
     * Static map shared by every instance. It has no initializer, so it holds null until something
     * assigns it.
     */
    public static Map<Integer, String> powodyNiezrealList;
    /**
     * Monitor for every synchronized block in this class. As a static field holding a string
     * literal, it is one object for all instances. Java interns literals, so any other code that
     * locks on the same "dblock" literal contends for this monitor too.
     */
    public static String Lock = "dblock";
    public DBGlobalAdapter(Context context) {
        super(context);

    }
//TABELA ZMG NG ZMIANA NA NAGLOWEK

    public long insertZmng(ZmNg zmNg) //Insert zmng
    {long result = -1;
        // Copies every field of the ZmNg into a new zmng row. A constraint conflict is ignored
        // rather than raised. Any non-negative row id from the insert is reported as 1, while -1
        // is returned unchanged; an SQLException is only logged and also leaves -1.
        synchronized (DBGlobalAdapter.Lock)
        {ContentValues newZmNgValues = new ContentValues();
        newZmNgValues.put("kontrsymbol", zmNg.getKontrsymbol());
        newZmNgValues.put("nazwa", zmNg.getNazwa());
        newZmNgValues.put("kontrguid", zmNg.getKontrguid());
        newZmNgValues.put("zmngguid", zmNg.getZmngguid());
        newZmNgValues.put("adres", zmNg.getAdres());
        newZmNgValues.put("adresFV", zmNg.getAdresFV());
        newZmNgValues.put("towary", zmNg.getTowary());
        newZmNgValues.put("kolejnosc", zmNg.getKolejnosc());
        newZmNgValues.put("ilepoz",zmNg.getIlepoz());
        newZmNgValues.put("latitude",zmNg.getLatitude());
        newZmNgValues.put("longitude",zmNg.getLongitude());
        newZmNgValues.put("uwagi",zmNg.getUwagi());
        newZmNgValues.put("status",zmNg.getStatus());
        newZmNgValues.put("alocaltime",zmNg.getAlocaltime());
        newZmNgValues.put("zaleglosci",zmNg.getZaleglosci());
        newZmNgValues.put("telefon",zmNg.getTelefon());
        newZmNgValues.put("nrDok",zmNg.getNrDok());
        newZmNgValues.put("rodzajDok",zmNg.getRodzajDok());
        newZmNgValues.put("nip",zmNg.getNip());
        newZmNgValues.put("terminPlatnosci",zmNg.getTerminPlatnosci());
        newZmNgValues.put("sposobPlatnosci",zmNg.getSposobPlatnosci()); //sposop zaplaty gots czy przelew
        newZmNgValues.put("odbiorcy",zmNg.getOdbiorcy());
        newZmNgValues.put("droidtime",zmNg.getDroidtime());
        newZmNgValues.put("rodzaj_klienta",zmNg.getRodzaj_klienta());
        newZmNgValues.put("potw_drukuj_ceny",zmNg.getPotw_drukuj_ceny());
        newZmNgValues.put("stan_klatki",zmNg.getStan_klatki());
        newZmNgValues.put("wyjazd",zmNg.getWyjazd());
        newZmNgValues.put("uwagiFV",zmNg.getUwagiFV());
        newZmNgValues.put("kolor",zmNg.getKolor());
        newZmNgValues.put("prom_interval",zmNg.getProm_interval());
        newZmNgValues.put("prom_dsb",zmNg.getProm_dsb());

        // The wait runs after the values are built and while Lock is already held, so other
        // callers of this class block on the monitor until it finishes.
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.insertWithOnConflict("zmng", null, newZmNgValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e)
        {
            Log.e("GasDroid", "insertZmng: " + e.getMessage());
        }
        // Collapses the row id. For example, a new row with id 42 yields 1, and -1 stays -1.
        // Unlike insertGEOZmNg, failure is not mapped to 0.
        if(result > -1)
        {
            result =1;
        }
        return result;
        }
    }

    /**
     * Inserts a zmng row from the ZmNg, but towary and uwagi are fixed to "BRAK", ilepoz is fixed
     * to 1 and droidtime is set to today's date. All other columns are copied as they are.
     */
    public long insertGEOZmNg(ZmNg zmNg) //Insert significant GEO zmng event raport
    {long result = -1;
        synchronized (DBGlobalAdapter.Lock)
        {ContentValues newZmNgValues = new ContentValues();
        newZmNgValues.put("kontrsymbol", zmNg.getKontrsymbol());
        newZmNgValues.put("nazwa", zmNg.getNazwa());
        newZmNgValues.put("kontrguid", zmNg.getKontrguid());
        newZmNgValues.put("zmngguid", zmNg.getZmngguid());
        newZmNgValues.put("adres", zmNg.getAdres());
        newZmNgValues.put("adresFV", zmNg.getAdresFV());
        newZmNgValues.put("towary", "BRAK");
        newZmNgValues.put("kolejnosc", zmNg.getKolejnosc());
        newZmNgValues.put("ilepoz",1);
        newZmNgValues.put("latitude",zmNg.getLatitude());
        newZmNgValues.put("longitude",zmNg.getLongitude());
        newZmNgValues.put("uwagi","BRAK");
        newZmNgValues.put("status",zmNg.getStatus());
        newZmNgValues.put("alocaltime",zmNg.getAlocaltime());
        newZmNgValues.put("zaleglosci",zmNg.getZaleglosci());
        newZmNgValues.put("telefon",zmNg.getTelefon());
        newZmNgValues.put("nrDok",zmNg.getNrDok());
        newZmNgValues.put("rodzajDok",zmNg.getRodzajDok());
        newZmNgValues.put("nip",zmNg.getNip());
        newZmNgValues.put("terminPlatnosci",zmNg.getTerminPlatnosci());
        newZmNgValues.put("sposobPlatnosci",zmNg.getSposobPlatnosci()); //sposop zaplaty gots czy przelew
        newZmNgValues.put("odbiorcy",zmNg.getOdbiorcy());
        // Android DateFormat with the pattern yyyy-MM-dd gives the current date from the device
        // clock, with no time part.
        newZmNgValues.put("droidtime", DateFormat.format("yyyy-MM-dd", new java.util.Date()).toString() );
        newZmNgValues.put("rodzaj_klienta",zmNg.getRodzaj_klienta());
        newZmNgValues.put("potw_drukuj_ceny",zmNg.getPotw_drukuj_ceny());
        newZmNgValues.put("stan_klatki",zmNg.getStan_klatki());
        newZmNgValues.put("wyjazd",zmNg.getWyjazd());
        newZmNgValues.put("uwagiFV",zmNg.getUwagiFV());
        newZmNgValues.put("kolor",zmNg.getKolor());
        newZmNgValues.put("prom_interval",zmNg.getProm_interval());
        newZmNgValues.put("prom_dsb",zmNg.getProm_dsb());


        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {result = db.insertWithOnConflict("zmng", null, newZmNgValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e)
        {
            Log.e("GasDroid", "insertGEOZmNg: " + e.getMessage());

        }
        // Returns 1 for any inserted row id and 0 otherwise, so callers of this method see 0/1
        // while insertZmng gives 1/-1.
        if(result > -1)
        {
            result =1;
        }else {result = 0;}
        return result;
        }
    }

    /**
     * Finds the row by its numeric _id, which is concatenated into the WHERE text, and overwrites
     * only kontrsymbol, nazwa, adres, kontrguid and droidtime; every other column keeps its value.
     * Returns true when at least one row changed. An SQLException is logged and gives false.
     */
    public boolean updateZmng(ZmNg zmNg) //update zmng exisox data
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
        String where = "_id=" + zmNg.get_id();    // Parameters that will be sent to the WHERE part of the SQLlite statement

        ContentValues updateZmNgValues = new ContentValues();       // Contain the columns and values to be set
        updateZmNgValues.put("kontrsymbol",zmNg.getKontrsymbol()); //update kontrsymbol go z orgianlu do x symbol
        updateZmNgValues.put("nazwa",zmNg.getNazwa()); //nazwa ngg
        updateZmNgValues.put("adres",zmNg.getAdres()); //nowy adres
        updateZmNgValues.put("kontrguid",zmNg.getKontrguid());
        updateZmNgValues.put("droidtime",zmNg.getDroidtime());

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {result = db.update("zmng", updateZmNgValues, where, null) > 0; // update and return bool
        } catch (SQLException e)
        {
            Log.e("GasDroid", "updateZmng: " + e.getMessage());
        }
        return result;
        }
    }

    /**
     * Returns the highest counter stored in zmng for one wyjazd, choosing the column by rodzajDok:
     * 0 reads autoNrZS, 1 reads autoNrFV and 10 reads autoNrWZ. Any other code, or any exception,
     * yields -1.
     */
    public int getLastNrDok(int rodzajDok, String wyjazd) //zwraca ostatni numery dla nagłówków zmng
    {
        synchronized (DBGlobalAdapter.Lock)
        {
        Cursor c = null;
        int result = -1;

        try
        {
            c = db.rawQuery( " SELECT MAX(autoNrZS) as nrZS, MAX(autoNrFV) as nrFV, MAX(autoNrWZ) as nrWZ  FROM zmng "+
                    "  WHERE wyjazd = ? ", new String[] {wyjazd});

            // A MAX query without GROUP BY always returns exactly one row, even when no zmng row
            // matches wyjazd, so moveToFirst succeeds. In that case the maxima are NULL.
            c.moveToFirst();

            switch (rodzajDok)
            {
                case 0:
                    result = c.getInt(0);
                    break;

                case 1:
                    result = c.getInt(1);
                    break;

                case 10:
                    result = c.getInt(2);
                    break;
            }
        }
        catch(Exception e)
        {
            Log.e("GasDroid", "Błąd pobrania ostaniego numeru getLastNrDok: " + e.getMessage());
        }
        finally
        {
            // Closing the cursor in finally releases it on both the normal and the error path.
            if(c != null) {
                c.close();
            }
        }
        return result;
        }
    }

    /**
     * Reads the three counters of the single header with this zmngguid and returns the one picked
     * by rodzajDok, using the same 0/1/10 mapping as getLastNrDok. Other codes or failures give
     * -1.
     */
    public int getMyNrDok(int rodzajDok, String  guidZmNg) //zwraca numery dla nagłówka zmng
    {
        synchronized (DBGlobalAdapter.Lock)
        {
        Cursor c = null;
        int result = -1;

        try
        {
            c = db.rawQuery( " SELECT (autoNrZS) as nrZS, (autoNrFV) as nrFV, (autoNrWZ) as nrWZ  FROM zmng "+
                    "  WHERE zmngguid = ? ", new String[] {guidZmNg});

            // There is no aggregate here, so an unknown guid gives an empty cursor. moveToFirst
            // then returns false and getInt throws, and the catch below turns that into a log line
            // and -1.
            c.moveToFirst();

            switch (rodzajDok)
            {
                case 0:
                    result = c.getInt(0);
                    break;

                case 1:
                    result = c.getInt(1);
                    break;

                case 10:
                    result = c.getInt(2);
                    break;
            }
        }
        catch(Exception e)
        {
            Log.e("GasDroid", "Błąd pobrania numeru getMyNrDok: "+"dla dokuentu: " + guidZmNg+" - "  + e.getMessage());
        }
        finally
        {
            if(c != null) {
                c.close();
            }
        }
        return result;
        }
    }

    /**
     * Stores defNrDok in the counter column picked by rodzajDok on the header with this zmngguid.
     * It uses the same 0/1/10 mapping as the two readers above, so a value written under code 1 is
     * what getMyNrDok later returns for code 1. Callers pass only 0, 1 or 10, since only those
     * codes put a column.
     */
    public boolean setNumeracjeZmng(String guidZmNg, int rodzajDok, int defNrDok, String wyjazd)
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
            String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
        int nrDok = defNrDok;

        ContentValues updateZmNgValues = new ContentValues();       // Contain the columns and values to be set

        switch (rodzajDok)
        {
            case 0:
                updateZmNgValues.put("autoNrZS", nrDok);
                break;

            case 1:
                updateZmNgValues.put("autoNrFV", nrDok);
                break;

            case 10:
                updateZmNgValues.put("autoNrWZ", nrDok);
            break;
        }

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            // True only when a header with that guid exists. An SQLException is logged and leaves
            // false.
            result = db.update("zmng", updateZmNgValues, where, new String[]{guidZmNg}) > 0; // update and return bool

        } catch (SQLException e)
        {
            Log.e("GasDroid", "setNumeracjeZmng: " + e.getMessage());

        }
        return result;
        }
    }

    /**
     * Sets status on the header whose guid is passed as zmNg and stamps droidtime with the current
     * time. Its zmpo lines are not touched; updateZmPoStatus sets those separately.
     */
    public boolean updateZmNgZrealizowane(String zmNg, Integer status) //ustawia status calego zamówienia
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
        String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZmNgValues = new ContentValues();       // Contain the columns and values to be set
        updateZmNgValues.put("status",status);
        updateZmNgValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.update("zmng", updateZmNgValues, where, new String[]{zmNg}) > 0; // update and return bool

        } catch (SQLException e)
        {
            Log.e("GasDroid", "updateZmNgZrealizowane: " + e.getMessage());

        }
        return result;
        }
    }
    /**
     * Writes the opis text into the header's towary column, replacing its previous towary text.
     * Returns true when a header with this guid exists.
     */
    public boolean updateZmNgAnulowanyBrakWydruku(String zmNg, String opis)
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
        String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZmNgValues = new ContentValues();       // Contain the columns and values to be set
        updateZmNgValues.put("towary", opis);
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.update("zmng", updateZmNgValues, where, new String[]{zmNg}) > 0; // update and return bool

        } catch (SQLException e)
        {
            Log.e("GasDroid", "updateZmNgAnulowanyBrakWydruku: " + e.getMessage());

        }
        return result;
        }
    }

    /**
     * Saves the new coordinates, as the strings passed in, on the header with this guid and stamps
     * droidtime. Returns true when the header exists; an SQLException is logged and gives false.
     */
    public boolean updateZmNgLokalizacjaGPS(String ZmNgGUID, String Longitude, String Latitude){
        boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
            String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
            ContentValues updateZmNgValues = new ContentValues();       // Contain the columns and values to be set
            updateZmNgValues.put("longitude", Longitude);
            updateZmNgValues.put("latitude", Latitude);
            updateZmNgValues.put("droidtime",DateTimeUtils.GetDateTimeNow24());
            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            try
            {
                result = db.update("zmng", updateZmNgValues, where, new String[]{ZmNgGUID}) > 0; // update and return bool

            } catch (SQLException e)
            {
                Log.e("GasDroid", "updateZmNgLokalizacjaGPS: " + e.getMessage());

            }
            return result;
        }
    }

    /**
     * Lists open headers (status 0) of one wyjazd, one row per kontrguid, ordered by kolejnosc.
     * Only the listed columns are returned, so callers read them by these names or positions.
     */
    public Cursor getZmNgAll(String wyjazd) //Get all Zmng
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            // When a kontrguid has several open headers, GROUP BY collapses them and SQLite fills
            // the bare columns from one row of that group. Only one zmngguid per kontrguid comes
            // back.
            return db.rawQuery(					// Query our table and return the elements
                    " SELECT k._id, k.zmngguid, k.kontrsymbol, k.nazwa, k.kontrguid, k.adres, k.towary, k.kolejnosc, k.ilepoz, k.latitude, k.longitude, k.alocaltime, k.uwagi, k.status, k.telefon, k.kolor, k.prom_interval, k.prom_dsb  "+
                            "FROM zmng k "+
                            " WHERE "+
                            "  k.status = 0 "+
                            " AND k.wyjazd = ? "+
                            " GROUP BY "+
                            " k.kontrguid "+
                            " ORDER BY k.kolejnosc "


                    , new String[]{wyjazd});
        }
    }

    public int updateZmNgSync(ZmNg zmNg) //update zmng jeśli jeszcze nie jest zakończone
    {synchronized (DBGlobalAdapter.Lock)
    {
        // The status condition makes headers past status 0 keep their stored values. The method
        // returns the number of rows changed, which is 0 when the guid is missing or the header
        // has moved on. status and wyjazd are never written here, and SQLExceptions are not
        // caught, so they reach the caller.
        String where = "zmngguid = ? " + "AND status = \"0\"" ;    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZmNgValues = new ContentValues();       // Contain the columns and values to be set

        updateZmNgValues.put("kontrsymbol",zmNg.getKontrsymbol());
        updateZmNgValues.put("nazwa",zmNg.getNazwa());
        updateZmNgValues.put("adres", zmNg.getAdres());
        updateZmNgValues.put("kontrguid",zmNg.getKontrguid());
        updateZmNgValues.put("droidtime",zmNg.getDroidtime());
        updateZmNgValues.put("adresFV", zmNg.getAdresFV());
        updateZmNgValues.put("towary", zmNg.getTowary());
        updateZmNgValues.put("kolejnosc", zmNg.getKolejnosc());
        updateZmNgValues.put("ilepoz",zmNg.getIlepoz());
        updateZmNgValues.put("latitude",zmNg.getLatitude());
        updateZmNgValues.put("longitude",zmNg.getLongitude());
        updateZmNgValues.put("uwagi",zmNg.getUwagi());
        updateZmNgValues.put("alocaltime",zmNg.getAlocaltime());
        updateZmNgValues.put("zaleglosci",zmNg.getZaleglosci());
        updateZmNgValues.put("telefon",zmNg.getTelefon());
        updateZmNgValues.put("nrDok",zmNg.getNrDok());
        updateZmNgValues.put("rodzajDok",zmNg.getRodzajDok());
        updateZmNgValues.put("nip",zmNg.getNip());
        updateZmNgValues.put("terminPlatnosci",zmNg.getTerminPlatnosci());
        updateZmNgValues.put("sposobPlatnosci",zmNg.getSposobPlatnosci()); //sposop zaplaty gots czy przelew
        updateZmNgValues.put("odbiorcy",zmNg.getOdbiorcy());
        updateZmNgValues.put("rodzaj_klienta",zmNg.getRodzaj_klienta());
        updateZmNgValues.put("potw_drukuj_ceny",zmNg.getPotw_drukuj_ceny());
        updateZmNgValues.put("stan_klatki",zmNg.getStan_klatki());
        updateZmNgValues.put("uwagiFV",zmNg.getUwagiFV());
        updateZmNgValues.put("kolor",zmNg.getKolor());
        updateZmNgValues.put("prom_interval",zmNg.getProm_interval());
        updateZmNgValues.put("prom_dsb",zmNg.getProm_dsb());

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje

        return  db.update("zmng", updateZmNgValues, where, new String[]{zmNg.getZmngguid()});

    }
    }

//TABELA ZMG PO ZAMOWIENIEPOZYCJE

    public int updateZmPoSync(ZmPo zmPo) //update zmpo jeśli jeszcze nie jest zakończone
    {synchronized (DBGlobalAdapter.Lock)
    {
        // Changes a line only when both its zmpoguid and its header guid match and its statusZam
        // is still 0. Returns the count of changed rows, which is 0 when the line is missing or
        // already past status 0. The price goes into the column named cean, the same one the
        // inserts use. droidtime is set to the current time rather than taken from the ZmPo.
        String where = "zmpoguid = ? AND zmngguid = ? " + "AND statusZam = \"0\"" ;    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZmPoValues = new ContentValues();       // Contain the columns and values to be set
        updateZmPoValues.put("rodzajDokSprzed", zmPo.getRodzajDokSprzed());
        updateZmPoValues.put("cean",zmPo.getCena());
        updateZmPoValues.put("zrealizowano", zmPo.getZrealizowano());
        updateZmPoValues.put("wartosc",zmPo.getWartosc());
        updateZmPoValues.put("obcebutle",zmPo.getObcebutle());
        updateZmPoValues.put("alocaltime",zmPo.getAlocaltime());
        updateZmPoValues.put("droidtime",DateTimeUtils.GetDateTimeNow24());
        updateZmPoValues.put("towrguid", zmPo.getTowrguid());
        updateZmPoValues.put("towar", zmPo.getTowar());
        updateZmPoValues.put("ilosc", zmPo.getIlosc());
        updateZmPoValues.put("vat",zmPo.getVat());
        updateZmPoValues.put("uwagi",zmPo.getUwagi());
        updateZmPoValues.put("powod_niezrealizowania",zmPo.getPowod_niezrealizowania());

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje

        return db.update("zmpo", updateZmPoValues, where, new String[]{zmPo.getZmpoguid(), zmPo.getZmngguid()});
    }
    }

    /**
     * Uses INSERT OR REPLACE. If the values clash with a unique constraint on zmpo, SQLite deletes
     * the clashing row and inserts this one, so any column not put here, such as cena_minimalna,
     * loses the old row's value. Unlike insertZmPo, this also sets butleObcePlatne and
     * butlePromocyja. A row id becomes 1, and -1 stays -1.
     */
    public long replaceZmPo(ZmPo zmPo) //Insert lub update
    {
        synchronized (DBGlobalAdapter.Lock)
        {long result = -1;
        ContentValues newZmPoValues = new ContentValues();
        newZmPoValues.put("towrguid", zmPo.getTowrguid());
        newZmPoValues.put("zmpoguid", zmPo.getZmpoguid());
        newZmPoValues.put("zmngguid",zmPo.getZmngguid());
        newZmPoValues.put("towar", zmPo.getTowar());
        newZmPoValues.put("ilosc", zmPo.getIlosc());
        newZmPoValues.put("zrealizowano", zmPo.getZrealizowano());
        newZmPoValues.put("cean",zmPo.getCena());
        newZmPoValues.put("wartosc",zmPo.getWartosc());
        newZmPoValues.put("vat",zmPo.getVat());
        newZmPoValues.put("obcebutle",zmPo.getObcebutle());
        newZmPoValues.put("alocaltime",zmPo.getAlocaltime());
        newZmPoValues.put("uwagi",zmPo.getUwagi());
        newZmPoValues.put("rodzajDokSprzed",zmPo.getRodzajDokSprzed());
        newZmPoValues.put("statusZam",zmPo.getStatusZam());
        newZmPoValues.put("powod_niezrealizowania",zmPo.getPowod_niezrealizowania());
        newZmPoValues.put("droidtime",zmPo.getDroidtime());
        newZmPoValues.put("wyjazd",zmPo.getWyjazd());
        newZmPoValues.put("butleObcePlatne",zmPo.getButleObcePlatne());
        newZmPoValues.put("butlePromocyja",zmPo.getButlePromocyja());
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.replace("zmpo", null, newZmPoValues);

        } catch (SQLException e)
        {
            Log.e("GasDroid", "insertZmPo: " + e.getMessage());
        }
        if(result > -1)
        {
            result =1;
        }
        return result;
    }
    }


    /**
     * Puts the same columns as replaceZmPo except butleObcePlatne and butlePromocyja. Here a
     * conflicting existing row is kept and the new one dropped. A returned row id becomes 1, and
     * -1 is passed through.
     */
    public long insertZmPo(ZmPo zmPo) //Insert Zam pozycje
    {
        synchronized (DBGlobalAdapter.Lock)
        {
        long result = -1;
        ContentValues newZmPoValues = new ContentValues();
        newZmPoValues.put("towrguid", zmPo.getTowrguid());
        newZmPoValues.put("zmpoguid", zmPo.getZmpoguid());
        newZmPoValues.put("zmngguid",zmPo.getZmngguid());
        newZmPoValues.put("towar", zmPo.getTowar());
        newZmPoValues.put("ilosc", zmPo.getIlosc());
        newZmPoValues.put("zrealizowano", zmPo.getZrealizowano());
        newZmPoValues.put("cean",zmPo.getCena());
        newZmPoValues.put("wartosc",zmPo.getWartosc());
        newZmPoValues.put("vat",zmPo.getVat());
        newZmPoValues.put("obcebutle",zmPo.getObcebutle());
        newZmPoValues.put("alocaltime",zmPo.getAlocaltime());
        newZmPoValues.put("uwagi",zmPo.getUwagi());
        newZmPoValues.put("rodzajDokSprzed",zmPo.getRodzajDokSprzed());
        newZmPoValues.put("statusZam",zmPo.getStatusZam());
        newZmPoValues.put("powod_niezrealizowania",zmPo.getPowod_niezrealizowania());
        newZmPoValues.put("droidtime",zmPo.getDroidtime());
        newZmPoValues.put("wyjazd",zmPo.getWyjazd());
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.insertWithOnConflict("zmpo", null, newZmPoValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (SQLException e)
        {
            Log.e("GasDroid", "insertZmPo: " + e.getMessage());
        }
        if(result > -1)
        {
            result =1;
        }
        return result;
    }
    }

    /**
     * Inserts a line that takes only identity, towar, price, vat, alocaltime, wyjazd and
     * cena_minimalna from the ZmPo. The rest is fixed: ilosc 1, zrealizowano 0, obcebutle 0, empty
     * uwagi, and zero document kind, statusZam and reason. droidtime is the current time. The
     * result maps to 1 or 0, like insertGEOZmNg.
     */
    public long insertGEOZmPo(ZmPo zmPo) //Insert Zam pozycje
    {
        synchronized (DBGlobalAdapter.Lock)
        {
        long result = -1;
        ContentValues newZmPoValues = new ContentValues();
        newZmPoValues.put("towrguid", zmPo.getTowrguid());
        newZmPoValues.put("zmpoguid", zmPo.getZmpoguid());
        newZmPoValues.put("zmngguid",zmPo.getZmngguid());
        newZmPoValues.put("towar", zmPo.getTowar());
        newZmPoValues.put("ilosc",1);
        newZmPoValues.put("zrealizowano", 0);
        newZmPoValues.put("cean",zmPo.getCena());
        // wartosc takes cena directly because ilosc is fixed at 1. For example, cena 12.5 gives
        // wartosc 12.5.
        newZmPoValues.put("wartosc",zmPo.getCena());
        newZmPoValues.put("vat",zmPo.getVat());
        newZmPoValues.put("obcebutle",0);
        newZmPoValues.put("alocaltime",zmPo.getAlocaltime());
        newZmPoValues.put("uwagi","");
        newZmPoValues.put("rodzajDokSprzed",0);
        newZmPoValues.put("statusZam",0);
        newZmPoValues.put("powod_niezrealizowania",0);
        newZmPoValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());
        newZmPoValues.put("wyjazd",zmPo.getWyjazd());
        newZmPoValues.put("cena_minimalna",zmPo.getCena_minimalna());


        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.insertWithOnConflict("zmpo", null, newZmPoValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (SQLException e)
        {
            Log.e("GasDroid", "insertGEOZmPo: " + e.getMessage());
        }
        if(result > -1)
        {
            result =1;
        } else {result = 0;}
        return result;
    }
    }

    /**
     * Updates every line of the header whose zrealizowano is 0: it stores the given reason, zeroes
     * obcebutle and butleObcePlatne, and stamps droidtime. Lines with any other zrealizowano value
     * are left as they are. Returns true when at least one line changed. SQLExceptions propagate
     * to the caller.
     */
    public boolean updateZmPoPowodNiezrealizowania(String GuidZmNg, int powod_niezrealizowania)
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
        String where = "zmngguid=? " +
                "AND zrealizowano = 0 "  ;    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZaladunekValues = new ContentValues();       // Contain the columns and values to be set

        updateZaladunekValues.put("zrealizowano", 0);
        updateZaladunekValues.put("obcebutle", 0);

        updateZaladunekValues.put("butleObcePlatne", 0); //Butle obce zawsze nie płatne dla anulowania
        updateZaladunekValues.put("powod_niezrealizowania", powod_niezrealizowania);
        updateZaladunekValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje

        if ( db.update("zmpo", updateZaladunekValues, where, new String[]{GuidZmNg}) > 0)
        {
            result = true;
        }

        return result;
        }
    }

    /**
     * Does the same update as updateZmPoPowodNiezrealizowania, but for the single line with this
     * _id, passed as a bound string. It still applies only when that line's zrealizowano is 0.
     */
    public boolean updateZmPoPowodNiezrealizowaniaForId(String _id, int powod_niezrealizowania)
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
        String where = "_id=? " +
                "AND zrealizowano = 0 "  ;    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZaladunekValues = new ContentValues();       // Contain the columns and values to be set

        updateZaladunekValues.put("zrealizowano", 0);
        updateZaladunekValues.put("obcebutle", 0);

        updateZaladunekValues.put("butleObcePlatne", 0); //Butle obce zawsze nie płatne dla anulowania
        updateZaladunekValues.put("powod_niezrealizowania", powod_niezrealizowania);
        updateZaladunekValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje

        if ( db.update("zmpo", updateZaladunekValues, where, new String[]{_id}) > 0)
        {
            result = true;
        }

        return result;
        }
    }

    /**
     * Sets statusZam on all lines of one header, whatever their current value. Returns true when
     * the header has at least one line.
     */
    public boolean updateZmPoStatus(String zmNgGUID, int status) //ustawia statusZam dla pozycji zamówienia
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            String where = "zmngguid=?" ;    // Parameters that will be sent to the WHERE part of the SQLlite statement
            ContentValues updateZaladunekValues = new ContentValues();       // Contain the columns and values to be set
            updateZaladunekValues.put("statusZam",status);

            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            int rowsAffected = db.update("zmpo", updateZaladunekValues, where, new String[]{zmNgGUID});

            return rowsAffected > 0;
        }
    }

    /**
     * Saves the realisation and price fields of one line, found by _id, and stamps droidtime with
     * the current time. ilosc, towar and statusZam are not written, and unlike updateZmPoSync
     * there is no statusZam condition. Returns true when the row exists.
     */
    public boolean updateZmPo(ZmPo zmPo)
    {synchronized (DBGlobalAdapter.Lock)
    {
        String where = "_id=" + zmPo.get_id();    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZmPoValues = new ContentValues();       // Contain the columns and values to be set
        updateZmPoValues.put("rodzajDokSprzed", zmPo.getRodzajDokSprzed());
        updateZmPoValues.put("cean",zmPo.getCena());
        updateZmPoValues.put("zrealizowano", zmPo.getZrealizowano());
        updateZmPoValues.put("wartosc",zmPo.getWartosc());
        updateZmPoValues.put("obcebutle",zmPo.getObcebutle());
        updateZmPoValues.put("droidtime",DateTimeUtils.GetDateTimeNow24());
        updateZmPoValues.put("butleObcePlatne",zmPo.getButleObcePlatne());
        updateZmPoValues.put("butlePromocyja",zmPo.getButlePromocyja());
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        return db.update("zmpo", updateZmPoValues, where, null) > 0;
    }
    }

        /**
         * Sets zrealizowano and butlePromocyja on the line with this zmpoguid and recomputes
         * wartosc from them. Returns true when that row exists.
         */
        public boolean updateZleconoPromocjaZmPo(String guid, int zrealizowano, int promocja, float cena)
        {synchronized (DBGlobalAdapter.Lock)
        {
            String where = "zmpoguid=?" ;    // Parameters that will be sent to the WHERE part of the SQLlite statement
            ContentValues updateZmPoValues = new ContentValues();       // Contain the columns and values to be set
            updateZmPoValues.put("zrealizowano", zrealizowano);
            updateZmPoValues.put("butlePromocyja",promocja);
            // wartosc is zrealizowano times cena, passed through RndMath.round with 2. For
            // example, 3 × 12.5 gives 37.5.
            updateZmPoValues.put("wartosc", RndMath.round(Float.valueOf(zrealizowano * cena),2));

            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            return db.update("zmpo", updateZmPoValues, where, new String[]{guid}) > 0;
        }
    }

    ////////
    public Cursor getZaladunekAll(String wyjazd) //Get all transfers
    {
        // Returns every zmpo column for all lines of one wyjazd. The caller must close the cursor.
        synchronized (DBGlobalAdapter.Lock)
        {
        return db.rawQuery(					// Query our table and return the elements
                "SELECT * FROM zmpo WHERE wyjazd = ?", new String[]{wyjazd});
    }
    }

    /**
     * Returns all lines of one wyjazd whose header has this kontrguid in the same wyjazd. wyjazd
     * is bound twice, once per query level, so the arguments follow placeholder order: {wyjazd,
     * kontrahGUID, wyjazd}.
     */
    public Cursor getZaladunekForKey(String kontrahGUID, String wyjazd) //Get all transfers
    {
        synchronized (DBGlobalAdapter.Lock)
        {
        return db.rawQuery(					// Query our table and return the elements
                "SELECT * FROM zmpo WHERE wyjazd = ? AND zmngguid IN (SELECT zmngguid FROM zmng WHERE kontrguid = ? AND wyjazd = ?)" , new String[]{wyjazd, kontrahGUID, wyjazd});
    }}

    /**
     * Inserts one zaleglosci row, copying every field including idnOpNg and wyjazd. A constraint
     * conflict leaves the existing row in place. Returns 1 for a row id and 0 otherwise.
     */
    public long insertZaleglosci(Zaleglosci zaleglosci) //Insert zaleglosci
    {
        synchronized (DBGlobalAdapter.Lock)
        {
        long result = -1;

        ContentValues newZaleglosciValues = new ContentValues();
        newZaleglosciValues.put("zmngguid", zaleglosci.getZmngguid());
        newZaleglosciValues.put("nrdokfin",zaleglosci.getNrdokfin());
        newZaleglosciValues.put("datawystaw",zaleglosci.getDatawystaw());
        newZaleglosciValues.put("kontrguid",zaleglosci.getKontrGUID());
        newZaleglosciValues.put("dataplatnosci",zaleglosci.getDataplatnosci());
        newZaleglosciValues.put("dozaplaty",zaleglosci.getDozaplaty());
        newZaleglosciValues.put("rozliczono",zaleglosci.getRozliczono());
        newZaleglosciValues.put("alocaltime",zaleglosci.getAlocaltime());
        newZaleglosciValues.put("idnOpNg",zaleglosci.getIdnOpNg());
        newZaleglosciValues.put("checked", zaleglosci.getChecked());
        newZaleglosciValues.put("status", zaleglosci.getStatus());
        newZaleglosciValues.put("droidtime",zaleglosci.getDroidtime());//data
        newZaleglosciValues.put("wyjazd",zaleglosci.getWyjazd());


        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.insertWithOnConflict("zaleglosci", null, newZaleglosciValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException e)
        {
            Log.e("GasDroid", "insertZaleglosci: " + e.getMessage());
        }
        if(result > -1)
        {
            result =1;
        }else {result = 0;}
        return result;
    }
    }
//TABELA ZALEGLOSCI

    public boolean setGUIDZmNgZaleglosciChecked(int _id, String zmNgGUID)
    {synchronized (DBGlobalAdapter.Lock)
    {
        // Points the zaleglosci row with this _id at the given header guid and returns true when
        // that row exists. Nothing else in the row changes, not even droidtime.
        String where = "_id=" + _id;
        ContentValues  updateZaleglosciValues = new ContentValues();
        updateZaleglosciValues.put("zmngguid", zmNgGUID);
        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        return db.update("zaleglosci", updateZaleglosciValues, where, null) > 0;
    }
    }

    /**
     * Stores the checked flag on one zaleglosci row and stamps droidtime. A null Integer is stored
     * as NULL.
     */
    public boolean updateZaleglosciChecked(int _id, Integer checked)
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            String where = "_id=" + _id;

            ContentValues  updateZaleglosciValues = new ContentValues();
            updateZaleglosciValues.put("checked",checked);
            updateZaleglosciValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());

            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            return db.update("zaleglosci", updateZaleglosciValues, where, null) > 0;
        }
    }//get check if we rozliczam for this colection

    /**
     * Records kwota in rozliczono for one row and moves its status to 3, the stage that
     * updateStatusAfterExport later turns into 30.
     */
    public boolean updateZaleglosciKwota(int _id, Float kwota)
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            String where = "_id=" + _id;

            ContentValues updateZaleglosciValues = new ContentValues();
            updateZaleglosciValues.put("rozliczono", kwota);
            updateZaleglosciValues.put("status",3);
            updateZaleglosciValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());

            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            return db.update("zaleglosci", updateZaleglosciValues, where, null) > 0;
        }
    }//get kwota do rozliczenia

    /**
     * Replaces dozaplaty on one row and stamps droidtime. zaleglosciExist calls it when the stored
     * amount differs from the one it is given.
     */
    public boolean updateZaleglosciKwotaChange(int _id, Float kwota)
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            String where = "_id=" + _id;

            ContentValues updateZaleglosciValues = new ContentValues();
            updateZaleglosciValues.put("dozaplaty", kwota);
            updateZaleglosciValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());

            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            return db.update("zaleglosci", updateZaleglosciValues, where, null) > 0;
        }
    }//used for change value for zaleglosc _id

    public boolean updateStatusZaleglosci(String kontrahGUID, int status) //zmiana statusu zaleglosci kontrahenta (z pominieciem idnOpNg = -1)
    {synchronized (DBGlobalAdapter.Lock)
    {
        // Changes status on all zaleglosci rows of one kontrguid except those with idnOpNg -1.
        // Setting status 0 also resets rozliczono and checked to 0, undoing what
        // updateZaleglosciKwota and updateZaleglosciChecked stored. Other status values leave
        // those columns alone. Returns true when any row changed; SQLExceptions propagate.
        String where = "kontrguid=? " +
                "AND idnOpNg <> -1 "  ;
        ContentValues updateZaleglosciValues = new ContentValues();
        updateZaleglosciValues.put("status",status);
        if(status == 0)
        {
            updateZaleglosciValues.put("rozliczono", 0.0f);
            updateZaleglosciValues.put("checked", 0);
        }

        updateZaleglosciValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje

        boolean success = false;
        int rowsAffected =  db.update("zaleglosci", updateZaleglosciValues, where, new String[]{kontrahGUID});
        if (rowsAffected > 0)
        {
            success = true;
        }
        return success;
    }
    }

    /**
     * Answers whether a zaleglosci row with idnOpNg -1 exists for this header and wyjazd. As a
     * side effect, it brings that row's dozaplaty in line with doZaplaty. It never inserts, so a
     * false result leaves the table unchanged.
     */
    public boolean zaleglosciExist(String zmNgGUID, String wyjazd, float doZaplaty)
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            Boolean result = false;
            Cursor c = null;

            try
            {
                c = db.rawQuery("SELECT _id, dozaplaty FROM zaleglosci WHERE zmngguid = ? " + " AND wyjazd = ? " + " AND idnOpNg = -1 ", new String[] {zmNgGUID,wyjazd});
                result = (c.getCount() > 0);
                if(result)
                {
                    // When several rows match, only the first returned row is compared and
                    // updated.
                    c.moveToFirst();
                    int _id = c.getInt(0); //get id
                    float kwota = c.getFloat(1); //get kwota

                    // The float comparison is exact. For example, a stored 50.0 against doZaplaty
                    // 45.5 triggers the update, while equal values skip the write. The method
                    // returns true in both cases.
                    if(kwota != doZaplaty)
                    {
                        // This call synchronizes on Lock again. Java monitors are reentrant, so
                        // the thread that already holds Lock enters without blocking.
                        updateZaleglosciKwotaChange(_id, doZaplaty);//update kwotę
                    }

                }

            } catch (SQLException e) {
                // Only SQLException is caught here. Other runtime exceptions from the cursor reach
                // the caller after finally has closed it.
                Log.e("GasDroid", "zaleglosciExist: " + e.getMessage());
            }
            finally {
                if(c != null) {
                    c.close();
                }
            }
            return result;

        }
    }

    /**
     * Returns the status column of the header with this guid. There is no catch: an unknown guid
     * leaves the cursor empty, getInt throws, and the exception reaches the caller after finally
     * closes the cursor.
     */
    public int checkStatusDoc(String zmNgGUID)
    {
        synchronized (DBGlobalAdapter.Lock)
        {Cursor c = null;

            try
            {
                int result;
                c = db.rawQuery("SELECT status FROM zmng WHERE zmngguid = ? ", new String[] {zmNgGUID});
                c.moveToFirst();
                result =  c.getInt(0);

                return result;

            }
            finally
            {
                if(c != null) {
                    c.close();
                }
            }

        }
    }

    /**
     * Writes one magazyn row with INSERT OR REPLACE, so a row that clashes on a unique constraint
     * is replaced by this one. Returns 1 for a row id and 0 on failure.
     */
    public long insertMagazyn(Magazyn magazyn) //Insert towary from server with yours butle
    {

        synchronized (DBGlobalAdapter.Lock)
        {
        long result = -1;

        ContentValues newMagazynValues = new ContentValues();
        newMagazynValues.put("nazwa", magazyn.getNazwa());
        newMagazynValues.put("symbol",magazyn.getSymbol());
        newMagazynValues.put("ilosc",magazyn.getIlosc());
        newMagazynValues.put("wyroznik",magazyn.getWyroznik());
        newMagazynValues.put("guid",magazyn.getGuid());
        newMagazynValues.put("cena",magazyn.getCena());
        newMagazynValues.put("cena_minimalna",magazyn.getCena_minimalna());
        newMagazynValues.put("wyjazd",magazyn.getWyjazd());
        newMagazynValues.put("promocja",magazyn.getPromocja());
        newMagazynValues.put("vat",magazyn.getVat());

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        try
        {
            result = db.replace("magazyn", null, newMagazynValues); //Insert robi update jeślie mu zwrocili już rekord
        } catch (SQLException e)
        {
            Log.e("GasDroid", "insertMagazyn: " + e.getMessage());
        }
        if(result > -1)
        {
            result =1;
        }else {result = 0;}
        return result;
    }
    }

    /**
     * Returns cena_minimalna when cenamin is true, otherwise cena, for the magazyn row with this
     * guid. An unknown guid makes getFloat throw out of the method; the cursor is still closed in
     * finally.
     */
    public float getCenaForTowar(String GUIDTowaru, boolean cenamin)
    {
        synchronized (DBGlobalAdapter.Lock)
        {
        Cursor c = null;
        try
        {float result;
            c = db.rawQuery("SELECT cena as CENA, cena_minimalna as CENA_MIN, vat FROM magazyn "+
                    " WHERE guid = ? ", new String[] {GUIDTowaru} );

            c.moveToFirst();
            if(cenamin)
            {result =  c.getFloat(1);
            }else
            {result = c.getFloat(0);}
            return result;

        } finally
                {if(c != null) { c.close(); }
                }
    }
    }

    /**
     * Resets realisation on all lines of a header, setting zrealizowano, wartosc and
     * butlePromocyja to 0 and droidtime to now. It then deletes the header's lines whose towrguid
     * is PROMOCJA or ZBKK10. The two steps are separate statements, each with its own catch, so a
     * failed update does not stop the delete.
     */
    public boolean wyzerujZrealizowane(String guidZmNg)
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
            String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
            Log.w("GasDroid", "zmieniam zrealizowano na 0 w zmpo o guidzie zmng "+guidZmNg);
            ContentValues updateZmPoValues = new ContentValues();       // Contain the columns and values to be set
            updateZmPoValues.put("zrealizowano", 0);
            updateZmPoValues.put("wartosc", 0);
            updateZmPoValues.put("butlePromocyja", 0);
            updateZmPoValues.put("droidtime", DateTimeUtils.GetDateTimeNow24());

            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            try
            {
                result = db.update("zmpo", updateZmPoValues, where, new String[]{guidZmNg}) > 0; // update and return bool

            } catch (SQLException e)
            {
                Log.e("GasDroid", "updateZmPoZrealizowane: " + e.getMessage());

            }

            //usuwa pozycje promocyjne, ich guid towaru to zawsze PROMOCJA
            waitForUnLock();
            try
            {
                Log.w("GasDroid", "Usuwam butli pormocyjnych z zmpo o guidzie zmng "+guidZmNg);
                where = "zmngguid =? AND towrguid IN (?, ?)";
                // This overwrites the flag from the update above. The method returns true only
                // when at least one promotional or deposit (ZBKK10) line was deleted, whatever the
                // update did.
                result = db.delete("zmpo",where,new String[]{guidZmNg, "PROMOCJA", "ZBKK10"}) > 0; //gdy wpis istniał to result =1;

            } catch (SQLException e)
            {
                Log.e("GasDroid", "wyzerujZrealizowanePromocja " + e.getMessage());
            }

            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            return result;
        }
    }

    /**
     * Removes a header only when both its alocaltime and its status are "0". Only then are its
     * zmpo and zaleglosci rows with alocaltime "0" deleted, so a header that fails the test keeps
     * all its rows.
     */
    public boolean deleteSprzedazWystawionaRecznie(String guidZmNg)
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {waitForUnLock();
            try
            {
                Log.w("GasDroid", "Usuwam zmng o guidzie zmng "+guidZmNg);
                String where = "zmngguid =? AND alocaltime = ? AND status = ? ";
                result = db.delete("zmng",where,new String[]{guidZmNg, "0", "0"}) > 0; //gdy wpis istniał to result =1;

            } catch (SQLException e)
            {
                Log.e("GasDroid", "deleteSprzedazWystawionaRecznie " + e.getMessage());
            }

            if(result)
            {
                waitForUnLock();
                try
                {
                    Log.w("GasDroid", "Usuwam zmpo o guidzie zmng "+guidZmNg);
                    String where = "zmngguid =? AND alocaltime = ?";
                    // Each delete overwrites result, so the method's return reflects only the
                    // zaleglosci delete. For example, removing a header and two lines with no
                    // matching zaleglosci row returns false.
                    result = db.delete("zmpo",where,new String[]{guidZmNg, "0"}) > 0; //gdy wpis istniał to result =1;

                } catch (SQLException e)
                {
                    Log.e("GasDroid", "deleteSprzedazWystawionaRecznie " + e.getMessage());
                }


                waitForUnLock();
                try
                {
                    Log.w("GasDroid", "Usuwam zaplaty o guidzie zmng "+guidZmNg);
                    String where = "zmngguid =? AND alocaltime = ?";
                    result = db.delete("zaleglosci",where,new String[]{guidZmNg,"0"}) > 0; //gdy wpis istniał to result =1;

                } catch (SQLException e)
                {
                    Log.e("GasDroid", "deleteSprzedazWystawionaRecznie " + e.getMessage());
                }
            }

            return result;
        }
    }

    /**
     * Deletes the zaleglosci rows of one header that have alocaltime "0" and idnOpNg -1, the same
     * marker zaleglosciExist looks for. Returns true when at least one row was removed.
     */
    public boolean deleteZaplatyAnulowanej(String guidZmNg)
    {boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {waitForUnLock();
            try
            {
                Log.w("GasDroid", "Usuwam deleteZaplatyAnulowanej o guidzie zmng "+guidZmNg);
                String where = "zmngguid =? AND alocaltime = ? AND idnOpNg = ?";
                result = db.delete("zaleglosci",where,new String[]{guidZmNg,"0", "-1"}) > 0; //gdy wpis istniał to result =1;

            } catch (SQLException e)
            {
                Log.e("GasDroid",e.getMessage());
            }
            return result;
        }
    }

    /**
     * Writes newRodzaj into rodzajDok of the header and into rodzajDokSprzed of all its lines. The
     * second result replaces the first, so a header that was updated but has no lines returns
     * false.
     */
    public boolean updateRodzajDokFin(String guidZmNg,int newRodzaj)
    {
        boolean result = false;
        synchronized (DBGlobalAdapter.Lock)
        {
            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            try
            {
                String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
                ContentValues updateValues = new ContentValues();       // Contain the columns and values to be set
                updateValues.put("rodzajDok",newRodzaj);

                result = db.update("zmng", updateValues, where, new String[]{guidZmNg}) > 0;

            } catch (SQLException e) {Log.e("GasDroid",e.getMessage());}

            //UPDATE REKOR RodzajdokSprzedaż
            try
            {
                String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
                ContentValues updateValues = new ContentValues();       // Contain the columns and values to be set
                updateValues.put("rodzajDokSprzed",newRodzaj);
                result = db.update("zmpo", updateValues, where, new String[]{guidZmNg}) > 0;

            } catch (SQLException e) {Log.e("GasDroid",e.getMessage());}
            return result;
        }
    }


    /**
     * For one wyjazd, multiplies status by 10 where it is 3 or 4 in zmng and zaleglosci, and does
     * the same to statusZam in zmpo, so 3 becomes 30 and 4 becomes 40. Rows already at 30 or 40 no
     * longer match, so a second call changes nothing more.
     */
    public boolean updateStatusAfterExport(String wyjazd)
    {synchronized (DBGlobalAdapter.Lock)
    {
        boolean result = false;
        String sql;
        // An empty wyjazd returns false without running any update. A null wyjazd throws at
        // length().
        if (wyjazd.length() < 1)
        {
            return result;
        }

        try
        {
            //po eksporcie status 3 i 4 zmieniamy na 30 i 40
            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            sql =" UPDATE zmng SET status = status*10 "+
                    "WHERE status in (3,4) "+
                    " AND wyjazd = ?";
            // wyjazd is passed as a bound argument, so its text never becomes part of the SQL.
            db.execSQL(sql, new Object[]{wyjazd});

        } catch (SQLException e)
        {
            Log.e("GasDroid", e.getMessage());
        }

        try
        {
            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            sql =" UPDATE zmpo SET statusZam = statusZam*10 "+
                    "WHERE statusZam in (3,4) "+
                    " AND wyjazd = ?";
            db.execSQL(sql, new Object[]{wyjazd});

        } catch (SQLException e)
        {
            Log.e("GasDroid", e.getMessage());
        }

        try
        {
            waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
            sql =" UPDATE zaleglosci SET status = status*10 "+
                    "WHERE status in (3,4) "+
                    " AND wyjazd = ?";
            db.execSQL(sql, new Object[]{wyjazd});

        } catch (SQLException e)
        {
            Log.e("GasDroid", e.getMessage());
        }

        // Each statement has its own catch, so one failing table does not stop the others. true is
        // returned even when a statement failed; false comes only from the empty-wyjazd check.
        result = true;
        return result;
    }
    }

//---------------------------------------------------------------------------------------------------------

    private long globalCounterTime = 0;

    /**
     * Resets globalCounterTime, then loops for as long as SQLite reports the database locked by
     * this thread or another, or the counter equals 5000. Each pass calls BitsAndBytes.sleep(500),
     * adds 500 and logs the running total, so three passes log 500, 1000 and 1500. Every caller in
     * this class holds Lock, so two of these calls never write the counter field at once.
     */
    private void waitForUnLock() //creat timer for waiting for unlock
    {globalCounterTime = 0;
        while  (  db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads() || globalCounterTime == 5000)
        {
            globalCounterTime += 500;
            BitsAndBytes.sleep(500);
            Log.e("LockTime",String.valueOf(globalCounterTime));
        }
    }

    /**
     * Deletes the lines, headers and zaleglosci rows of one wyjazd, or of every wyjazd when
     * wyjazdId is empty. magazyn is emptied in both cases. A null wyjazdId throws at length().
     */
    public void ClearAllDB(String wyjazdId)
    {
        synchronized (DBGlobalAdapter.Lock) {
            if (wyjazdId.length() > 0) {
                db.execSQL(" DELETE FROM zmpo WHERE wyjazd = ?", new Object[]{wyjazdId});
                db.execSQL(" DELETE FROM zmng WHERE wyjazd = ?", new Object[]{wyjazdId});
                db.execSQL(" DELETE FROM zaleglosci WHERE wyjazd = ?", new Object[]{wyjazdId});
            } else {
                db.execSQL(" DELETE FROM zmpo  ");
                db.execSQL(" DELETE FROM zmng  ");
                db.execSQL(" DELETE FROM zaleglosci");
            }
            db.execSQL(" DELETE FROM magazyn  ");
        }
    }

    /**
     * Deletes rows from zmpo, zmng and zaleglosci whose droidtime or alocaltime is non-empty and
     * sorts before the given date. magazyn is not touched.
     */
    public void ClearAllDBForData(java.sql.Date data) //usuwa wpisy starsze niż podana data
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            String sql;
            sql = " DELETE FROM zmpo WHERE (droidtime <> \"\" AND droidtime < ? ) or (alocaltime <> \"\" AND alocaltime < ? )";
            // String.replace swaps every ? for the quoted date, so both placeholders get it.
            // java.sql.Date prints as yyyy-mm-dd and the comparison is textual, so it orders
            // correctly only when stored times begin in that layout. A time on the cutoff day
            // itself sorts after the bare date and is kept.
            sql = sql.replace("?","\""+data.toString()+"\"");
            db.execSQL(sql);

            sql = " DELETE FROM zmng WHERE (droidtime <> \"\" AND droidtime < ? ) or (alocaltime <> \"\" AND alocaltime < ? )";
            sql = sql.replace("?","\""+data.toString()+"\"");
            db.execSQL(sql);

            sql = " DELETE FROM zaleglosci WHERE (droidtime <> \"\" AND droidtime < ? ) or (alocaltime <> \"\" AND alocaltime < ? )";
            sql = sql.replace("?","\""+data.toString()+"\"");
            db.execSQL(sql);
        }
    }

    /**
     * Reads the three counters of one header and passes them to MySettings.SaveCounter in the
     * order autoNrZS, autoNrFV, autoNrWZ. An unknown guid, or any other failure, is logged and
     * nothing is passed on.
     */
    public void SaveCounter(Context context, String zmngGuid)
    {
        synchronized (DBGlobalAdapter.Lock)
        {
            MySettings settings = new MySettings();
            Cursor c = null;
            try
            {
                c = db.rawQuery(" SELECT (autoNrZS) as nrZS, (autoNrFV) as nrFV, (autoNrWZ) as nrWZ  FROM zmng "+
                        "  WHERE zmngguid = ? ", new String[] {zmngGuid});

                c.moveToFirst();

                settings.SaveCounter(context, c.getInt(0),c.getInt(1),c.getInt(2));
            }
            catch(Exception e)
            {
                Log.e("GasDroid", "Błąd zapisu numeru w liczniku: "+ zmngGuid +" - " + e.getMessage());
            }
            finally
            {
                if(c != null) { c.close(); }
            }
        }
    }


    /**
     * Writes sposobPlatnosci and terminPlatnosci on the header with this guid. Returns true when
     * the header exists, and false when it is missing or an SQLException was logged.
     */
    public boolean updateSposobPlatnosci(String zmNg, Integer sposobPlatnosci,  String terminPlatnosci)
    {synchronized (DBGlobalAdapter.Lock)
    {
        String where = "zmngguid=?";    // Parameters that will be sent to the WHERE part of the SQLlite statement
        ContentValues updateZmNgValues = new ContentValues();       // Contain the columns and values to be set
        updateZmNgValues.put("sposobPlatnosci",sposobPlatnosci);
        updateZmNgValues.put("terminPlatnosci",terminPlatnosci);

        waitForUnLock(); // zatrzymaj jeśli ktos inny blokuje
        boolean result = false;
        try
        {
            result = db.update("zmng", updateZmNgValues, where, new String[]{zmNg}) > 0; // update and return bool
        } catch (SQLException e)
        {
            Log.e("GasDroid", "updateSposobPlatnosci: " + e.getMessage());
        }
        return result;
    }
    }

}
