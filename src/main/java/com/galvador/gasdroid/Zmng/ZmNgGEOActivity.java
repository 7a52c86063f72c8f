/*
 * Lists customers near a GPS position, as JSON from a server, and lets the user start an order for
 * one of them or record why nothing was sold. onStart opens the local database and runs a
 * synchronize task. The task fills the response field off the main thread through
 * retrieveListDataInModel, then calls refreshViews, which parses response into myList and binds
 * the list. A tap imports the customer's open payments in a background task and shows them. From
 * there, or directly when there are none, a product dialog leads to an order header and lines in
 * SQLite and to the order item screen. A long tap inserts a header at once and opens the reason
 * dialog. The menu's search switches every later reload from the position query to a text query.
 */
package com.galvador.gasdroid.Zmng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.Base.Async.AbstractSynchronizeDataTask;
import com.galvador.gasdroid.Base.Async.IAsyncActivity;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Main.MyToast;
import com.galvador.gasdroid.Main.SyncSQLiteMySQL;
import com.galvador.gasdroid.Networking.WebServiceRequest;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Utils.DateTimeUtils;
import com.galvador.gasdroid.Utils.MyMD5;
import com.galvador.gasdroid.Zmpo.PowodNiezrealizowaniaDlg;
import com.galvador.gasdroid.Zmpo.PowodyNiezrealizowani;
import com.galvador.gasdroid.Zmpo.ZatwierdzActivity;
import com.galvador.gasdroid.Zmpo.ZmPo;
import com.galvador.gasdroid.Zmpo.ZmPoItemActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmNgGEOActivity extends LoginAbstractActivity implements IAsyncActivity, IDatabaseStructure, IDefine {
    /**
     * Names of the remote functions given to WebServiceRequest. The count query always runs before
     * the search query, and only the gps query carries the coordinates.
     */
    private static final String GET_METHOD_NAME_SEARCH_KONTRAH_COUNT = "KONTRLIST.pre.search.count";
    private static final String GET_METHOD_NAME_SEARCH_KONTRAH = "KONTRLIST.search";
    /**
     * Text box inside the search dialog view, inflated once in onCreate. Its current text is read
     * on the background thread as the "search" parameter.
     */
    private EditText dialogetSearchEdit;
    private static final String GET_METHOD_NAME_GPS_KONTRAH = "KONTRLIST.gps";
    /**
     * Request key under which the trip id is sent with both search queries.
     */
    private static final String WYJAZD_ID_KEY = "wyjazd";
    private String adresFV;
    /**
     * Id handed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_SEARCH = 1;
	private DBGlobalAdapter dbGlobalAdapter = null;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Customers currently bound to the list, so a row position is an index into it. refreshViews
	 * replaces it, keeping the old list when parsing gives null.
	 */
	private ArrayList<ZmNg> myList = null;
	/**
	 * Position of the last tapped row, -1 before any tap. CreateZmNg reads it, so it must be set
	 * before that call.
	 */
	private int _idKontrah = -1;

	/**
	 * Holds the GUID of the customer last passed through CreateZmNg ("Brak" before that). It is
	 * read when the intents to the item and confirm screens are built.
	 */
	private String kontrGUID[] = {"Brak"};
	private Intent myIntent;
	private String adres;
	private String nazwa;
    private View uwagiDialogView;
    private String uwaga;
    private View searchDialogView;
    private TextView tvUwagi;
    private String kontrahSymbol;
    /**
     * Promotion values of the chosen customer. CreateZmNg sets them and they travel to the item
     * screen as intent extras.
     */
    private int mProm_interval = 0;
    private int mProm_dsb = 0;
	/**
	 * Chooses which server query a reload runs. It starts as "GPS_KONTRAH", and once it is set to
	 * "SEARCH_KONTRAH" nothing sets it back.
	 */
	private String modeEdit = "GPS_KONTRAH";
    /**
     * Product rows from magazyn. The cursor stays open after the product dialog closes, because
     * CreateZmPo moves back to the chosen rows. It is closed in onStop or before the next product
     * query.
     */
    private Cursor mCursor;
	/**
	 * Checked flags, parallel to choiceList, one per item shown in the product dialog.
	 */
	boolean[] choiceListBoolean;
	CharSequence[] choiceList;
    // cursor rows shown in the product choice list, by choice index
    private ArrayList<Integer> choicePositions;
    /**
     * Raw JSON reply shared between the background fetch, which writes it, and refreshViews, which
     * parses it on the main thread.
     */
    private String response;
    private Button mBtnSearchMenu;
    private String mLongitude;
    private String mLatitude;
    /**
     * Last synchronize task started by onStart or the handler; the search dialog starts its own
     * task without storing it.
     */
    private AbstractSynchronizeDataTask ASDT = null;
    /**
     * Trip id read once in onCreate and sent with search requests. Other code calls getmWyjazdId()
     * each time instead.
     */
    private String mWyjazdId;

    /**
     * Only what == 0 reloads the list; the what == 1 message sent by the reason dialog is ignored
     * here. The reload runs in a synchronize task, which asks the server off the main thread and
     * then rebuilds the views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ASDT = new AbstractSynchronizeDataTask(mContext, ZmNgGEOActivity.this);
                ASDT.execute();
            }
        }
    };
    /**
     * Reads "Longitude" and "Latitude" from the launching intent. They are sent with the GPS query
     * and stored in every order header created here, so both must be set before any list load.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
        mActivity = this;
        Intent i = getIntent();
        mLongitude = i.getStringExtra("Longitude");
        mLatitude = i.getStringExtra("Latitude");
        mWyjazdId = getmWyjazdId();
		setContentView(R.layout.list_geo_layout);
		dbGlobalAdapter = new DBGlobalAdapter(mContext);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated once and kept, so the search text survives between searches and the background
        // request can read it.
        searchDialogView = inflater.inflate(R.layout.search_contact_dialog, (ViewGroup) findViewById(R.id.layout_root));
        dialogetSearchEdit = searchDialogView.findViewById(R.id.etSearchEdit);
        // The button opens the options menu, whose only handled item opens the search dialog.
        mBtnSearchMenu = findViewById(R.id.btnSearchMenu);
        mBtnSearchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

	}

	@Override
	protected void onStart() {
		// Reopens the database that onStop closed; the product query and the open payments query
		// depend on it.
		dbGlobalAdapter.close();
		dbGlobalAdapter.open();
		super.onStart();
        // The old task is only forgotten here, not cancelled.
        if (ASDT != null && mContext != null) {
            ASDT = null;
        }
        // Every start reloads the list in whatever mode modeEdit holds, so after a search,
        // returning to this screen repeats the search instead of the GPS query.
        ASDT = new AbstractSynchronizeDataTask(mContext, this);
        ASDT.execute();
	}

	@Override
	protected void onStop() {
		// The product cursor is dropped here, so a product dialog still open across a stop has no
		// rows for CreateZmPo.
		if (mCursor != null && mCursor.isClosed() == false) {
			mCursor.close();
			mCursor = null;

		}
		dbGlobalAdapter.close();
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public String getMessageDlg() {
        return "Pobieranie GEO listy kontrahentow z bazy ";
	}

	@Override
	public String getTitleDlg() {
		return "GasDroid";
	}

	@Override
	public void onDialogCanceled() {
	}

	/**
	 * Rebuilds the list from the JSON in response. Gson returns null for an empty or null string,
	 * and in that case the previous list stays, so the rows shown and the taps on them agree.
	 */
	@Override
	public void refreshViews() {
		// Kept so the previous list can be restored when Gson yields null for an empty or null
		// reply.
		ArrayList<ZmNg> shownList = myList;
		myList = new ArrayList<ZmNg>();
		myList.clear();
        Type listType = new TypeToken <ArrayList <ZmNg>>() {
        }.getType();
        Gson mGson = new Gson();
        myList = mGson.fromJson(response, listType);
        if (myList == null) {
            myList = shownList;
        }
        ListView lv = findViewById(R.id.ListView);
		// A long tap records the row, inserts an order header for that customer right away and
		// opens the reason dialog keyed by the new header GUID. The dialog gets a null database
		// adapter.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				_idKontrah = position;
                String zmNgGUID = CreateZmNg();
                new PowodNiezrealizowaniaDlgLocal(view.getContext(), null, zmNgGUID, true).Execute(0);
				return true;
			}

		});
		// Both listeners are set again on each refresh and read myList only at tap time, so they
		// follow the list that is bound at that moment.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_idKontrah = position;
                // Parameters are the customer GUID, an empty trip date and an empty header GUID.
                // They go in that order to ImportZaleglosciForKontrah.
                String[] paramsS = {myList.get(_idKontrah).getKontrguid(), "", ""};
				new GetZaleglosciKontrahTask().execute(paramsS);
			}

		});
		try {
			// With a null list no adapter is set, and whatever adapter the ListView already had
			// stays.
			if (mContext != null && myList != null) {
				MyArrayAdapter myArrayAdapter = new MyArrayAdapter(mContext,
						R.layout.list_item, myList);
				lv.setAdapter(myArrayAdapter);
			}
		} catch (Exception e) {
            Log.e("GasDroid", "myArrayAdapter " + e.getMessage());
		}
	}


	/**
	 * Shows a multi-choice list of this trip's products from the local magazyn table. OK with at
	 * least one item checked writes the order header and its lines, then opens the item screen for
	 * the customer at _idKontrah.
	 */
	private void CreateZamowienieDlaKontrah(int i) {
		if (mCursor != null && mCursor.isClosed() == false) {
			mCursor.close();
		}

		ArrayList<String> mySList = new ArrayList<String>();
		// Dialog items skip some cursor rows, so this maps each dialog index to its cursor row.
		choicePositions = new ArrayList<Integer>();
		mCursor = dbGlobalAdapter.db.rawQuery("SELECT guid, symbol, "
						+ "cena as KEY_CENA, "
						+ "cena_minimalna as KEY_CENA_MINIMALNA_MAG"
						+ ", nazwa, vat FROM "
						+ "magazyn  WHERE "
						+ "wyjazd = ? ",
				new String[]{getmWyjazdId()});

		// On an empty result getCount() is 0, the loop does not run and the dialog shows no items.
		mCursor.moveToFirst();
		// Rows with a null guid, or whose name contains "_vat8", are left out. If row 1 of rows
		// 0..3 is left out, choicePositions is [0, 2, 3] and dialog item 1 means cursor row 2.
		for (int ii = 0; ii < mCursor.getCount(); ii++) {
			if (mCursor.getString(0) != null) {
				if (!mCursor.getString(4).contains("_vat8")) {
                    mySList.add(mCursor.getString(1));
                    choicePositions.add(mCursor.getPosition());
                }
			}
			mCursor.moveToNext();

		}

        choiceList = mySList.toArray(new CharSequence[mySList.size()]);
        // Starts all false. The framework writes each toggle into this same array, which is why
        // the click listener is empty and the OK handler reads the array.
        choiceListBoolean = new boolean[mySList.size()];
		Arrays.fill(choiceListBoolean, Boolean.valueOf(false));
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Lista towarów");
        builder.setMultiChoiceItems(choiceList, choiceListBoolean,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {

                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Becomes true at the first checked item and stays true; for flags [false, true,
                // false] the result is true.
                boolean JestOk = false;
                for (int i = 0; i < choiceListBoolean.length; i++) {
                    JestOk = (JestOk ? JestOk : choiceListBoolean[i]);
                }
                if (!JestOk) {
                    new MyToast(mActivity).Show("Nie został wybrany żaden towar!", Toast.LENGTH_LONG);
                } else {

                    // CreateZmNg, called next, sets both from the customer, so the intent carries
                    // the customer's promotion values.
                    mProm_interval = 0;
                    mProm_dsb = 0;
                    String newZmNgGUID;
                    // The header is written first because every order line stores its GUID.
                    newZmNgGUID = CreateZmNg();
                    CreateZmPo(newZmNgGUID);

                    myIntent = new Intent(mContext,
                            ZmPoItemActivity.class);
                    myIntent.putExtra("kontrahGUID", kontrGUID[0]);
                    myIntent.putExtra("zmNgGUID", newZmNgGUID);
                    myIntent.putExtra("kontrahSymbol", kontrahSymbol);
                    myIntent.putExtra("NavBarInfoString", adres);
                    myIntent.putExtra("NavBarString", nazwa);
                    myIntent.putExtra("uwaga", uwaga);
                    myIntent.putExtra("editMode", "BEZPOSREDNIA");
                    myIntent.putExtra("prom_interval", mProm_interval);
                    myIntent.putExtra("prom_dsb", mProm_dsb);

                    // When the customer has a note, the note dialog is shown first and its OK
                    // button does the finish and start. Otherwise both happen here.
                    if (uwaga.length() > 0) {
                        Dialog uwagiDlg = ShowUwagiDlg("Uwaga " + kontrahSymbol,
                                uwaga);
                        uwagiDlg.show();

                    } else {
                        finish();
                        // 22211 is the request code onActivityResult checks to close this screen.
                        startActivityForResult(myIntent, 22211);
                    }
                }

            }
        });

		builder.setNegativeButton("Anuluj",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Inserts a new order header for myList[_idKontrah], so _idKontrah must be a valid index. It
	 * also stores that customer's GUID, symbol, address, name, promotion values and note in
	 * fields. The intents built later and the reason dialog read those fields.
	 */
	private String CreateZmNg() {
		if (dbGlobalAdapter.db.isOpen() == false) {
			dbGlobalAdapter.open();
		}
		// The header GUID is the MD5 of trip id, device name and current date-time text.
		String zmNgGUID = MyMD5.MD5(getmWyjazdId() + getmDeviceName() + DateTimeUtils.GetDateTimeNow24());
		ZmNg zmNg = new ZmNg();
		kontrGUID[0] = myList.get(_idKontrah).getKontrguid();
		kontrahSymbol = myList.get(_idKontrah).getKontrsymbol();
		adres = myList.get(_idKontrah).getAdres();
		nazwa = myList.get(_idKontrah).getNazwa();
		adresFV = myList.get(_idKontrah).getAdresFV();
		uwaga = myList.get(_idKontrah).getUwagi();
		int rodzajDok = myList.get(_idKontrah).getRodzajDok();
		int rodzaj_klienta = myList.get(_idKontrah).getRodzaj_klienta();
		String terminPlatnosci = myList.get(_idKontrah).getTerminPlatnosci();
		int sposobPlatnosci = myList.get(_idKontrah).getSposobPlatnosci();
		zmNg.setZmngguid(zmNgGUID);
		zmNg.setKontrsymbol(kontrahSymbol);
		zmNg.setNazwa(nazwa);
		zmNg.setKontrguid(kontrGUID[0]);
		zmNg.setAdres(adres);
		zmNg.setAdresFV(adresFV);
		zmNg.setKolejnosc(myList.get(_idKontrah).getKolejnosc());
		zmNg.setLatitude(mLatitude);
		zmNg.setLongitude(mLongitude);
		zmNg.setStatus(0);
		zmNg.setZaleglosci(0);
		zmNg.setNip(myList.get(_idKontrah).getNip());
		zmNg.setTelefon(myList.get(_idKontrah).getTelefon());
		// Fixed document number text for every header inserted from this screen; status and
		// outstanding amount both start at 0.
		zmNg.setNrDok("KontrahGEO");
		zmNg.setAlocaltime("" + 0);
		zmNg.setDroidtime(DateTimeUtils.GetDateTimeNow24());
        zmNg.setWyjazd(getmWyjazdId());
		zmNg.setRodzajDok(rodzajDok);
		zmNg.setTerminPlatnosci(terminPlatnosci);
		zmNg.setSposobPlatnosci(sposobPlatnosci);
		zmNg.setRodzaj_klienta(rodzaj_klienta);
		zmNg.setStan_klatki(myList.get(_idKontrah).getStan_klatki());
		// Also kept in fields, because the item screen intent is built from them.
		mProm_interval = myList.get(_idKontrah).getProm_interval();
		mProm_dsb = myList.get(_idKontrah).getProm_dsb();
		zmNg.setProm_interval(mProm_interval);
		zmNg.setProm_dsb(mProm_dsb);
		dbGlobalAdapter.insertGEOZmNg(zmNg);
        return zmNgGUID;

	}

	/**
	 * Inserts one order line for each checked product. It needs mCursor still open from
	 * CreateZamowienieDlaKontrah and choiceListBoolean filled by that dialog.
	 */
	private void CreateZmPo(String GUIDZmNg) {
		if (dbGlobalAdapter.db.isOpen() == false) {
			dbGlobalAdapter.open();
		}
		int mCount = choiceListBoolean.length;
		for (int i = 0; i < mCount; i++) {
			if (choiceListBoolean[i]) {
				// Translates the dialog index to the cursor row; with choicePositions [0, 2, 3],
				// checked item 2 reads row 3.
				mCursor.moveToPosition(choicePositions.get(i));
				ZmPo zmPo = new ZmPo();
				zmPo.setTowrguid(mCursor.getString(0));
				zmPo.setTowar(mCursor.getString(1));
				zmPo.setZmngguid(GUIDZmNg);
                // Appending the index keeps line GUIDs apart when several lines are made in the
                // same time unit: items 0 and 2 hash different strings.
                zmPo.setZmpoguid(MyMD5.MD5(getmWyjazdId() + getmDeviceName() + DateTimeUtils.GetDateTimeNow24() + i));
				zmPo.setAlocaltime("" + 0);
				zmPo.setDroidtime(DateTimeUtils.GetDateTimeNow24());
                zmPo.setWyjazd(getmWyjazdId());
				// Column 5 is vat in the magazyn query; columns 0 and 1 are guid and symbol.
				zmPo.setVat(mCursor.getFloat(5));
				float mCena = -1;
				// Every line is stored with price -1; the cena columns of the query are not read
				// here.
				zmPo.setCena(mCena);
				dbGlobalAdapter.insertGEOZmPo(zmPo);
			}
		}

	}

    /**
     * Runs in the synchronize task's background thread, so the server is asked off the main
     * thread; the task rebuilds the views afterwards.
     */
    @Override
	public void retrieveListDataInModel() throws IOException {
        localRetrieveListDataInModel();
	}

    /**
     * Compares by reference. This matches because modeEdit is only ever given string literals in
     * this class, and identical literals are the same interned object.
     */
    public void localRetrieveListDataInModel() throws IOException {
        if (modeEdit == "GPS_KONTRAH") {
            findGeoKontrahInExternalSerwer();
        } else {
            SearchKontrah();
        }
    }



    /**
     * The reply goes into response for refreshViews; the return value is always null.
     */
    public String[] findGeoKontrahInExternalSerwer() {
        response = getDateFromWebServiceRequest(GET_METHOD_NAME_GPS_KONTRAH);
        return null;

    }

    /**
     * Builds a request for the given function and returns the reply, also storing it in response.
     * In GPS mode it sends the session id, plus the coordinates for the gps function. In search
     * mode it sends the trip id and the search text.
     */
    public String getDateFromWebServiceRequest(String functionName) {
        String mId = "";
        mId = getSessionId();
        WebServiceRequest request = new WebServiceRequest(mContext);
        request.setFunctionName(functionName);
        if (modeEdit == "GPS_KONTRAH") {
            try {

                request.addKeyAndValue("id",
                        mId);
                // Reference comparison works because callers pass the constant itself.
                if (functionName == GET_METHOD_NAME_GPS_KONTRAH) {
                    request.addKeyAndValue("longitude", mLongitude);
                    request.addKeyAndValue("latitude", mLatitude);
                }
            } catch (IOException e1) {
                Log.e("GasDroid", "ZmNgGEO - getDateFromWebServiceRequest - " + functionName + " : " + e1.getMessage());
            }
        } else {
            try {
                request.addKeyAndValue(WYJAZD_ID_KEY, mWyjazdId);
                request.addKeyAndValue("search",
                        dialogetSearchEdit.getText().toString());

            } catch (IOException e) {
                Log.e("GasDroid", "ZmNgGEO - getDateFromWebServiceRequest - " + functionName + " : " + e.getMessage());
            }

        }
        response = "";
        try {
            // On an IOException a second attempt runs with execute(true), which the log text calls
            // the backup server. If both fail, the result is the empty string.
            response = request.execute(false);
        } catch (IOException e) {
            Log.v("GasDroid", "Łączenie z serwerem zapasowym");
            try {
                response = "";
                response = request.execute(true);
            } catch (IOException e1) {
                Log.e("GasDroid", "err " + e1.getMessage());
            }
        }
        return response;
    }

    @Override
    public boolean getDEF_PRINTER_ACTIVE() {
        return false;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(getApplication());
		mi.inflate(R.menu.zmnggeo_item, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.zmnggeo_item1:
				// showDialog builds the dialog through onCreateDialog only the first time, then
				// shows the same instance again.
				showDialog(DIALOG_SEARCH);
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Switches the screen to search mode for the rest of its life. The server is asked for a match
     * count first, and the full list is fetched only when the count is between 1 and 30. Runs in
     * the synchronize task's background thread, so toasts go to the main thread and the task
     * rebuilds the views; when no list comes, response gets the last list back.
     */
    public void SearchKontrah() {
        modeEdit = "SEARCH_KONTRAH";
        Integer recordCount = 0;
        // Saved so every failed or rejected search can put the list on screen back into response.
        final String lastList = response;
        response = "";
        response = getDateFromWebServiceRequest(GET_METHOD_NAME_SEARCH_KONTRAH_COUNT);
        // A reply of 4 characters or fewer counts as a connection error; for example "[]" (2
        // characters) takes the else branch.
        if (response.length() > 4) {
            try {
                JSONArray jArray = new JSONArray(response);
                // Reads "ile" from the first array element: [{"ile":12}] gives 12, which lets the
                // full search run.
                JSONObject json_data = new JSONObject(jArray.get(0).toString());
                recordCount = json_data.getInt("ile");
                // Only counts from 1 to 30 fetch the list: 0 and 31 both restore the last list and
                // show a toast.
                if (recordCount < 1) {
                    response = lastList;
                    ShowToastOnUiThread("Żaden kontrahent nie spełnia warunków wyszukiwania.");
                    return;

                }
                if (recordCount > 30) {
                    response = lastList;
                    ShowToastOnUiThread("Za dużo odnalezionych kontrahentów. Proszę zawęzić warunki wyszukiwania");
                    return;

                }
            } catch (JSONException e) {
                // A JSON error is only printed; recordCount does not stop the flow then, and the
                // full search still runs.
                e.printStackTrace();
            }
        } else {

            response = lastList;
            ShowToastOnUiThread("Błąd połączenia ze zdalnym serwerem");
            return;
        }

        response = "";
        response = getDateFromWebServiceRequest(GET_METHOD_NAME_SEARCH_KONTRAH);
        // A short reply leaves the current list on screen unchanged: the task shows the last list
        // again, as it shows a new one.
        if (response.length() <= 4) {
            response = lastList;
        }
    }

    /**
     * Wraps the search view inflated in onCreate; OK reloads the list by text, Cancel does
     * nothing.
     */
    private Dialog getSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Wyszukaj ciąg znaków");
        builder.setView(searchDialogView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The search runs in a synchronize task, off the main thread (see SearchKontrah).
                modeEdit = "SEARCH_KONTRAH";
                new AbstractSynchronizeDataTask(mContext, ZmNgGEOActivity.this).execute();
            }
        });
        builder.setNegativeButton("Anuluj", null);
        return builder.create();
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DIALOG_SEARCH yield null.
		Dialog result = null;
		switch (id) {
			case DIALOG_SEARCH:
				result = getSearchDialog();
				break;
			default:
				break;
		}
		return result;
	}

    /**
     * Inflates a fresh note layout on each call and points tvUwagi at its text view. ShowUwagiDlg
     * relies on this running before it sets the text.
     */
    private View getCustomDialogLayout() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customLayout = inflater.inflate(R.layout.dialog_layout, (ViewGroup) findViewById(R.id.layout_root));
        tvUwagi = customLayout.findViewById(R.id.tvUwagi);
        return customLayout;
    }


    /**
     * OK finishes this screen and starts myIntent, so myIntent must be built before the dialog is
     * shown.
     */
    public Dialog ShowUwagiDlg(String title, String uwagi) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View layout = getCustomDialogLayout();
        dialogBuilder.setView(layout);
        dialogBuilder.setTitle(title);
        tvUwagi.setText(uwagi);
        dialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivityForResult(myIntent, 22211);
                            dialog.dismiss();
                        }
    });

        return dialogBuilder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the item screen started with 22211 returns, this screen closes too.
        if (requestCode == 22211) {
            finish();
        }
    }

    /**
     * Lists the customer's unpaid documents for this trip from the local zaleglosci table, which
     * the background import fills. If there are none it goes straight to product selection.
     * Otherwise the sale button leads to product selection and cancel just closes.
     */
    private void ShowZaleglosci(String kontrahGUID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.zaleglosci_dlg_layout,
                null);
        builder.setView(dialoglayout);

        final Cursor zaleglosciCursor;

        // SimpleCursorAdapter needs the _id column. The cursor is closed by either dialog button,
        // or by Back or a touch outside.
        zaleglosciCursor = dbGlobalAdapter.db.rawQuery(
                "SELECT _id, nrdokfin, datawystaw, "
                        + "zmngguid, kontrguid, dataplatnosci"
                        + ", rozliczono, dozaplaty"
                        + ", checked, alocaltime, idnOpNg, status FROM "
                        + "zaleglosci"
                        + " WHERE status = 0 "
                        + " AND kontrguid = ? "
                        + " AND wyjazd = ? "
                        + " ORDER BY datawystaw "

                , new String[]{kontrahGUID,  getmWyjazdId()});
        // The cursor is closed before returning, because no dialog will own it.
        if (zaleglosciCursor.getCount() < 1) {
            zaleglosciCursor.close();
            CreateZamowienieDlaKontrah(_idKontrah);
            return;
        }

        final CursorAdapter adapter = new SimpleCursorAdapter(
                mContext,
                R.layout.zaleglosci_dlg_item,
                zaleglosciCursor,
                new String[]{"dataplatnosci", "dozaplaty", "datawystaw", "dozaplaty", "nrdokfin"},
                new int[]{R.id.DataPlatnosciTV, R.id.KwotaTV, R.id.DataWystawTV,
                        R.id.DoZaplatyTV, R.id.nrdokfinTV});

        final AlertDialog alert = builder.create();
        ListView zaleglosciListView = dialoglayout.findViewById(R.id.ListViewZaleglosciDlg);
        Button btn_anuluj = dialoglayout
                .findViewById(R.id.btn_anuluj);
        Button btn_sprzedaz = dialoglayout
                .findViewById(R.id.btn_sprzedaz);
        btn_anuluj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zaleglosciCursor.close();
                alert.dismiss();
            }
        });
        btn_sprzedaz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cursor is closed before the product query opens mCursor.
                alert.dismiss();
                zaleglosciCursor.close();
                CreateZamowienieDlaKontrah(_idKontrah);
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                zaleglosciCursor.close();
            }
        });
        if (!adapter.isEmpty()) {
            zaleglosciListView.setAdapter(adapter);
        }
        alert.show();
    }

    /**
     * Runs on the background thread of GetZaleglosciKontrahTask. It imports the customer's
     * payments into the local database through SyncSQLiteMySQL, using the device's ANDROID_ID and
     * the shared adapter. Any exception is only logged, so the dialog afterwards shows whatever
     * rows the table already has.
     */
    public void ImportZaleglosciForKontrah(String kontrahGUID, String dataWyjazdu, String zmngGUID) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final String idDevice = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            SyncSQLiteMySQL syncSQLiteMySQL = null;
            try {
                if (0 == 0)
                    syncSQLiteMySQL = new SyncSQLiteMySQL(
                            mContext, mActivity,
                            idDevice, dbGlobalAdapter);

                syncSQLiteMySQL.ExecuteImportZaleglosci(getSessionId(),
                        getmWyjazdId(), getmDeviceName(), kontrahGUID,
                        dataWyjazdu, zmngGUID);

            } catch (Exception e) {
                Log.e("GasDroid", "syncSQLiteMySQL err " + e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Shows a non-cancellable progress dialog, imports the payments off the main thread, then
     * shows them on the main thread.
     */
    private class GetZaleglosciKontrahTask extends AsyncTask<String[], Integer, Boolean> {
        private ProgressDialog progressDialog;
        private String response = "";
        private String kontrahGUID = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pobieranie zaległości z serwera");
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String[]... params) {

            try {
                // params[0] is the single array given to execute: customer GUID, trip date, header
                // GUID.
                kontrahGUID = params[0][0];
                ImportZaleglosciForKontrah(params[0][0], params[0][1], params[0][2]);
            } catch (Exception e) {
                Log.e("GasDroid", "GetZaleglosciKontrahTask " + e.getMessage());
            }
            // Always returns true; the result is not read in onPostExecute.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A stop while the task ran closed the database (onStop), so nothing is shown then and
            // the customer is tapped again on return.
            try {
                if (dbGlobalAdapter.db != null)
                    ShowZaleglosci(kontrahGUID);
            } finally {
                // Dismissed in finally, so the progress dialog goes away even if showing the
                // payments throws.
                progressDialog.dismiss();
            }
        }
    }

    class PowodNiezrealizowaniaDlgLocal extends PowodNiezrealizowaniaDlg {
        public PowodNiezrealizowaniaDlgLocal(Context context,
                                             DBGlobalAdapter dbAdapter,
                                             String zmNgGUID,
                                             boolean kontrahMode) {
            mContext = context;
            dbZaladunek = dbAdapter;
            _idKey = zmNgGUID;
            forKontrah = kontrahMode;
        }

        /**
         * Message 0 reloads the list through the handler and message 1 is ignored there. If the
         * chosen reason equals PowodyNiezrealizowani.KP's id, the confirm screen opens for the
         * same header in "TYLKO_KP" mode, with a zero amount and document kind 20.
         */
        @Override
        public void RefreshExternal() {
            Message msg = new Message();
            msg.arg1 = 0;
            msg.what = 0;
            ZmNgGEOActivity.this.handler.sendMessage(msg);
            msg = new Message();
            msg.arg1 = 0;
            msg.what = 1;
            ZmNgGEOActivity.this.handler.sendMessage(msg);
            if (localPowodNiezrealizowania == PowodyNiezrealizowani.KP.getIdn()) {
                Intent myIntent = new Intent(mContext,
                        ZatwierdzActivity.class);
                myIntent.putExtra("kontrahGUID", ZmNgGEOActivity.this.kontrGUID[0]);
                myIntent.putExtra("zmNgGUID", _idKey);
                myIntent.putExtra("DoZaplatyZam", (float) 0);
                myIntent.putExtra("editMode", "TYLKO_KP");
                myIntent.putExtra("RodzjaDok", 20);
                ZmNgGEOActivity.this.startActivity(myIntent);
            }

        }

        @Override
        public int Execute(int powodNiezrealizowania) {
            return super.Execute(powodNiezrealizowania);
        }
    }


    private class MyArrayAdapter extends ArrayAdapter<ZmNg> {
        Context context;
        int layoutResourceId;
        ArrayList<ZmNg> data = null;

        public MyArrayAdapter(Context context, int layoutResourceId,
                              ArrayList<ZmNg> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // A recycled row keeps its views; only a missing row is inflated, without attaching it
            // to the parent.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
            }
            ZmNg kontrahGEO = data.get(position);
            TextView tvNazwa = row.findViewById(R.id.tvNazwa);
            TextView tvAdres = row.findViewById(R.id.tvAdres);
            TextView tvTelefon = row.findViewById(R.id.tvTelefon);
            TextView tvNrTrasa = row.findViewById(R.id.tvNrTrasa);
            TextView tvTowar = row.findViewById(R.id.tvTowar);
            // Each view is null-checked, so a list_item layout without some of these ids still
            // works.
            if (tvNazwa != null) {
                tvNazwa.setText(kontrahGEO.getKontrsymbol());
                // Customers with a note show their symbol in red, others in white.
                if (kontrahGEO.getUwagi().length() > 0) {
                    tvNazwa.setTextColor(0xFFFF0000); // kolor czerwony
                } else {
                    tvNazwa.setTextColor(0xFFFFFFFF); // kolor biały
                }
            }

            if (tvAdres != null) {
                tvAdres.setText(kontrahGEO.getAdres());
            }
            if (tvNrTrasa != null) {
                // The kolejnosc value is shown as a distance: 3 becomes "<3km>".
                tvNrTrasa.setText("<" + kontrahGEO.getKolejnosc() + "km>");
            }
            if (tvTelefon != null) {
                tvTelefon.setText(kontrahGEO.getTelefon());
                // A number is formatted and prefixed, so the view reads " tel:" plus the number.
                // Trimmed, that gives the "tel:" URI the dial intent below parses.
                if (tvTelefon.getText().length() > 0) {
                    String telefonformat = PhoneNumberUtils.formatNumber(tvTelefon.getText().toString());
                    tvTelefon.setText(" tel:" + telefonformat);
                }
                tvTelefon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // tvTelefon in list_item must be a CheckedTextView for this cast.
                        CheckedTextView cTV = (CheckedTextView) v;
                        String nrTelefonu = cTV.getText().toString();
                        nrTelefonu = nrTelefonu.trim();
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse(nrTelefonu));
                            startActivity(callIntent);
                        } catch (ActivityNotFoundException activityException) {
                            Log.e("GasDroid", "Błąd dzwonienia", activityException);
                        }
                    }
                });

            }
            if (tvTowar != null) {
                // Product text is hidden but keeps its space in every row of this list.
                tvTowar.setVisibility(View.INVISIBLE);
            }

            return row;
        }

    }

}
