/*
 * Shows one contractor's outstanding items for the current trip and lets the user tick them; the
 * summed amount of ticked rows fills the payment field. Pressing the pay button checks the amount
 * against the application limit, splits it across the ticked rows in the database, then opens
 * PrintActivity once Bluetooth is on. retrieveListDataInModel and refreshViews are the
 * IAsyncActivity callbacks: the first posts what=0 to handler, so the query runs on the handler's
 * thread. dbGlobalAdapter and mCursor are shared by the lifecycle methods, the list adapter and
 * the click listeners, and mCursor must hold a loaded query before the pay button or a checkbox is
 * used. A back press before paying can delete the document being built.
 */
package com.galvador.gasdroid.Zaleglosci;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.Base.Async.AbstractSynchronizeDataTask;
import com.galvador.gasdroid.Base.Async.IAsyncActivity;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.ErrorHandling.ErrorHelper;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Main.MyToast;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Utils.RndMath;
import com.galvador.gasdroid.posnet.Model.PrintActivity;

import java.io.IOException;

public class ZaleglosciActivity extends LoginAbstractActivity implements
		IAsyncActivity, IDatabaseStructure, IDefine {

	private EditText eTDoZaplaty;
	private Button BtnPobierz;
	private CheckBox zaplaconoCB;
	private String kontrahGUID = "";
	/**
	 * PrzeliczZaplate sets both fields to the sum of ticked rows. Only doZaplaty has an initial
	 * value; kwotaZaznaczonych stays null until the first recalculation.
	 */
	private Float kwotaZaznaczonych, doZaplaty = 0.0f;
	private String zmNgGUID = "";
	private Float doZaplatyZam = 0.0f;
	private LoginApplication app = null;
	/**
	 * When editMode is "DETALICZNA", bindView tags every checkbox with key 1 instead of the row's
	 * _id.
	 */
	private String editMode = "";
	/**
	 * Stays at -1 if the caller passed no "RodzjaDok" extra. Only 0 or 1 lets RozrzucZaplate tick
	 * the last row when nothing is ticked and nothing is left to split.
	 */
	private int mRodzajDok = -1;

	ListAdapter adapter;

	private Activity mActivity;

	protected Context mContext;

	protected DBGlobalAdapter dbGlobalAdapter = null;
	protected Cursor mCursor = null;

	public static final int REQUEST_ENABLE_BT = 5;
	private boolean BluetoothActive = false;
	private boolean localDEF_PRINTER_ACTIVE = false;

	/**
	 * Becomes true once the pay button passes the limit check; from then on onBackPressed skips
	 * the delete prompt.
	 */
	private Boolean mNextActivity = false;

	@Override
	public boolean getDEF_PRINTER_ACTIVE() {
		return localDEF_PRINTER_ACTIVE;
	}

	/* ************************************************************************************ */
	/*
	 * * * * * * * * * * * * * * * * * * * MAIN FUNCTION * * * * * * * * * * * *
	 * * * * * * * * * * * * * * *
	 */
	/*
	 * ************************************************************************************
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zaleglosci_layout);

		mActivity = this;

		mContext = this;

		// The application object supplies getmLimit_wartosc, the ceiling the pay button checks.
		if (app == null)
			app = ((LoginApplication) getApplication());

		Intent i = getIntent();
		// These extra keys, including the spelling "RodzjaDok", must match the sender, and they
		// are passed on unchanged to PrintActivity.
		kontrahGUID = i.getStringExtra("kontrahGUID");
		zmNgGUID = i.getStringExtra("zmNgGUID");
		doZaplatyZam = i.getFloatExtra("DoZaplatyZam", 0.0f);
		editMode = i.getStringExtra("editMode");
		mRodzajDok = i.getIntExtra("RodzjaDok", -1);

		// OPEN DATABASE
		if (dbGlobalAdapter == null) {
			// The database is opened here because every query and update in this class goes
			// through dbGlobalAdapter.db.
			dbGlobalAdapter = new DBGlobalAdapter(mContext);
			dbGlobalAdapter.open();
		}

		BtnPobierz = findViewById(R.id.pobierzBtn);
		BtnPobierz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field becomes "0" so that Float.valueOf gets a parsable string. The
				// rounded amount is then refused only when it is strictly greater than the limit,
				// so an amount equal to the limit passes.
				if (eTDoZaplaty.getText().length() < 1)
					eTDoZaplaty.setText("0");
				// sprawdz czy wartosc dokumentu nie przekracza limitu wartosci
				if (RndMath.round(Float
						.valueOf(eTDoZaplaty.getText().toString()), 2) > app
						.getmLimit_wartosc()) {
					new MyToast(mActivity).Show(
							"Wartość dokumentu przekaracza limit wartości!",
							Toast.LENGTH_LONG);
					return;
				}

				// This is set before any work, so a later back press no longer offers to delete
				// the document, even if enabling Bluetooth is then refused.
				mNextActivity = true;

				// DEBUGListView comes from IDefine. When it is true, the button only closes the
				// screen, with no split and no printing.
				if (!DEBUGListView) {
					try {
						// The button is disabled for the split and re-enabled in finally, so it
						// comes back even if RozrzucZaplate throws.
						BtnPobierz.setEnabled(false);
						eTDoZaplaty = findViewById(R.id.etDoZaplaty);
						// Per-row amounts are written to the database before PrintActivity starts,
						// and on both Bluetooth paths.
						RozrzucZaplate();
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();
						// On a device with no Bluetooth adapter nothing follows the split: the
						// screen stays open with the button re-enabled.
						if (mBluetoothAdapter != null) {
							// When Bluetooth is off, the system is asked to enable it, and the
							// flow resumes in onActivityResult under REQUEST_ENABLE_BT.
							if (!mBluetoothAdapter.isEnabled()) {
								BluetoothActive = false;
								Intent enableBtIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent,
										REQUEST_ENABLE_BT);
							} else {
								// finish is called before starting PrintActivity, so this screen
								// does not stay on the back stack.
								finish();
								Intent myIntent = new Intent(
										getApplicationContext(),
										PrintActivity.class);
								// "zaplacono" carries the entered amount, rounded the same way as
								// the amount RozrzucZaplate split.
								myIntent.putExtra("zaplacono", RndMath.round(Float.valueOf(eTDoZaplaty.getText().toString()), 2));
								myIntent.putExtra("kontrahGUID", kontrahGUID);
								myIntent.putExtra("zmNgGUID", zmNgGUID);
								myIntent.putExtra("DoZaplatyZam",doZaplatyZam);
								myIntent.putExtra("editMode", editMode);
								myIntent.putExtra("RodzjaDok", mRodzajDok);
								
								startActivity(myIntent);
							}
						}
					} finally {
						BtnPobierz.setEnabled(true);
					}

				} else {
					finish();
				}
			}
		});

		eTDoZaplaty = findViewById(R.id.etDoZaplaty);
		// TYPE_NULL keeps the soft keyboard away; the click listener then switches the field to
		// TYPE_CLASS_PHONE, a phone-style numeric keypad.
		eTDoZaplaty.setInputType(InputType.TYPE_NULL);
		// klawiatura pojawia sie dopiero po kliknieciu w pole
		eTDoZaplaty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eTDoZaplaty.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("REQUE", String.valueOf(requestCode));

		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// On RESULT_OK the same extras as the pay button's direct path are built from the
			// field's current text. On refusal only a toast appears and the screen stays, with the
			// split already written.
			if (resultCode == Activity.RESULT_OK) {
				Intent myIntent = new Intent(getApplicationContext(),
						PrintActivity.class);
				myIntent.putExtra("zaplacono",RndMath.round(Float.valueOf(eTDoZaplaty.getText().toString()), 2));
				myIntent.putExtra("kontrahGUID", kontrahGUID);
				myIntent.putExtra("zmNgGUID", zmNgGUID);
				myIntent.putExtra("DoZaplatyZam", doZaplatyZam);
				myIntent.putExtra("editMode", editMode);
				myIntent.putExtra("RodzjaDok", mRodzajDok);
				
				finish();
				startActivity(myIntent);
			} else
				Toast.makeText(mContext, "Bluetooth jest wymagany! ",
						Toast.LENGTH_SHORT).show();
			break;
		default:
			// Any other request code is left to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// ANULUJ DRUKOWANIE (TYLKO DLA BACK BUTTON)
		if (!mNextActivity) {
			// This branch runs only before the pay button has passed its limit check.
			Log.w("GasDroid", "ZaleglosciActibvity onBackPressed dla zmng "
					+ zmNgGUID);

			if (dbGlobalAdapter == null) {
				dbGlobalAdapter = new DBGlobalAdapter(mContext);
				dbGlobalAdapter.open();
			}
			if (!dbGlobalAdapter.db.isOpen()) {
				dbGlobalAdapter.open();
			}

			// A nonzero status from checkStatusDoc means the document may not be cancelled, so the
			// screen closes and its records are kept.
			if (dbGlobalAdapter.checkStatusDoc(zmNgGUID) != 0) {
				Log.w("GasDroid",
						"Anulowanie wydruku ZaleglosciActibvity. Status uniemozliwia anulowanie dla guida zmng "
								+ zmNgGUID);
				finish();
				return;
			}

			Log.w("GasDroid",
					"Anulowanie wydruku ZaleglosciActibvity. Zamowienie zostaje usuniete dla guida zmng "
							+ zmNgGUID);
			// With no zmNgGUID there is nothing to delete, so the default back handling runs.
			if (zmNgGUID.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Czy napewno usunąć tworzony dokument?")
						.setCancelable(false)
						.setPositiveButton("TAK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Log.w("GasDroid",
												"Anulowanie wydruku ZaleglosciActibvity. Usuwanie rekordów");
										// On "TAK" the manually entered sale rows are deleted
										// first, then the realised amounts are reset, and only
										// then does the screen close. "NIE" only logs and leaves
										// the screen open.
										dbGlobalAdapter
												.deleteSprzedazWystawionaRecznie(zmNgGUID);
										dbGlobalAdapter
												.wyzerujZrealizowane(zmNgGUID);
										Log.w("GasDroid",
												"Anulowanie wydruku ZaleglosciActibvity. Usunięto rekordy");
										finish();
									}
								})
						.setNegativeButton("NIE",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Log.w("GasDroid",
												"Anulowano usunięcie wydruku ZaleglosciActibvity");
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else
				super.onBackPressed();
		} else {
			Log.w("GasDroid",
					"ZaleglosciActibvity onBackPressed proba anulowania dla zmng "
							+ zmNgGUID);
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {

			// The adapter is recreated if onDestroy nulled it, or reopened if its database was
			// closed. An SQLException is only logged.
			if (dbGlobalAdapter == null) {
				dbGlobalAdapter = new DBGlobalAdapter(mContext);
				dbGlobalAdapter.open();
			}
			if (!dbGlobalAdapter.db.isOpen()) {
				dbGlobalAdapter.open();
			}

		} catch (SQLException e) {
			Log.e("GasDroid", "ZaleglosciActivity onStart " + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SYNCHRONIZE
		AbstractSynchronizeDataTask synchronizeDataTask = new AbstractSynchronizeDataTask(
				mContext, this);
		// A new synchronize task starts on every resume, including the return from the Bluetooth
		// prompt.
		synchronizeDataTask.execute(new Void[0]);
	}

	@Override
	protected void onDestroy() {
		// The adapter is nulled after closing, so onStart or onBackPressed build a fresh one if
		// they run again.
		if (dbGlobalAdapter != null && dbGlobalAdapter.db.isOpen())
			dbGlobalAdapter.db.close();
		dbGlobalAdapter = null;
		super.onDestroy();
	}

	/* GET MESSAGE FROM ASYNCTASK */
	@Override
	public String getMessageDlg() {
		return "Pobieranie listy zaległości z bazy ";
	}

	@Override
	public String getTitleDlg() {
		return getString(R.string.app_name);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// The cursor is closed and nulled on stop, so it must be loaded again before the list, the
		// split or a checkbox click use it.
		if (mCursor != null)
			if (!mCursor.isClosed()) {
				mCursor.close();
				mCursor = null;
			}

		super.onStop();
	}

	/* ABSTRACT METHOD FROM ASYNC ACTIVITY */
	@Override
	public void onDialogCanceled() {
		finish();
	}

	/* JOB AFTER ASYNCTASK */
	@Override
	public void refreshViews() {
		// The list binds the current mCursor, and "dozaplaty" is mapped twice, to KwotaTV and
		// DoZaplatyTV.
		adapter = new MySCursorAdapter(
				mContext,
				R.layout.zaleglosci_item,
				mCursor,
				new String[] { "dataplatnosci", "dozaplaty", "datawystaw",
						"dozaplaty", "nrdokfin" },
				new int[] { R.id.DataPlatnosciTV, R.id.KwotaTV,
						R.id.DataWystawTV, R.id.DoZaplatyTV, R.id.nrdokfinTV });
		ListView listView = findViewById(R.id.ListViewZaleglosci);

		// An empty result leaves the ListView without an adapter and reports emptyListError, but
		// the payment field is still recalculated.
		if (!adapter.isEmpty())
			listView.setAdapter(adapter);
		else
			ErrorHelper.throwError(mContext, R.string.emptyListError);

		PrzeliczZaplate();
	}

	/* ADAPTER (CHECK EVENT ONLY) */
	private class MySCursorAdapter extends SimpleCursorAdapter {
		public MySCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		/**
		 * The text columns are bound by the superclass; this override adds only the checkbox,
		 * ticked when the row's checked value is above 0 and tagged with the key its click
		 * listener updates.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			if (cursor.getCount() > 0) {
				zaplaconoCB = view.findViewById(R.id.cBZalegloscItem);
				int checkedCol = cursor.getColumnIndex("checked");
				int checked = cursor.getInt(checkedCol);
				zaplaconoCB.setChecked((checked > 0));
				int idCol = cursor.getColumnIndex("_id");
				int _IDKey = cursor.getInt(idCol);
				// In "DETALICZNA" mode every checkbox writes to the row with _id 1, whichever row
				// it sits in.
				if (editMode.equalsIgnoreCase("DETALICZNA")) {
					_IDKey = 1;
				}
				zaplaconoCB.setTag(_IDKey);
				zaplaconoCB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// requery may move the shared cursor, so its position is saved here and
						// restored after the recalculation.
						int oldPoz = ZaleglosciActivity.this.mCursor.getPosition();
						int _IDKey = (Integer) ((CheckBox) v).getTag();
						// Ticking first stamps zmNgGUID on the row and then sets checked to 1.
						// Unticking only sets checked to 0 and leaves the stamped GUID in place.
						if (((CheckBox) v).isChecked()) {
							dbGlobalAdapter.setGUIDZmNgZaleglosciChecked(
									_IDKey, zmNgGUID);
							dbGlobalAdapter.updateZaleglosciChecked(_IDKey, 1);
						} else

							dbGlobalAdapter.updateZaleglosciChecked(_IDKey, 0);

						try {

							// requery reloads the checked values for the list. PrzeliczZaplate
							// runs its own SUM query, and any exception is only printed.
							ZaleglosciActivity.this.mCursor.requery();
							PrzeliczZaplate();
							ZaleglosciActivity.this.mCursor.moveToPosition(oldPoz);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/* RETRIEVE DATA FROM SQLITE DATABASE */
	public void localRetrieveListDataInModel() throws IOException {

		// Any previous cursor is closed before mCursor is replaced.
		if (mCursor != null) {
			if (!mCursor.isClosed())
				mCursor.close();
		}

		// In debug mode every row for the trip is loaded, regardless of contractor or status.
		// Otherwise only status-0 rows for this contractor and trip are loaded, ordered by the
		// datawystaw text.
		if (DEBUGListView) {
			mCursor = dbGlobalAdapter.db
					.rawQuery(
							"SELECT _id, nrdokfin, datawystaw, zmngguid, dataplatnosci, rozliczono, dozaplaty, checked, alocaltime, idnOpNg, status FROM zaleglosci  WHERE wyjazd = ? "
									,new String[] { getmWyjazdId() });
		} else {
			mCursor = dbGlobalAdapter.db.rawQuery(
					"SELECT _id, nrdokfin, datawystaw, zmngguid, kontrguid, dataplatnosci, rozliczono, dozaplaty, checked, alocaltime, idnOpNg, status FROM zaleglosci WHERE status = 0  AND kontrguid = ?  AND wyjazd = ?  ORDER BY datawystaw ",
					new String[] { kontrahGUID, getmWyjazdId() });
		}

		// The cursor is left on the last row; RozrzucZaplate rewinds it to the first row itself.
		if (mCursor.getCount() > 0)
			mCursor.moveToLast();
	}

	/* PRZELICZENIE ZAPLATY NA POSZCZEGOLNE ZALEGLOSCI */
	public void RozrzucZaplate() {
		// ustawiam kursor na poczatek listy
		mCursor.moveToFirst();

		// Records whether any ticked row was reached before the loop stopped; the steps after the
		// loop use it to pick their action.
		boolean someThingCheck = false;

		// dla pewnosci sprawdzam czy eTDoZaplaty ma cokolwiek
		if (eTDoZaplaty.getText().length() < 1)
			eTDoZaplaty.setText("0");

		// pobieram wartosc do rozliczenia z eTDoZaplaty, inaczej przekazuje
		// wartosc bez zaokraglenia
		Float doRozrzucenia = RndMath.round(
				Float.valueOf(eTDoZaplaty.getText().toString()), 2);

		// Rows are walked in the query's order. Each ticked row gets its own amount while enough
		// remains, and the first row that cannot be covered gets the rest. Unticked rows get 0,
		// and the 0.001 margin absorbs float leftovers. For example, 150 split over ticked rows of
		// 100 and 80 writes 100 and then 50; the loop then stops, and later rows are not written.
		// If 200 is split over the same rows and the 80 row is last, the 20 left over is added to
		// it, giving 100.
		Float PoRozrzucenie = 0.0f;
		// przechodze przez wszystkie kolumny i rozrzucam o ile jest jeszcze cos
		// do powciagania
		while (!mCursor.isAfterLast()) {
			// sprawdzam czy pozycja jest checked
			if (mCursor.getInt(mCursor.getColumnIndex("checked")) == 1) {
				// Set only for rows whose checked value is exactly 1.
				someThingCheck = true;
				// i pobieram jej wartosc
				Float kwotaPozycji = RndMath.round(
						mCursor.getFloat(mCursor.getColumnIndex("dozaplaty")),
						2);
				// jesli do rozrzucenia jest wiecej niz wartosc pozycji
				if (doRozrzucenia - kwotaPozycji > 0.001) {
					// to wgraj ja
					PoRozrzucenie = kwotaPozycji;
					// i odejmij do dalszej anlizy co sie jeszcze znajduje
					doRozrzucenia -= kwotaPozycji;
				} else {
					// w przeciwnym razie wgraj wszystko co zostalo
					PoRozrzucenie = doRozrzucenia;
					// i odejmij do dalszej anlizy
					doRozrzucenia = 0.f;
				}
				// na ostatniej pozycji wgrywam cala reszte
				if (mCursor.isLast())
					PoRozrzucenie = doRozrzucenia + PoRozrzucenie;
				// TU WGRYWA KWOTE
				dbGlobalAdapter.updateZaleglosciKwota(
						mCursor.getInt(mCursor.getColumnIndex("_id")),
						PoRozrzucenie);

			} else {
				dbGlobalAdapter.updateZaleglosciKwota(
						mCursor.getInt(mCursor.getColumnIndex("_id")), 0.0f);
			}
			// a jesli dostaje wiecej jak mam do wgrania to przerywam, w
			// przypadku gdy jesli mam do rozrzucenia = 0, wykonam kod ponizej
			// bez znajdywania jakiego checked i w tedy jesli rodzaj = 0 lub 1
			// zwsze ustawim checked na ostatnie znalezione
			if (!(doRozrzucenia >= 0.001))
				break;
			mCursor.moveToNext();
		}
		// jesli wciaz mam doRozrzucenia
		if (doRozrzucenia > 0.001) {
			// Money is left and no row was ticked: the whole remainder goes on the last row, which
			// is also ticked so it counts in later sums.
			if (!someThingCheck) {
				// idz na ostatni rekord guida i ja mu przyporzadkuj
				if (mCursor.moveToLast()) {
					// WGRYWA KWOTE POZOSTALE DO ROZRZUCENIA

					dbGlobalAdapter.updateZaleglosciKwota(
							mCursor.getInt(mCursor.getColumnIndex("_id")),
							doRozrzucenia);
					// I UPDJATUJE CHECKED JAK NIE MA NIC CHECKED, bo cos
					// zbywa do rozrzucenia
					dbGlobalAdapter.updateZaleglosciChecked(
							mCursor.getInt(mCursor.getColumnIndex("_id")), 1);
				}
			}
		} else {
			// Nothing is left and nothing was ticked, which happens for example when the amount is
			// 0. Only then is the last row ticked, and only for document type 0 or 1.
			if (!someThingCheck) {
				// idz na ostatni rekord guida i ja mu przyporzadkuj
				if (mCursor.moveToLast()) {
					if (mRodzajDok == 0
							|| mRodzajDok == 1) {
						// I UPDJATUJE CHECKED JAK NIE MA NIC CHECKED
						dbGlobalAdapter.updateZaleglosciChecked(
								mCursor.getInt(mCursor.getColumnIndex("_id")), 1);
					}
				}
			}
		}
	}

	/* PRZELICZANIE ZAPLATY Z ZAZNACZONYCH ZALEGLOSCI */
	public void PrzeliczZaplate() {
		// Reads the sum straight from the database rather than from the list cursor, so it
		// reflects checkbox writes at once. It overwrites whatever the user typed in the payment
		// field.
		Cursor sumCursor = null;

		try {
			sumCursor = dbGlobalAdapter.db
					.rawQuery(
							"SELECT SUM(dozaplaty) as dozaplaty  FROM zaleglosci WHERE checked > 0 AND status = 0 AND kontrguid = ?  AND wyjazd = ? ",
									new String[] { kontrahGUID, getmWyjazdId() });

			// An aggregate query returns one row even when no row matches, so the else branch
			// below is reached only if that row is missing.
			sumCursor.moveToFirst();
			if (sumCursor.getCount() > 0) {
				kwotaZaznaczonych = RndMath.round(sumCursor.getFloat(0), 2);
				sumCursor.close();
			} else
				kwotaZaznaczonych = 0.0f;

			// The rounded sum replaces the field text, so the pay button and PrintActivity start
			// from this value unless the user edits it.
			doZaplaty = kwotaZaznaczonych;
			eTDoZaplaty.setText(String.valueOf(doZaplaty));

		} finally {
			if (sumCursor != null)
				if (!sumCursor.isClosed())
					sumCursor.close();
		}
	}

	/* HANDLER */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message what=0 loads the cursor and what=1 redraws the list. The handler is bound to
			// the thread that built the activity, so both run on it.
			if (msg.what == 0) {
				try {
					localRetrieveListDataInModel();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 1) {
				refreshViews();
			}
		}
	};

	/* FAKE THREAD CALL */
	@Override
	public void retrieveListDataInModel() throws IOException {
		// handleMessage reads only what; the arg1 value is not used.
		Message msg = new Message();
		msg.arg1 = 0;
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
