/*
 * Synchronizes the data for one wyjazd id between the local SQLite database, reached through
 * DBGlobalAdapter, and a remote server. On import it takes the newest alocaltime stored for the
 * wyjazd as a since-time, calls the web service, parses the JSON array with Gson into a list field
 * and writes each element locally. On export it selects rows with status 3 or 4, serializes them
 * to JSON and POSTs them to a PHP endpoint. If the server answers with anything other than 200, it
 * shows the response text in a dialog. The public Execute* methods store the session, wyjazd and
 * kierowca in fields that every later request and query reads, so calls on one instance must run
 * one after another.
 */
package com.galvador.gasdroid.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvador.gasdroid.Base.Async.IAsyncActivity;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Magazyn.Magazyn;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.Networking.WebServiceRequest;
import com.galvador.gasdroid.Utils.ConvertStrim;
import com.galvador.gasdroid.Zaleglosci.Zaleglosci;
import com.galvador.gasdroid.Zaleglosci.ZaleglosciSimple;
import com.galvador.gasdroid.Zmng.ZmNg;
import com.galvador.gasdroid.Zmng.ZmNgSimple;
import com.galvador.gasdroid.Zmpo.ZmPo;
import com.galvador.gasdroid.Zmpo.ZmPoSimple;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The IAsyncActivity callbacks are empty, and the work runs through the Execute* methods. These
 * block on HTTP and SQLite and post their error dialogs through runOnUiThread, so they are meant
 * to run on a worker thread.
 */
public class SyncSQLiteMySQL  implements IAsyncActivity, IDatabaseStructure, IDefine {
		
	/**
	 * Function names passed to WebServiceRequest.setFunctionName. The chosen name also decides the
	 * extra parameters in getDateFromWebServiceRequest: ZALEGLOSCI.kontrah sends kontrguid instead
	 * of time, and TOWARY sends no time.
	 */
	private static final String GET_METHOD_NAME_ZALADUNEK = "ZALADUNEK";
	private static final String GET_METHOD_NAME_ZALEGLOSCI = "ZALEGLOSCI";
	private static final String GET_METHOD_NAME_ZALEGLOSCI_KONTRACH = "ZALEGLOSCI.kontrah";
	private static final String GET_METHOD_NAME_KONTRAH = "KONTRLIST.zmng";
	private static final String GET_METHOD_NAME_MAGAZYN = "TOWARY";
	
	/**
	 * Parameter keys for the since-time and the wyjazd id in every import request.
	 */
	private static final String TIME_ID_KEY = "time";
	private static final String WYJAZD_ID_KEY = "wyjazd";
		
	/**
	 * Selectors for getLastSync's switch, each mapping to the table whose MAX(alocaltime) is read.
	 */
	private static final int SYNC_ID_ZMNG = 0;
	private static final int SYNC_ID_ZMPO = 1;
	private static final int SYNC_ID_ZALEGLOSCI = 2;
	private static final int SYNC_ID_MAGAZYN = 3;
 	
	/**
	 * Each counter is reset to 0 at the start of its addToDataBase* call and then accumulates the
	 * values returned by the adapter's insert method.
	 */
	public  long addToDataBaseZmNgCount  = 0;
	public  long addToDataBaseZmPoCount  = 0;
	public  long addToDataBaseZaleglosciCount  = 0;
	
	/**
	 * useGson* fills these lists and addToDataBase* reads and then clears them, so the matching
	 * useGson* must run first for each response.
	 */
	private List<Zaleglosci> zaleglosciList;
	private List<ZmNg> zmngList;
	private List<ZmPo> zmpoList;
	private List<Magazyn> magazynList;
	
	/**
	 * Supplied by the caller. OpenDataBase creates and opens a new adapter only when this is null.
	 */
	public DBGlobalAdapter dbGlobalAdapter = null; 
	
	/**
	 * A single cursor is shared by getLastSync and the three *SimpleToGson exporters. Each of them
	 * closes any leftover cursor before querying and sets the field to null after closing.
	 */
	private Cursor last_Sync_Cursor = null;
		
	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * The raw body of the most recent import request, overwritten by each import step.
	 */
	private String response;
	
	/**
	 * The since-time sent as the time parameter. getLastSync overwrites it before each import
	 * request, and ImportZaleglosciKontrah overwrites it with the caller's date.
	 */
	private String lastSync = "2011-01-01";
	
	/**
	 * Written into every exported ZmNgSimple and ZaleglosciSimple row so the server can tell which
	 * device sent it.
	 */
	private String idDevice = "";
	
	private String mSessionId = "";
	private String mWyjazdId = "";
	private String mKierowca = "";
	/**
	 * Non-empty only while ImportZaleglosciKontrah is requesting data. Finally blocks reset it to
	 * "" so other requests never carry a stale kontrguid.
	 */
	private String mKontrGUID = "";
	private String mZmngGUID = "";
	
	/**
	 * Static, so it is shared by all instances. Each Execute* method sets it to true when it
	 * finishes, on success and on failure alike. This class never sets it back to false.
	 */
	public static Boolean mFinishMethod = false;
	
	private String mHTTP = "";
	private String mWEB_PATH = "";
		
