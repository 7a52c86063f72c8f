/*
 * Driver report screen for one trip. On every resume, PrepareData queries the local SQLite
 * database for settled amounts per document type and for goods issued per item; it fills the text
 * views, the list and the mKwoty and mTowary lines used for printing. The options menu either
 * prints those lines on a Posnet Bluetooth printer or starts closing the day. Closing runs as a
 * chain: handler dialog, ZamknijDzien, EndDay (sync, then backup), BUDT.OnFinish, CloseWyjazdTask,
 * and finally onFinish, which clears local data and finishes the activity. dbGlobalAdapter is
 * opened in onCreate and shared by every step until onDestroy closes it.
 */
package com.galvador.gasdroid.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.DbSqlite.BackUpDBTask;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.ErrorHandling.ErrorHelper;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.Networking.WebServiceRequest;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Utils.FilesList;
import com.galvador.gasdroid.Utils.StringUtils;
import com.galvador.gasdroid.posnet.Model.Paragon;
import com.galvador.gasdroid.posnet.Model.PosnetP;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every query filters on getmWyjazdId(), and the server calls use getSessionId() and
 * getmDeviceName(), all inherited from LoginAbstractActivity.
 */
public class RaportKierowcyActivity extends LoginAbstractActivity implements
		IDatabaseStructure, IDefine {
	private TextView tvKwota;
	private TextView tvKwotaZS;
	private TextView tvKwotaFV;
	private TextView tvKwotaWZ;
	private TextView tvSamochod;
	private TextView tvTrasa;
	private TextView tvDataWyjazdu;
	private TextView tvKierowca;
	private TextView tvButleObce;
	private TextView tvButleWlasne;
	private TextView tvWydanyGaz;
	private DBGlobalAdapter dbGlobalAdapter = null;
	/**
	 * Reused by both queries in PrepareData, so after it runs only the per-item cursor stays
	 * referenced; that is the one onDestroy closes.
	 */
	private Cursor mCursor;
	private Cursor mCountCursor = null;
	/**
	 * Set only by ConnectToPrinter; it decides whether onPause disconnects and onDestroy
	 * deactivates the Bluetooth adapter.
	 */
	private boolean BluetoothActive = false;
	private boolean localDEF_PRINTER_ACTIVE = false;
	private Context mContext;
	private Activity mActivity;
	private String mLogin = "user";
	private String mKierowca;
	/**
	 * Fixed-width item lines for the printout, rebuilt only when the item query returns rows;
	 * otherwise the earlier lines are kept.
	 */
	ArrayList<String> mTowary = new ArrayList<String>();
	/**
	 * Four labelled totals for the printout, rebuilt on each PrepareData.
	 */
	ArrayList<String> mKwoty = new ArrayList<String>();
	private Float mKwota;
	private Float mKwotaZS;
	private Float mKwotaFV;
	private Float mKwotaWZ;
	private String mSamochod;
	private String mTrasa;
	private String mData;
	private Float mWydanoGazu;
	private Float mObce;
	private Float mWlasny;

	private PosnetP posnetP;

	private Button mBtnRaportMenu;

    public boolean getDEF_PRINTER_ACTIVE() {
        return localDEF_PRINTER_ACTIVE;
    }

    ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.raportkierowcy_layout);
        mContext = this;
        mActivity = this;
		// Ustawienia
		MySettings mySettings = new MySettings();
		mySettings.readData(this);
		mLogin = mySettings.getAutoLogin();
		mKierowca = mySettings.getmKierowca();
		// The printer counts as configured exactly when the scale IP setting is non-empty, and
		// PosnetP is built with that same address.
		localDEF_PRINTER_ACTIVE = (mySettings.getScaleIp().length() > 0) ? true
				: false;
		posnetP = new PosnetP(mySettings.getScaleIp());
		mBtnRaportMenu = (Button) findViewById(R.id.btnRaportMenu);
		mBtnRaportMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		Intent i = getIntent();
		// Replaces the driver name read from settings; if the intent has no "kierowca" extra,
		// mKierowca becomes null.
		mKierowca = i.getStringExtra("kierowca");
		mSamochod = i.getStringExtra("samochod");
		mTrasa = i.getStringExtra("trasa");
		mData = i.getStringExtra("data");
		tvKwota = (TextView) findViewById(R.id.raportKwota);
		tvKwotaZS = (TextView) findViewById(R.id.kwotaZS);
		tvKwotaFV = (TextView) findViewById(R.id.kwotaFV);
		tvKwotaWZ = (TextView) findViewById(R.id.kwotaWZ);

        // On a fresh instance the adapter is always null, so it is created and opened here; the
        // isOpen check reopens an adapter whose database was closed.
        if (dbGlobalAdapter == null) {
            dbGlobalAdapter = new DBGlobalAdapter(mContext);
            dbGlobalAdapter.open();
        }
        if (!dbGlobalAdapter.db.isOpen()) {
            dbGlobalAdapter.open();
        }

	}

	@Override
	protected void onDestroy() {
		// Bluetooth is torn down only when a printer is configured and ConnectToPrinter actually
		// connected.
		if (getDEF_PRINTER_ACTIVE()) {
			if (posnetP != null) {
				if (BluetoothActive)
					posnetP.BluetoothAdapterDeactivation();
			}
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		if (dbGlobalAdapter != null) {
			if (dbGlobalAdapter.db.isOpen()) {
				dbGlobalAdapter.db.close();
				dbGlobalAdapter = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Disconnects without deactivating the adapter, so the next print goes through
		// ConnectToPrinter again.
		if (getDEF_PRINTER_ACTIVE()) {
			if (posnetP != null) {
				if (BluetoothActive)
					posnetP.BluetoothDisconnect();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the totals refresh after returning from another screen or from
		// the Bluetooth enable request.
		PrepareData();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Handles only msg.what 0, which shows the close-day confirmation; only "TAK" continues to
	 * ZamknijDzien.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Czy napewno chcesz zamknąć dzień?")
						.setCancelable(true)
						.setPositiveButton("TAK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										ZamknijDzien(mContext);
									}
								})
						.setNegativeButton("NIE",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// nie robie nic
									}
								});
				final AlertDialog alert = builder.create();

				alert.show();
				break;
			}
		}
	};

	/**
	 * Must run after onCreate has opened dbGlobalAdapter. It closes the previous cursor first, so
	 * repeated resumes do not leave cursors open.
	 */
	public void PrepareData() {
		// Pobieram totale rozliczeń z danego wyjazdu.

		if (mCursor != null) {
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}
        // Sums rozliczono over this trip's zaleglosci rows with status 3 or 30, split by
        // zmng.rodzajDok. Example: rows of 50 with rodzajDok 0 and 30 with rodzajDok 1 give kwota
        // 80, ZS 50, FV 30, WZ 0. Rows with any other rodzajDok count only in kwota.
        mCursor = dbGlobalAdapter.db
				.rawQuery(
						"SELECT SUM(r.rozliczono) as kwota , "
                                + "SUM(case when z.rodzajDok= 0 then r.rozliczono else 0 end ) as kwotaZS , "
                                + "SUM(case when z.rodzajDok= 1 then r.rozliczono else 0 end ) as kwotaFV , "
                                + "SUM(case when z.rodzajDok= 10 then r.rozliczono else 0 end ) as kwotaWZ   "
                                + "FROM zaleglosci r "
								+ " JOIN zmng z ON r.zmngguid = z.zmngguid AND r.wyjazd = z.wyjazd "
								+ " WHERE r.wyjazd = ? and r.status in (3,30) ",
						new String[] { getmWyjazdId() });
		startManagingCursor(mCursor);
		;
		mCursor.moveToFirst();
		// An aggregate without GROUP BY returns exactly one row, so this branch runs even when no
		// rows match.
		if (mCursor.getCount() > 0) {
			mKwota = mCursor.getFloat(0);
            mKwotaZS = mCursor.getFloat(1);
            mKwotaFV = mCursor.getFloat(2);
            mKwotaWZ = mCursor.getFloat(3);
			tvKwota.setText(mKwota.toString());
			tvKwotaZS.setText(mKwotaZS.toString());
			tvKwotaFV.setText(mKwotaFV.toString());
			tvKwotaWZ.setText(mKwotaWZ.toString());
			// Order here is the order of the printed totals: ZS, FV, WZ, then the overall amount.
			mKwoty.clear();
			mKwoty.add("Kwota ZS: " + mKwotaZS.toString());
			mKwoty.add("Kwota FV: " + mKwotaFV.toString());
            mKwoty.add("Kwota WZ: " + mKwotaWZ.toString());
            mKwoty.add("Kwota pobrana: " + mKwota.toString());
		}

		// Pobieram totale artykułów dla zrealizowanych pozycji

		try {

			// Groups realised positions (statusZam 3 or 30) of this trip by towrguid, summing
			// zrealizowano and obcebutle. MIN(_id) is aliased _id because SimpleCursorAdapter
			// requires a column with that name.
			mCursor = dbGlobalAdapter.db
					.rawQuery(
							"SELECT MIN(_id) as _id, towar, SUM(zrealizowano) as wydano , SUM(obcebutle) as obce "
									+ " FROM zmpo "
									+ " WHERE statusZam in (3,30) "
									+ " AND wyjazd = ? GROUP BY towrguid",
							new String[] { getmWyjazdId() });
			// Przepisuje do tablicy dynamicznej
			mCursor.moveToFirst();
			if (mCursor.getCount() > 0) {
				mTowary.clear();
				// Przepisuje do tablicy
				while (!mCursor.isAfterLast()) {
					// Builds one fixed-width text line per item: towar padded and cut to 22
					// characters, then wydano and obce each padded to 7, so the printer columns
					// line up.
					mTowary.add(StringUtils.CutToLength(
							StringUtils.LPad(mCursor.getString(mCursor
									.getColumnIndex("towar")), 22, ' '), 22)
							+ StringUtils.RPad(mCursor.getString(mCursor
									.getColumnIndex("wydano")), 7, ' ')
							+ StringUtils.RPad(mCursor.getString(mCursor
									.getColumnIndex("obce")), 7, ' '));
					mCursor.moveToNext();
				}
			}
			// The copy loop left the cursor past the last row; the same cursor then backs the list
			// adapter.
			mCursor.moveToFirst();
			adapter = new SimpleCursorAdapter(mContext, R.layout.raportkierowcy_item, mCursor,
					new String[] { "towar", "wydano", "obce" }, new int[] {
							R.id.textTowar, R.id.textWydano, R.id.textObce });

			final ListView listView = (ListView) findViewById(R.id.lVRaport);

			// With no items, ErrorHelper reports the error and the list keeps whatever adapter it
			// had before.
			if (!adapter.isEmpty()) {
				listView.setAdapter(adapter);
			} else {
				ErrorHelper.throwError(mContext, R.string.emptyListError);
			}
		} catch (final SQLException e) {
			// SQL errors are only logged, so the screen keeps the values from the previous run.
			Log.e(DEBUG_TAG_APP, "PrepareData() - " + e.getMessage(),
					e.fillInStackTrace());
		} finally {
		}
	}

	/**
	 * Syncs local data with the server and, once the export has reached it, starts a backup tagged
	 * with the app version. Closing the trip on the server begins only when the backup finishes
	 * (see BUDT.OnFinish).
	 */
	private void EndDay(Context context) {

		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// ANDROID_ID identifies the device to the sync.
		String idDevice = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
        String VersionName = "";
        SyncSQLiteMySQL SLM = new SyncSQLiteMySQL(context, mActivity, idDevice,
                dbGlobalAdapter);
        try {
            // The backup and the server-side close start only after the sync returns true; on
            // false the day stays open and nothing else runs.
            if (!SLM.Execute(getSessionId(), getmWyjazdId(), getmDeviceName())) {
                new MyToast(mActivity).Show("Nie wysłano danych na serwer. Dzień nie został zamknięty.",
                        Toast.LENGTH_LONG);
                return;
            }
        } finally {
        }
        try {
            //Version
            VersionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // BUDT overrides OnFinish, so the server close starts only after this backup completes.
        BackUpDBTask bUDT = new BUDT(context);

        try {
            bUDT.setmBody("Backup\tVer. " + VersionName);
            // The single argument is a name pattern: the login followed by a %s placeholder that
            // BackUpDBTask fills in.
            bUDT.execute(new String[]{mLogin + "_%s"});
        } finally {
        }
	}

	/**
	 * Counts this trip's zmpo rows with statusZam 0. The count query always returns one row, so a
	 * non-zero count asks for confirmation first and zero goes straight to EndDay.
	 */
	public void ZamknijDzien(final Context context) {

		// Sprawdzam czy są niezrealizowane zamówienia, jeśli są pytam czy
		// chce się zamknąć mimo tego dzień

		startManagingCursor(mCountCursor = dbGlobalAdapter.db.rawQuery(
				"SELECT count(*) as ile " + " FROM zmpo  "
						+ "WHERE statusZam = 0 " + " AND wyjazd = ? ",
				new String[] { getmWyjazdId() }));
		mCountCursor.moveToFirst();
		int ileNieZreal = 0;
		if (mCountCursor.getCount() > 0) {
			ileNieZreal = mCountCursor.getInt(0);
		}

		if (ileNieZreal != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(
					"Są jeszcze nie zrealizowane zamówienia, "
							+ "czy mimo to zamknąć dzień?").setCancelable(true)
					.setPositiveButton("TAK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									EndDay(context);
								}
							})
					.setNegativeButton("NIE",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {

								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			EndDay(context);
		}
	}

	/**
	 * Called from CloseWyjazdTask.onPostExecute on the UI thread, only when the server replied
	 * with status 0. The trip's local data is cleared before old backups are pruned, and the
	 * activity then finishes.
	 */
	public void onFinish() {// wywoływane po zamknięciu wyjazdu na serwerze

		dbGlobalAdapter.ClearAllDB(getmWyjazdId()); // Czyszcze bazę z wyjazdów
		ClearOldBackUp();

		MyToast mMyToast = new MyToast(mActivity);
		mMyToast.Show(
				"Dzień został zamknięty. Można opuścić aplikacje i pobrać nowy wyjazd.",
				Toast.LENGTH_LONG);
		finish();
	}

	/**
	 * Prints nothing when ConnectToPrinter returns false. The empty strings and -1 fill Paragon
	 * constructor arguments that this report does not use.
	 */
	public void PrintRaportKierowcy() {
		if (!ConnectToPrinter())
			return;
		Paragon paragon = new Paragon(mContext, mActivity, posnetP, "", -1,
				"", mKierowca, getmWyjazdId());
		paragon.PrintRaportKierowcyP(mKierowca, mTrasa, mData, mSamochod,
				mTowary, mKwoty);
		paragon.ClearAfterPrint();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.raport_menu, menu);
		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuRaportDrukujRaport:
			PrintRaportKierowcy();
			break;
		case R.id.menuRaportZamknijTrase:
			// The handler switches on msg.what, which stays 0 on a new Message, so case 0 shows
			// the confirmation.
			Message msg = new Message();
			msg.arg1 = 0;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without a configured printer it returns true, so printing proceeds. Otherwise it activates
	 * the adapter and connects. Error code "128" launches the system Bluetooth-enable request
	 * (request code 5) and counts as not connected. Any other code counts as connected when
	 * BluetoothConnect returns an empty string. If still not connected, it tries once more and
	 * shows the error in a toast.
	 */
	private Boolean ConnectToPrinter() {
		if (getDEF_PRINTER_ACTIVE()) {
			posnetP.BluetoothAdapterActivate();
			String activateErrCode = posnetP.ErrCode;
			String connectErr = posnetP.BluetoothConnect();
			if (activateErrCode == "128") {
				BluetoothActive = false;
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				this.startActivityForResult(enableBtIntent, 5);
			} else {
				BluetoothActive = connectErr.isEmpty();
			}
		}
		if ((BluetoothActive == false) && (getDEF_PRINTER_ACTIVE())) {
			String Error = posnetP.BluetoothConnect();

			if (Error != "") {
				BluetoothActive = false;
				MyToast mMyToast = new MyToast(mActivity);
				mMyToast.Show("UWAGA błąd połączenia z drukarką " + Error,
						Toast.LENGTH_LONG);
			} else {
				BluetoothActive = true;
			}
		} else {
			if (getDEF_PRINTER_ACTIVE() == false) {
				BluetoothActive = true;
			}
		}
		return BluetoothActive;
	}

	/**
	 * Cuts off at 16 days before now. Backup files in /gasdroid/ on external storage older than
	 * that are deleted, then ClearAllDBForData is called with the cutoff day.
	 */
	private void ClearOldBackUp() {

		try { // Usuwa kopie starsze niż 16 dni od aktualnej daty
			FilesList mFL = new FilesList();

			String path = Environment.getExternalStorageDirectory()
					.toString()
					+ "/gasdroid/";

			Calendar c = Calendar.getInstance();

			c.setTime(new Date());
			c.add(Calendar.DATE, -16);

			int count = mFL.DeleteOldFile(path, c.getTime());
			Log.i(DEBUG_TAG_APP, "Delete: " + count);

			if (!dbGlobalAdapter.db.isOpen()) {
				dbGlobalAdapter.open(); // otwieram w razie potrzeby
			}
			// Formatting to yyyy-MM-dd and parsing with java.sql.Date.valueOf drops the time of
			// day, so the database cleanup gets a plain calendar day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			dbGlobalAdapter.ClearAllDBForData(java.sql.Date.valueOf(sdf.format(c
					.getTime())));

		} catch (final Exception e) {
			// Failures are only logged, so onFinish still shows its toast and finishes.
			Log.e(DEBUG_TAG_APP, e.getMessage());
		} finally {
		}
	}

	/**
	 * Asks the server to close the trip with a "WYJAZD" request to gd_apply.php, sending the trip
	 * id and device name. A non-modal-free progress dialog blocks the user until onPostExecute.
	 */
	private class CloseWyjazdTask extends AsyncTask<Void, Void, Boolean> {

		private String response = "";
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Zamykanie dnia");
			progressDialog.setTitle(getString(R.string.app_name));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String sessionId = getSessionId();
			String WyjazdId = getmWyjazdId();
			WebServiceRequest request;
			request = new WebServiceRequest(mContext);
			request.setFileName("gd_apply.php");
			request.setFunctionName("WYJAZD");
			try {
				request.addKeyAndValue("WYJAZD", WyjazdId);
				request.addKeyAndValue("DeviceName", getmDeviceName());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				response = "";
				// An IOException from the primary server triggers one retry with execute(true),
				// the backup server; if that also fails, response stays empty.
				response = request.execute(false);
			} catch (IOException e) {
				Log.v(DEBUG_TAG_APP, "Łączenie z serwerem zapasowym");
				try {
					response = request.execute(true);
				} catch (final IOException e1) {
				}
			}

			// An empty response means no server could be reached.
			if (response == "")
				return false;
			else
				return true;
		}

		@Override
		protected void onPostExecute(final Boolean Result) {
			String status = null;
			JSONObject jObject = null;
			JSONArray jArray = null;
			if (!Result) {
				new MyToast(mActivity).Show("Brak połączenia z serwerem. Dzień nie został zamknięty.",
						Toast.LENGTH_LONG);
			}
			try {
				// A reply of at least 4 characters is read as a JSON array; only status 0 in its
				// first object leads to onFinish, and any other status just dismisses the dialog.
				if (response.length() >= 4) {
					jArray = new JSONArray(response);
					jObject = new JSONObject(jArray.get(0).toString());
					status = jObject.getString("status");
					int statusI = Integer.valueOf(status);
					switch (statusI) {
					case 0:
						onFinish();
						break;
					}
				}
			} catch (final JSONException e) {
				Log.e(DEBUG_TAG_APP, e.getMessage());
			} finally {
				// Dismissed in finally, so the dialog closes whether parsing succeeds or throws a
				// JSONException.
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			}
		}
	}

	/**
	 * Chains the backup to the server close: OnFinish starts CloseWyjazdTask and logs any
	 * exception thrown while launching it.
	 */
	private class BUDT extends BackUpDBTask {
		public BUDT(Context context) {
			super(context);
		}

		@Override
		public  Boolean  OnFinish() {
            try {
                new CloseWyjazdTask().execute();
            } catch (final Exception e) {
                Log.e(DEBUG_TAG_APP, e.getMessage());
            }
            return true;
        }
	}
}