	/**
	 * The constructor keeps the context and activity for settings, dialogs and connectivity
	 * checks. It also opens the database at once, creating an adapter if none was passed.
	 */
	public SyncSQLiteMySQL(Context context, Activity activity, String _idDevice, DBGlobalAdapter aDbGlobalAdapter) {
		this.mContext = context;
		this.mActivity = activity;
		
		this.idDevice = _idDevice;
		
		dbGlobalAdapter = aDbGlobalAdapter;
		
		mWEB_PATH = "mpgkgasdroid";
		
		this.OpenDataBase();
		
		if (DEBUG) {
			InfoLogDbGlobalAdapter("SyncSQLiteMySQL Create");
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Runs a full sync: a connectivity check, the imports of ZmNg, ZmPo and Zaleglosci, and then
	 * the export. It returns the export result. Import failures are only logged, so they do not
	 * change the return value. The method returns false when there is no network or when an
	 * exception escapes.
	 */
	public Boolean Execute(String aSessionId, String aWyjazdId, String aKierowca) {
		
		this.mSessionId = aSessionId;
		this.mWyjazdId = aWyjazdId;
		this.mKierowca = aKierowca;
		
		Boolean resultCheckConnectionStatus = false;
		
		if (DEBUG) {
			Log.d("GasDroid", "SyncSQLiteMySQL Execute Wyjazd: " + mWyjazdId + " Session: " + mSessionId  + " Kierowca: " + mKierowca);
		}
		
		try {
			
			resultCheckConnectionStatus = checkConnectionStatus();
			
			if (DEBUG) {
				InfoLogDbGlobalAdapter("SyncSQLiteMySQL Execute");
			}
			
			if (resultCheckConnectionStatus) {
				
				GetDateFromServer();

				// false when the export did not reach the server, so the day close stops
				resultCheckConnectionStatus = ExportDateToServer();
			}
			// Setting the flag here as well as in the catch block means a waiting caller sees
			// completion on both paths.
			mFinishMethod = true;
			
		} catch (Exception e) {
			Log.e("GasDroid", "Błąd synchronizacji " + e.getMessage());
			mFinishMethod = true;
			return false;
		} finally {
			this.CloseDataBase();
		}
			
		return resultCheckConnectionStatus;
	}
	
	/**
	 * Imports the Zaleglosci of one kontrguid. The return value only reports whether a network was
	 * available, because errors inside ImportZaleglosciKontrah are logged and swallowed.
	 */
	public Boolean ExecuteImportZaleglosci(String aSessionId, String aWyjazdId, String aKierowca,
					String aKontrGUID, String aDateTime, String aZmngGUID) {
		
		this.mSessionId = aSessionId;
		this.mWyjazdId = aWyjazdId;
		this.mKierowca = aKierowca;
		this.mZmngGUID = aZmngGUID;
		
		Boolean resultCheckConnectionStatus = false;
		try {
			
			this.OpenDataBase();
			
			resultCheckConnectionStatus = checkConnectionStatus();
			
			if (resultCheckConnectionStatus) {
				
				ImportZaleglosciKontrah(aKontrGUID, aDateTime, aZmngGUID);
			}
			
			mFinishMethod = true;
			
			return resultCheckConnectionStatus;
			
		} catch (Exception e) {
			Log.e("GasDroid", "Błąd ImportZaleglosciKontrah " + e.getMessage());
			mFinishMethod = true;
			return false;
		} finally {
			this.CloseDataBase();
		}
	}
	
	/**
	 * Fetches the full TOWARY list. mKierowca is not assigned here, so a value left by an earlier
	 * Execute call on the same instance is still sent as kierowca.
	 */
	public Boolean ExecuteImportTowaryMagazyn(String aSessionId, String aWyjazdId) {
		
		this.mSessionId = aSessionId;
		this.mWyjazdId = aWyjazdId;
		
		Boolean resultCheckConnectionStatus = false;
				
		try {
			
			this.OpenDataBase();
			
			try {
				resultCheckConnectionStatus = checkConnectionStatus();
				
				if (resultCheckConnectionStatus) {
					
					ImportTowaryMagazyn();
				}
			
				mFinishMethod = true;
				
			} catch (Exception e) {
				Log.e("GasDroid", "Błąd ImportTowaryMagazyn " + e.getMessage());
				mFinishMethod = true;
				return false;
			}
			
		} finally {
			this.CloseDataBase();
		}
		
		return resultCheckConnectionStatus;
	}
		
	/**
	 * The three imports run in a fixed order. Each reads its own since-time and sends its own
	 * request, and each step has its own try block, so one failing step does not stop the next. If
	 * getLastSync throws, lastSync keeps its previous value.
	 */
	private void GetDateFromServer() {
				
		try {
		
			lastSync = getLastSync(SYNC_ID_ZMNG);
			
		} catch (Exception e2) {
			Log.e("GasDroid", "GetDateFromServer(1) " + e2.getMessage());
		}
		
		try
		{
			response = getDateFromWebServiceRequest(GET_METHOD_NAME_KONTRAH);
			
			// Only bodies longer than 4 characters are parsed. A failed request yields "" (length
			// 0) and an empty JSON array "[]" (length 2), and both are skipped.
			if (response.length() > 4) {
			
				useGsonZmNg(response);
				
				addToDataBaseZmNg(response);
			}
			
		} catch (Exception e) {
			Log.e("GasDroid", "GetDateFromServer(2) " + e.getMessage());
		}

		try {
			
			lastSync = getLastSync(SYNC_ID_ZMPO);
			
		} catch(Exception ex) {
			Log.e("GasDroid", ex.getMessage(), ex.fillInStackTrace());
		}
		
		try {
			
			response = getDateFromWebServiceRequest(GET_METHOD_NAME_ZALADUNEK);
			Log.d("GasDroid", "GET_METHOD_NAME_ZALADUNEK: " + response);
			
			if (response.length() > 4) {
			
				useGsonZmPo(response);
				
				addToDataBaseZmPo(response);
			}
			
		} catch (Exception e) {
			Log.e("GasDroid", "GetDateFromServer(3) " + e.getMessage());
		}	
				
		// Zaleglosci import runs last and reads its own since-time inside ImportZaleglosci.
		ImportZaleglosci();
	}
	
	private void ImportZaleglosci() {
		
		try {
			
			lastSync = getLastSync(SYNC_ID_ZALEGLOSCI);
			
		} catch (Exception ex) {
			Log.e("GasDroid", "ImportZaleglosci " + ex.getMessage());
		}
		
		try {	
			
			response = getDateFromWebServiceRequest(GET_METHOD_NAME_ZALEGLOSCI);
			
			if (response.length() > 4) {
			
				useGsonZaleglosci(response);
				
				addToDataBaseZaleglosci(response);
			}
			
		} catch (Exception e) {
			Log.e("GasDroid", "ImportZaleglosci addToDataBaseZaleglosci " + e.getMessage());
		} finally {

			mKontrGUID = "";
		}		
	}
	
	/**
	 * Deletes the local rows with status 0 for the given kontrguid and wyjazd whose zmngguid
	 * differs from aZmngGUID, so rows tied to that zmngguid survive. It returns the number of
	 * deleted rows, or -1 if SQLite raised an SQLException.
	 */
	private int DeleteZaleglosciKontrah(String aKontrGUID, String aWyjazd, String aZmngGUID) {
		StringBuilder builder = new StringBuilder();
		builder.append("status");
		builder.append(" = ");
		builder.append("0 AND ");
		builder.append("kontrguid");
		builder.append(" = ?");
		builder.append(" AND ");
		builder.append("wyjazd");
		builder.append(" = ?");
		builder.append(" AND ");
		builder.append("zmngguid");
		builder.append(" <> ?");
		
		int result = -1;
		
		try
		{
			result = dbGlobalAdapter.db.delete("zaleglosci", builder.toString(),
					new String[] { String.valueOf(aKontrGUID), String.valueOf(aWyjazd), String.valueOf(aZmngGUID) });
			Log.i("DB", String.valueOf(result));
		}
 		catch (SQLException se)
		{
			Log.e("GasDroid", "DeleteZaleglosciKontrah: " + se.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Replaces the local status-0 Zaleglosci of one kontrguid with the server's copy. mKontrGUID
	 * must be set before the request, because getDateFromWebServiceRequest sends it as the
	 * kontrguid parameter.
	 */
	private void ImportZaleglosciKontrah(String aKontrGUID, String aOperacjaKom, String aZmngGUID) {
				
		try {	
			
			OpenDataBase();
			
			try {
				lastSync = aOperacjaKom;
			
			} catch (Exception ex) {
				Log.e("GasDroid", ex.getMessage(), ex.fillInStackTrace());
			}
			
			try {
				mKontrGUID = aKontrGUID;
				response = getDateFromWebServiceRequest(GET_METHOD_NAME_ZALEGLOSCI_KONTRACH);
				
				Log.e("GasDroid", "response.length() " + response.length());
				Log.e("GasDroid", "response" + response);
				
				// The delete threshold is lower than the parse threshold. A reply of "[]" (length
				// 2) clears the local status-0 rows without inserting anything, while a failed
				// request ("") leaves them untouched.
				if (response.length() > 1) {
					int delZalegl = DeleteZaleglosciKontrah(aKontrGUID, mWyjazdId, aZmngGUID);
					Log.e("GasDroid", "Zalegl delete: " + delZalegl);
				}
				
				if (response.length() > 4) {
				
					useGsonZaleglosci(response);
					
					addToDataBaseZaleglosci(response);
				}
				
			} catch (Exception e) {
				
				Log.e("GasDroid", "ImportZaleglosciKontrah " + e.getMessage());
				
			} finally {
				mKontrGUID = "";
			}
			
		} finally {
			CloseDataBase();
		}
		
	}
	
	/**
	 * This import has no since-time, so the whole TOWARY list for the wyjazd is fetched on each
	 * call.
	 */
	private void ImportTowaryMagazyn() {
		
		try {
			response = getDateFromWebServiceRequest(GET_METHOD_NAME_MAGAZYN);
			
			if (response.length() > 4) {
			
				useGsonMagazyn(response);
				
				addToDataBaseMagazyn(response);
			}
			
		} catch (Exception e) {
			
			Log.e("GasDroid", "ImportTowaryMagazyn " + e.getMessage());
		}
	}
	
	/**
	 * Exports ZmNg, ZmPo and then Zaleglosci. Because && short-circuits, a false or a throwing
	 * step skips every later one. For example, if ZmNg returns false, neither ZmPo nor Zaleglosci
	 * is sent. updateStatusAfterExport runs only when all three report true, and a step with
	 * nothing to send counts as true.
	 */
	private Boolean ExportDateToServer() {
		
		Boolean result = false;
		try {
			
			try {
				result = SyncZmNgSimpleSqliteToMysql();
			} catch (Exception ex1) {
				Log.e("GasDroid", "ExportDateToServer SyncZmNgSimpleSqliteToMysql " + ex1.getMessage());
			}
			
			try {
				result = result && SyncZmPoSimpleSqliteToMysql();
			} catch (Exception ex2) {
				Log.e("GasDroid", "ExportDateToServer SyncZmPoSimpleSqliteToMysql " + ex2.getMessage());
			}
			
			try {
				result = result && SyncZaleglosciSimpleSqliteToMysql();
			} catch (Exception ex3) {
				Log.e("GasDroid", "ExportDateToServer SyncZaleglosciSimpleSqliteToMysql " + ex3.getMessage());
			}
			
			if (result) {
				this.dbGlobalAdapter.updateStatusAfterExport(mWyjazdId);
			}
			
		} catch (Exception ex) {
			Log.e("GasDroid", "ExportDateToServer " + ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Builds the request from the session and wyjazd fields and sends it with execute(false). On
	 * an IOException it retries once with execute(true). If both attempts fail it returns "",
	 * which every caller's length check treats as no data.
	 */
	public String getDateFromWebServiceRequest(String aMethodName) {
		
		String sessionId = mSessionId;
		String wyjazdId = this.mWyjazdId;
		WebServiceRequest wsr = new WebServiceRequest(mContext);
		wsr.setFunctionName(aMethodName);
		
		Log.i("GasDroid", "DB getDateFromWebServiceRequest - " + aMethodName);
		
		try {
			wsr.addKeyAndValue("id",  sessionId);
			wsr.addKeyAndValue(WYJAZD_ID_KEY,  wyjazdId);
			
			// For ZALEGLOSCI.kontrah only kontrguid is added. Every other method gets kierowca
			// when one is set, and every method except TOWARY also gets the lastSync time.
			if (aMethodName.contentEquals(GET_METHOD_NAME_ZALEGLOSCI_KONTRACH)) {
				wsr.addKeyAndValue("kontrguid",  mKontrGUID);
			} else {
				if (!aMethodName.contentEquals(GET_METHOD_NAME_MAGAZYN)) {
					wsr.addKeyAndValue(TIME_ID_KEY,  lastSync);	
				}
				
				if (mKierowca != null && mKierowca.length() > 0) {
					wsr.addKeyAndValue("kierowca",  mKierowca);
				}
			}
			
		} catch (IOException e) {
			Log.e("GasDroid", "getDateFromWebServiceRequest - " + aMethodName + " : " + e.getMessage());
		}
		
		String sResult = "";
		
		try {
			
			sResult = wsr.execute(false);
			
		} catch (IOException ex2) {

			Log.v("GasDroid", "Łączenie z serwerem zapasowym");
			
			try {
				sResult = wsr.execute(true);
			} catch (IOException e) {
				Log.v("GasDroid", "Brak połączenia z serwerem zapasowym");
			}
		}
		
		return sResult;
	}
	
	/**
	 * Returns MAX(alocaltime) for the current wyjazd in the selected table. When no row matches,
	 * it returns "1000-01-01", so the server treats everything as new; for example, a fresh wyjazd
	 * with an empty zmpo table sends time=1000-01-01.
	 */
	public String getLastSync(int aMethodID) {
		
			String result = "1000-01-01";
			try
			{
				if (last_Sync_Cursor != null && !last_Sync_Cursor.isClosed()) {
					last_Sync_Cursor.close();
				}
				
				String Sync_SQL = "";
				
				switch (aMethodID) {
				case SYNC_ID_ZMNG:
					Sync_SQL = "SELECT MAX(alocaltime) as alocaltime" + 
							" FROM zmng" +
							" WHERE wyjazd = ? "
					;
										
					break;
				case SYNC_ID_ZMPO:
					Sync_SQL = "SELECT MAX(alocaltime) as alocaltime" +
							" FROM zmpo" +
							" WHERE wyjazd = ? "
					;
					
					break;
				case SYNC_ID_ZALEGLOSCI:
					Sync_SQL = "SELECT MAX(alocaltime) as alocaltime" +
							" FROM zaleglosci" +
							" WHERE wyjazd = ? "
					;
					
					break;
				}
				
				if (DEBUG) {
					InfoLogDbGlobalAdapter("getLastSync ");
				}
				
				try {
					
					last_Sync_Cursor = this.dbGlobalAdapter.db.rawQuery(Sync_SQL, new String[] { mWyjazdId } );
					
				} catch (SQLException se) {
					Log.e("GasDroid", "getLastSync SQL err: " + se.getMessage());
				} catch (Exception se) {
					Log.e("GasDroid", "getLastSync Exception: " + se.getMessage());
				}
								
				// An aggregate MAX query always yields exactly one row, so moving to the first row
				// succeeds, and getString(0) is null when no rows matched.
				last_Sync_Cursor.moveToFirst();		
				
				if (last_Sync_Cursor.getString(0) != null) {
					result = last_Sync_Cursor.getString(0);
				} else {
					result = "1000-01-01";
				}
				
				Log.i("GasDroid", result);
				
			} catch (SQLException e) {
				Log.e("GasDroid", e.getMessage(), e.fillInStackTrace());
				
			} finally {
				
				if (!last_Sync_Cursor.isClosed()) {
					last_Sync_Cursor.close();
					last_Sync_Cursor = null;
				}
			}
			
			return result;
	}
		
	/**
	 * Replaces zmngList with the parsed array. The TypeToken subclass keeps the generic element
	 * type, which Gson needs to build ZmNg objects instead of maps.
	 */
	public void useGsonZmNg(String Result)	{
		
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<ZmNg>>(){}.getType();
		zmngList = gson.fromJson(Result, listType);
	}
	
	public void useGsonZmPo(String Result)	{
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<ZmPo>>(){}.getType();
		zmpoList = gson.fromJson(Result, listType);
	}
	
	public void useGsonZaleglosci(String Result)	{
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<Zaleglosci>>(){}.getType();
		zaleglosciList = gson.fromJson(Result, listType);
	}
	
	/**
	 * Stamps each element with the current wyjazd and inserts it. When the insert returns a
	 * negative value, the element is passed to updateZmNgSync instead, and only non-negative
	 * insert results are added to the counter.
	 */
	public void addToDataBaseZmNg(String aResponse) {
		
		addToDataBaseZmNgCount  = 0;
		
		if ( zmngList.isEmpty() ){
			return;
		}
		long result = 0;
		Iterator<ZmNg> itr =  zmngList.iterator();
		while ( itr.hasNext() ) {
			ZmNg element = itr.next();
			element.setWyjazd(mWyjazdId);
			
			result = dbGlobalAdapter.insertZmng(element);
			
			if (result < 0) {
				long resultUpdateZmNgSync = dbGlobalAdapter.updateZmNgSync(element);
			} else {
				addToDataBaseZmNgCount = addToDataBaseZmNgCount +  result;
			}
		}
		
		zmngList.clear();
	}
	
	/**
	 * Works like addToDataBaseZmNg for ZmPo rows: it inserts each row, falls back to
	 * updateZmPoSync on a negative result and counts only non-negative results.
	 */
	public void addToDataBaseZmPo(String aResponse) {
		
		addToDataBaseZmPoCount  = 0;
		
		if ( zmpoList.isEmpty() ){
			return;
		}
		
		Iterator<ZmPo> itr =  zmpoList.iterator();
		
		long result = 0;
		
		while ( itr.hasNext() ) {
			ZmPo element = itr.next();
			
			element.setWyjazd(mWyjazdId);
			
			result = dbGlobalAdapter.insertZmPo(element);

			
			if (result < 0) {
				long resultUpdateZmPoSync = dbGlobalAdapter.updateZmPoSync(element);
			} else {
				addToDataBaseZmPoCount = addToDataBaseZmPoCount +  result;	
			}
		}
		
		zmpoList.clear();
	}
	
	/**
	 * Unlike the ZmNg and ZmPo variants, there is no update fallback here. Every insert result is
	 * added to the counter, so a -1 from a failed insert lowers the total.
	 */
	public void addToDataBaseZaleglosci(String aResponse) {
		
		addToDataBaseZaleglosciCount  = 0;
			
		if ( zaleglosciList.isEmpty() ){
			return;
		}
    				
		Iterator<Zaleglosci> itr =  zaleglosciList.iterator();
		
		while ( itr.hasNext() ) {
			Zaleglosci element = itr.next();
				
			element.setWyjazd(mWyjazdId);
			
			addToDataBaseZaleglosciCount  =  addToDataBaseZaleglosciCount + dbGlobalAdapter.insertZaleglosci(element);
		}
		
		zaleglosciList.clear();
	}
	
	//Export	
	public String ZmNgSimpleToGson() {
		
		if ( this.last_Sync_Cursor != null && !this.last_Sync_Cursor.isClosed() ) {
			this.last_Sync_Cursor.close();
		}
		
		ArrayList<ZmNgSimple> myList = new ArrayList<ZmNgSimple>();
		myList.clear();
		
		String selectZmNgSQL = "" +
				" SELECT k._id, k.zmngguid, k.kontrguid, k.kolejnosc" +
				", k.latitude, k.longitude, k.alocaltime, k.status" +
				", k.autoNrZS, k.autoNrFV, k.autoNrWZ" +
				", k.droidtime, k.terminPlatnosci, k.sposobPlatnosci" +
				", k.uwagiFV" +
		 "  FROM zmng k" +
		 " WHERE k.status in (3, 4) " +
		 " AND wyjazd = ? "
		;
		
		try {
			this.last_Sync_Cursor = this.dbGlobalAdapter.db.rawQuery(selectZmNgSQL, new String[] { mWyjazdId } );
			this.last_Sync_Cursor.moveToFirst();
			
			while(!this. last_Sync_Cursor.isAfterLast()) 
			{
				ZmNgSimple myZmNg = new ZmNgSimple();
				myZmNg.set_id(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("_id")));
				myZmNg.setZmngguid(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("zmngguid")));
				// The exported alocaltime is taken from the droidtime column, not from the local
				// alocaltime column.
				myZmNg.setAlocaltime(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("droidtime")));
				myZmNg.setKolejnosc(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("kolejnosc")));
				myZmNg.setKontrguid(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("kontrguid")));
				myZmNg.setLatitude(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("latitude")));
				myZmNg.setLongitude(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("longitude")));
				myZmNg.setStatus(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("status")));
				myZmNg.setAutoNrZS(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("autoNrZS")));
				myZmNg.setAutoNrFV(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("autoNrFV")));
				myZmNg.setAutoNrWZ(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("autoNrWZ")));
				myZmNg.setWyjazd(this.mWyjazdId);
				myZmNg.setIdDevice(idDevice);
				myZmNg.setTerminPlatnosci(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("terminPlatnosci")));
				myZmNg.setSposobPlatnosci(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("sposobPlatnosci")));
								
				myList.add(myZmNg);
				this.last_Sync_Cursor.moveToNext();
			}
		} catch (Throwable e) {
			Log.e("GasDroid", e.getMessage());
		} finally {
			if ( ! this.last_Sync_Cursor.isClosed() ) {
				this.last_Sync_Cursor.close();
				this.last_Sync_Cursor = null;
			}
		}
				
		Type listType = new TypeToken<ArrayList<ZmNgSimple>>(){}.getType();
		String json = new Gson().toJson(myList, listType);
		
		return json;
	}
	
	/**
	 * Does the same as ZmNgSimpleToGson for ZmPo rows, filtered on statusZam. There is no catch
	 * block, so a read error propagates to SyncZmPoSimpleSqliteToMysql, which catches it and
	 * returns false.
	 */
	public String ZmPoSimpleToGson() {
		
		if ( this.last_Sync_Cursor != null && !this.last_Sync_Cursor.isClosed() ) {
			this.last_Sync_Cursor.close();
		}
		
		String selectZmPoSQL = "" +
				"SELECT _id, zmngguid, zrealizowano" + 
				", obcebutle, wartosc, alocaltime" + 
				", rodzajDokSprzed, statusZam, zmpoguid" +
				", powod_niezrealizowania, towrguid" +
				", droidtime" +
		 " FROM zmpo" +
		 " WHERE statusZam in (3, 4) " +
		 " AND wyjazd = ? "
		;
		
		this.last_Sync_Cursor = this.dbGlobalAdapter.db.rawQuery(selectZmPoSQL, new String[] { mWyjazdId } );
		ArrayList<ZmPoSimple> myList = new ArrayList<ZmPoSimple>();
		
		try {
			this.last_Sync_Cursor.moveToFirst();
			myList.clear();
		
			while(!this.last_Sync_Cursor.isAfterLast()) 
			{
				ZmPoSimple myZmPo = new ZmPoSimple();
				myZmPo.set_id(this.last_Sync_Cursor.getString(this.last_Sync_Cursor.getColumnIndex("_id")));
				myZmPo.setZmpoguid(this.last_Sync_Cursor.getString(this.last_Sync_Cursor.getColumnIndex("zmpoguid")));
				myZmPo.setZmngguid(this.last_Sync_Cursor.getString(this.last_Sync_Cursor.getColumnIndex("zmngguid")));
				myZmPo.setZrealizowano(this.last_Sync_Cursor.getFloat(this.last_Sync_Cursor.getColumnIndex("zrealizowano")));
				myZmPo.setObcebutle(this.last_Sync_Cursor.getInt(this.last_Sync_Cursor.getColumnIndex("obcebutle")));
				myZmPo.setWartosc(this.last_Sync_Cursor.getFloat(this.last_Sync_Cursor.getColumnIndex("wartosc")));
				myZmPo.setAlocaltime(this.last_Sync_Cursor.getString(this.last_Sync_Cursor.getColumnIndex("droidtime")));
				myZmPo.setStatusZam(this.last_Sync_Cursor.getInt(this.last_Sync_Cursor.getColumnIndex("statusZam")));
				myZmPo.setRodzajDokSprzed(this.last_Sync_Cursor.getInt(this.last_Sync_Cursor.getColumnIndex("rodzajDokSprzed")));
				myZmPo.setPowod_niezrealizowania(this.last_Sync_Cursor.getInt(this.last_Sync_Cursor.getColumnIndex("powod_niezrealizowania")));
				myZmPo.setTowrguid(this.last_Sync_Cursor.getString(this.last_Sync_Cursor.getColumnIndex("towrguid")));
				
				myList.add(myZmPo);
				this.last_Sync_Cursor.moveToNext();		
			}
		} finally {
			if ( ! this.last_Sync_Cursor.isClosed() ) {
				this.last_Sync_Cursor.close();
				this.last_Sync_Cursor = null;
			}
		}
				
		Type listType = new TypeToken<ArrayList<ZmPoSimple>>(){}.getType();
		String json = new Gson().toJson(myList, listType);
		
		return json;
	}
	
	/**
	 * Does the same as ZmNgSimpleToGson for Zaleglosci rows with status 3 or 4. The exported
	 * alocaltime again comes from droidtime, and each row is stamped with idDevice and the wyjazd.
	 */
	public String ZaleglosciSimpleToGson() {

		if ( this.last_Sync_Cursor != null && !this.last_Sync_Cursor.isClosed() ) {
			this.last_Sync_Cursor.close();
		}
		
		String selectZalegloSQL = "" +
				"SELECT _id, kontrguid, zmngguid" + 
				", datawystaw, dozaplaty, rozliczono" + 
				", alocaltime, idnOpNg" +
				", status, droidtime" +
		 " FROM zaleglosci" +
		 " WHERE status in (3, 4) " +
		 " AND wyjazd =  ? "
		;
		
		this.last_Sync_Cursor = this.dbGlobalAdapter.db.rawQuery(selectZalegloSQL, new String[] { mWyjazdId });
		this.last_Sync_Cursor.moveToFirst();
		ArrayList<ZaleglosciSimple> myList = new ArrayList<ZaleglosciSimple>();
		
		myList.clear();
		
		try {
			while(!last_Sync_Cursor.isAfterLast()) 
			{
				ZaleglosciSimple myZaleglosci = new ZaleglosciSimple();
				myZaleglosci.set_id(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("_id")));
				myZaleglosci.setKontrguid(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("kontrguid")));
				myZaleglosci.setZmngguid(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("zmngguid")));
				myZaleglosci.setDatawystaw(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("datawystaw")));
				myZaleglosci.setRozliczono(last_Sync_Cursor.getFloat(last_Sync_Cursor.getColumnIndex("rozliczono")));
				myZaleglosci.setDoZaplaty(last_Sync_Cursor.getFloat(last_Sync_Cursor.getColumnIndex("dozaplaty")));
				myZaleglosci.setAlocaltime(last_Sync_Cursor.getString(last_Sync_Cursor.getColumnIndex("droidtime")));
				myZaleglosci.setIdnOpNg(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("idnOpNg")));
				myZaleglosci.setStatus(last_Sync_Cursor.getInt(last_Sync_Cursor.getColumnIndex("status")));
				myZaleglosci.setIdDevice(idDevice);
				myZaleglosci.setWyjazd(mWyjazdId);
				myList.add(myZaleglosci);
				
				last_Sync_Cursor.moveToNext();		
			}
		} finally {
			if ( ! this.last_Sync_Cursor.isClosed() ) {
				this.last_Sync_Cursor.close();
				this.last_Sync_Cursor = null;
			}
		}
		
		Type listType = new TypeToken<ArrayList<ZaleglosciSimple>>(){}.getType();
		String json = new Gson().toJson(myList, listType);
		
		return json;
	}
	
	public Boolean SyncZmNgSimpleSqliteToMysql() {
		
		InputStream instream = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		DefaultHttpClient client = null;
		Boolean result = false;
		
		try {

			MySettings mySettings = new MySettings();
			mySettings.readData(mContext);
					    			
			HttpParams httpParams = new BasicHttpParams();
			
			client = new DefaultHttpClient(httpParams);
			// AuthScope with a null host and port -1 applies these credentials to any host and
			// port the client contacts.
			client.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials("<username>", "<password>"));
						
			String mRootUrl = "";
			
			int idx = mySettings.getServerIp().toLowerCase().indexOf("http");
			if (idx != 0) {
				mHTTP = "http://";
			}
			
			if (mySettings.getDeviceId().equals("debug")) {
				mRootUrl = mHTTP + mySettings.getServerIp() + "/" + mWEB_PATH + "_debug/gd_zmng.php";
			} else {
				mRootUrl = mHTTP + mySettings.getServerIp() + "/" + mWEB_PATH + "/gd_zmng.php";
			}
			
			String jsonStr = ZmNgSimpleToGson();
							
			if (jsonStr.length() < 4) { //[] zwrotka ZAWSZE musi cos byc
				Log.i("GasDroid", "ZmNgSimpleToGson - brak zmian");
				// Returning true here lets ExportDateToServer continue its && chain when this
				// table has no changes.
				return true;
			}
			
			HttpPost request = new HttpPost(mRootUrl);
		    request.setEntity(new ByteArrayEntity(jsonStr.getBytes("UTF8")));
		    request.setHeader("Content-type", "application/json");
			
		    response = client.execute(request);
			entity = response.getEntity();
		    
			// A reply without an entity leaves result at false, so the export chain stops.
			if (entity != null) {
				instream = entity.getContent();
				
				String responseText = ConvertStrim.convertStreamToString(instream);
				
				if (DEBUG) {
					Log.d("GasDroid", "ZmNg Odpowiedz is " + responseText);
					Log.d("GasDroid", "ZmNg Status line "  + response.getStatusLine().getStatusCode());
				}
				
				if (response.getStatusLine().getStatusCode() != 200){
					
					result = false;
					
					// Html.fromHtml strips the markup so the dialog shows the plain text of an
					// HTML error page.
					String errorMessage = Html.fromHtml(responseText).toString();

					// The dialog must be built and shown on the UI thread, because this method
					// runs on the worker thread that made the request.
					mActivity.runOnUiThread(new Runnable() {
					    public void run() {
							AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
							alertDialog.setTitle("Błąd...");
						    alertDialog.setMessage(errorMessage);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface dialog, int which) {                     	    
							         return;
				   }});  
						alertDialog.show();
					    }
					});
					
				} else {
					result = true;
				}
			}
			
		} catch (Throwable t) {
			Log.e("GasDroid", t.getMessage());
		} finally {
			if (client != null) {
				// Shutting down the connection manager releases the sockets of this short-lived
				// client on every path, including the early return.
				client.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}

	/**
	 * Does the same as SyncZmNgSimpleSqliteToMysql, but sends the ZmPo export to gd_zmpo.php.
	 */
	public Boolean SyncZmPoSimpleSqliteToMysql() {
					
		InputStream instream = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		DefaultHttpClient client = null;
		Boolean result = false;
		
		try {
			
			MySettings mySettings = new MySettings();
			mySettings.readData(mContext);
					    			
			HttpParams httpParams = new BasicHttpParams();
			
			client = new DefaultHttpClient(httpParams);
			client.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials("<username>", "<password>"));
						
			String mRootUrl = "";
			
			int idx = mySettings.getServerIp().toLowerCase().indexOf("http");
			if (idx != 0) {
				mHTTP = "http://";
			}
			
			if (mySettings.getDeviceId().equals("debug")) {
				mRootUrl = mHTTP + mySettings.getServerIp() + "/" + mWEB_PATH + "_debug/gd_zmpo.php";
			} else {
				mRootUrl = mHTTP + mySettings.getServerIp() + "/" + mWEB_PATH + "/gd_zmpo.php";
			}
			
			String jsonStr = ZmPoSimpleToGson();
							
			if (jsonStr.length() < 4) { //[] zwrotka ZAWSZE musi cos byc
				Log.i("GasDroid", "ZmPoSimpleToGson - brak zmian");
				return true;
			}
			
			HttpPost request = new HttpPost(mRootUrl);
		    request.setEntity(new ByteArrayEntity(jsonStr.getBytes("UTF8")));
		    request.setHeader("Content-type", "application/json");
			
		    response = client.execute(request);
			entity = response.getEntity();
		    
			if (entity != null) {
				instream = entity.getContent();
				
				String responseText = ConvertStrim.convertStreamToString(instream);
				
				if (DEBUG) {
					Log.d("GasDroid", "ZmPo Odpowiedz is " + responseText);
					Log.d("GasDroid", "ZmPo Status line "  + response.getStatusLine().getStatusCode());
				}
				
				if (response.getStatusLine().getStatusCode() != 200){

					result = false;
					
					String errorMessage = Html.fromHtml(responseText).toString();

					mActivity.runOnUiThread(new Runnable() {
					    public void run() {
							AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
							alertDialog.setTitle("Błąd...");
						    alertDialog.setMessage(errorMessage);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface dialog, int which) {                     	    
							         return;
				   }});  
						alertDialog.show();
					    }
					});
					
				} else {
					result = true;
				}
			}
			
		} catch (Throwable t) {
			Log.e("GasDroid", t.getMessage());
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}
	
	/**
	 * Does the same as SyncZmNgSimpleSqliteToMysql, but sends the Zaleglosci export to
	 * gd_zaplaty.php.
	 */
	public Boolean SyncZaleglosciSimpleSqliteToMysql() {
				
		InputStream instream = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		DefaultHttpClient client = null;
		Boolean result = false;
		
		try {
			
			MySettings mySettings = new MySettings();
			mySettings.readData(mContext);
					    			
			HttpParams httpParams = new BasicHttpParams();
			
			client = new DefaultHttpClient(httpParams);
			client.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials("<username>", "<password>"));
						
			String mRootUrl = "";
						
			int idx = mySettings.getServerIp().toLowerCase().indexOf("http");
			if (idx != 0) {
				mHTTP = "http://";
			}
			
			if (mySettings.getDeviceId().equals("debug")) {
				mRootUrl = mHTTP + mySettings.getServerIp() + "/" + mWEB_PATH + "_debug/gd_zaplaty.php";
			} else {
				mRootUrl = mHTTP + mySettings.getServerIp() + "/" + mWEB_PATH + "/gd_zaplaty.php";
			}
			
			String jsonStr = ZaleglosciSimpleToGson();
							
			if (jsonStr.length() < 4) { //[] zwrotka ZAWSZE musi cos byc
				Log.i("GasDroid", "ZaleglosciSimpleToGson - brak zmian");
				return true;
			}
			
			HttpPost request = new HttpPost(mRootUrl);
		    request.setEntity(new ByteArrayEntity(jsonStr.getBytes("UTF8")));
		    request.setHeader("Content-type", "application/json");
			
		    response = client.execute(request);
			entity = response.getEntity();
		    
			if (entity != null) {
				instream = entity.getContent();
				
				String responseText = ConvertStrim.convertStreamToString(instream);
				
				if (DEBUG) {
					Log.d("GasDroid", "Zaleglosci Odpowiedz is " + responseText);
					Log.d("GasDroid", "Zaleglosci Status line "  + response.getStatusLine().getStatusCode());
				}
				
				if (response.getStatusLine().getStatusCode() != 200){

					result = false;
					
					String errorMessage = Html.fromHtml(responseText).toString();

					mActivity.runOnUiThread(new Runnable() {
					    public void run() {
							AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
							alertDialog.setTitle("Błąd...");
						    alertDialog.setMessage(errorMessage);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface dialog, int which) {                     	    
							         return;
				   }});  
						alertDialog.show();
					    }
					});
					
				} else {
					result = true;
				}
			}
			
		} catch (Throwable t) {
			Log.e("GasDroid", t.getMessage());
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}

	@Override
	public void refreshViews() {
		
	}

	@Override
	public void retrieveListDataInModel() throws IOException {
		
	}

	@Override
	public void onDialogCanceled() {
		
	}

	@Override
	public String getTitleDlg() {
		return null;
	}

	@Override
	public String getMessageDlg() {
		return null;
	}

	@Override
	public boolean getDEF_PRINTER_ACTIVE() {
		return false;
	}
	
	/**
	 * Reports true only when the Wi-Fi or the mobile network is connected; other transports count
	 * as no network. Every Execute* method calls this before sending any request.
	 */
	private Boolean checkConnectionStatus(){
		
		Boolean result = false;
		
		ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (wifi != null && wifi.isConnected()){
			Log.i("GasDroid", "Wifi");
			result = true;
		} else if (mobile != null && mobile.isConnected()){
			Log.i("GasDroid", "Mobile 3G");
			result = true;
		} else {
			Log.i("GasDroid", "No Network");
		}
		
		return result;
	}
		
	/////////////Magazyn//////
	public void useGsonMagazyn(String Result)	{
		
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<Magazyn>>(){}.getType();
		magazynList = gson.fromJson(Result, listType);
	}
	
	/**
	 * Inserts each Magazyn element with the current wyjazd. Each insert has its own try, so one
	 * failing row is logged and the rest are still written, and the finally block empties the
	 * list.
	 */
	public void addToDataBaseMagazyn(String aResponse) {
				
		try {
			
			if ( magazynList.isEmpty() ){
				return;
			}
			
			Iterator<Magazyn> itr =  magazynList.iterator();
			while ( itr.hasNext() ) {
				Magazyn element = itr.next();
				
				element.setWyjazd(mWyjazdId);
				
				try {
					dbGlobalAdapter.insertMagazyn(element);
				} catch (Exception ex) {
					Log.e("GasDroid", "addToDataBaseMagazyn " + ex.getMessage());
				}
					
			}
		} finally {
			
			magazynList.clear();
		}
		
	}
	
	/**
	 * Creates and opens an adapter when none exists and reopens it if its database was closed.
	 * Errors are printed, and the method returns whether the database is open afterwards.
	 */
	private Boolean OpenDataBase() {
		
		try {
			
			if (dbGlobalAdapter == null) {
				dbGlobalAdapter = new DBGlobalAdapter(mContext);
				dbGlobalAdapter.open();
			}
			
			if (!dbGlobalAdapter.db.isOpen()) {
				dbGlobalAdapter.open();
			}
			
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		return dbGlobalAdapter.db.isOpen();				
	}

	private void CloseDataBase() {
		
	}
	
	/**
	 * Debug helper that logs, under the given label, whether the adapter is null, open or closed.
	 */
	private void InfoLogDbGlobalAdapter(String aMiejsce) {
		
		if (dbGlobalAdapter != null) {

			if (dbGlobalAdapter.db.isOpen()) {
				Log.d("GasDroid", aMiejsce + ": dbGlobalAdapter Is Open ");	
			} else {
				Log.d("GasDroid", aMiejsce + ": dbGlobalAdapter NOT Open");	
			}
			
		} else {
			Log.d("GasDroid", aMiejsce + ": dbGlobalAdapter NULL");	
		}
	}
}
