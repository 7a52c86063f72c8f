/*
 * Shows the customers of the current route (wyjazd) whose zmng header still has status 0, lets the
 * driver review a customer's outstanding balances and then open that customer's order items, and
 * offers map, dial, SMS and reason-for-non-delivery actions from a context menu.
 * retrieveListDataInModel posts message 0 to handler, which reloads the shared cursor in
 * localRetrieveListDataInModel, and message 1 rebuilds the list in refreshViews. A tap checks
 * PozycjeExist, runs GetZaleglosciKontrahTask to import balances in the background, shows them in
 * ShowZaleglosci and ends in editSprzedaz, which starts ZmPoItemActivity as request 22222.
 * DontEnter freezes the shared cursor from editSprzedaz until that result arrives or the remarks
 * dialog is cancelled. onStart opens the database adapter, and onStop closes it together with the
 * cursor.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.Base.Async.AbstractSynchronizeDataTask;
import com.galvador.gasdroid.Base.Async.IAsyncActivity;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.ErrorHandling.ErrorHelper;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Main.MyToast;
import com.galvador.gasdroid.Main.SyncSQLiteMySQL;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zmpo.PowodNiezrealizowaniaDlg;
import com.galvador.gasdroid.Zmpo.PowodyNiezrealizowani;
import com.galvador.gasdroid.Zmpo.ZatwierdzActivity;
import com.galvador.gasdroid.Zmpo.ZmPoItemActivity;

import java.io.IOException;

public class ZmNgActivity extends LoginAbstractActivity implements IAsyncActivity, IDatabaseStructure, IDefine {

    /**
     * Every query in this class goes through its db, so it must be open, as onStart leaves it,
     * before any query runs.
     */
    protected DBGlobalAdapter dbGlobalAdapter = null;
    /**
     * One cursor over the zmng rows is shared by the list adapter, both click listeners,
     * editSprzedaz and onPostExecute; onStop closes it and sets it to null, and the null checks
     * elsewhere rely on that.
     */
    protected Cursor cursor = null;
    protected Activity mActivity = null;
    protected ListAdapter adapter = null;
    private Context mContext = null;
    private String navBarString;
    private String navBarInfoString;
    /**
     * The location, address and phone fields start empty and are filled by the long-press listener
     * for the context menu, which gets no row position of its own.
     */
    private String mLatitude = "";
    private String mLongitude = "";
    private String mAdres = "";
    private String mNrTelefonu = "";
    private String mKontrahGUID = "";
    /**
     * Header GUID of the last tapped or long-pressed row; editSprzedaz compares it with the
     * cursor's current row before opening anything.
     */
    private String zmNgGUID = "";
    /**
     * Built by editSprzedaz and started from there, from the remarks dialog's OK button, or again
     * from onActivityResult.
     */
    private Intent myIntent;
    private int _idKontrah = -1;

    private TextView tvUwagi;
    private View uwagiDialogView;

    private Boolean DontEnter = false;

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the activity, so the
     * reload and the list rebuild run there, one after another in the order they were posted.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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

    public void localRetrieveListDataInModel() throws IOException {

        // DontEnter is true from editSprzedaz until onActivityResult gets request 22222, or until
        // the remarks dialog is cancelled. While it is set the cursor is not replaced, so the row
        // that myIntent was built from stays in place.
        if (DontEnter) {
            return;
        }
        // The previous cursor is closed before it is replaced.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // GROUP BY kontrguid gives one row per customer, and k._id is selected because
        // CursorAdapter requires an _id column.
        cursor = dbGlobalAdapter.db
                .rawQuery(
                        " SELECT k._id, k.zmngguid, k.kontrsymbol, k.nazwa, k.kontrguid, k.adres, k.towary, k.kolejnosc, k.ilepoz, k.latitude, k.longitude, k.alocaltime, k.uwagi, k.status, k.telefon, k.kolor, k.prom_interval, k.prom_dsb  FROM zmng k  WHERE  k.status = 0  AND k.wyjazd = ?  GROUP BY  k.kontrguid  ORDER BY k.kolejnosc ",
                        new String[]{getmWyjazdId()});
        // With no rows the cursor is left before the first row, and refreshViews then sees an
        // empty adapter.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The adapter is only created here; onStart opens it.
        dbGlobalAdapter = new DBGlobalAdapter(mContext);
        setContentView(R.layout.list_layout);
    }

    @Override
    protected void onStart() {
        // Closing before opening pairs with onStop, so each start ends with the adapter opened
        // once.
        dbGlobalAdapter.close();
        dbGlobalAdapter.open();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Metody z obsługi ProgressDialog
    @Override
    public String getMessageDlg() {
        return "Pobieranie listy kontrahentów ";
    }

    @Override
    public String getTitleDlg() {
        return "GasDrogid";
    }

    @Override
    protected void onStop() {
        // Setting the field to null lets refreshViews and GetZaleglosciKontrahTask.onPostExecute
        // tell that the list cursor is gone.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        dbGlobalAdapter.close();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Any exception from starting the synchronization task is caught and dropped, so the
            // screen still resumes.
            new AbstractSynchronizeDataTask(mContext, this).execute();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * @return identyfikator layoutu obszaru treści.
     */
    protected int getContentAreaLayoutId() {
        // Same layout that onCreate sets as the content view.
        return R.layout.list_layout;
    }

    /**
     * @return String, który ma być wyświetlony jako informacja w pasku.
     */
    protected String getNavBarInfoString() {
        return navBarInfoString;
    }


    /**
     * @return String, który ma być wyświetlony w pasku jako tytuł.
     */
    protected String getNavBarString() {
        return navBarString;
    }


    @Override
    public void onDialogCanceled() {
        // Jeżeli dane nie zostaną pobrane
        finish();
    }

    /**
     * Tworzy adapter listy kontrahentów i podpina obsługę kliknięć.
     */
    @Override
    public void refreshViews() {
        // The cursor is null after onStop, until a reload.
        if (cursor == null)
            return;
        // kolejnosc is bound to tvNrTrasa here and then rewritten with a prefix in
        // MySCursorAdapter.bindView.
        adapter = new MySCursorAdapter(this, R.layout.zmng_item, cursor, new String[]{"kolejnosc", "kontrsymbol", "adres",
                "towary", "telefon"}, new int[]{R.id.tvNrTrasa,
                R.id.tvNazwa, R.id.tvAdres, R.id.tvTowar,
                R.id.tvTelefon});
        ListView listView = findViewById(R.id.ListView);
        // An empty list is reported through ErrorHelper instead of being set; the listeners below
        // are attached either way.
        if (!adapter.isEmpty()) {
            listView.setAdapter(adapter);
        } else {
            ErrorHelper.throwError(this, R.string.emptyListError);
        }

        // Registering the list lets a long press open popup_menu through onCreateContextMenu.
        registerForContextMenu(listView);

        // Returning false leaves the long press unconsumed, so the context menu still opens, and
        // its handler then reads the fields cached here.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                zmNgGUID = cursor.getString(cursor.getColumnIndex("zmngguid"));
                mKontrahGUID = cursor.getString(cursor.getColumnIndex("kontrguid"));
                mLatitude = cursor.getString(cursor.getColumnIndex("latitude"));
                mLongitude = cursor.getString(cursor.getColumnIndex("longitude"));
                mAdres = cursor.getString(cursor.getColumnIndex("adres"));
                mNrTelefonu = cursor.getString(cursor.getColumnIndex("telefon"));
                return false;
            }
        });

        // Moving the shared cursor here is what editSprzedaz later reads, after the balances task
        // finishes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                zmNgGUID = cursor.getString(cursor.getColumnIndex("zmngguid"));
                if (PozycjeExist(zmNgGUID)) {

                    // Only the customer GUID is filled; the travel date and header GUID are passed
                    // on to the import as empty strings.
                    String[] paramsS = {cursor.getString(cursor.getColumnIndex("kontrguid")), "", ""};
                    new GetZaleglosciKontrahTask().execute(paramsS);
                } else {
                    new MyToast(mActivity).Show("Brak pozycji do reazlizacji", Toast.LENGTH_LONG);
                }
            }
        });

        // The cursor goes back to the first row, whose symbol and address become the nav bar
        // texts, or empty strings when there are no rows.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            navBarString = cursor.getString(cursor.getColumnIndex("kontrsymbol"));
            navBarInfoString = cursor.getString(cursor.getColumnIndex("adres"));
        } else {
            navBarString = "";
            navBarInfoString = "";
        }

    }

    /**
     * Counts open item rows (statusZam 0) of the given header on the current route; for example 3
     * matching rows give true and none gives false.
     */
    public Boolean PozycjeExist(String GUIDZmNg) {
        Cursor countCursor = dbGlobalAdapter.db.rawQuery("SELECT  COUNT(*) as ILE FROM zmpo WHERE statusZam = 0 AND zmngguid = ?   AND wyjazd = ? ",
                new String[]{GUIDZmNg, getmWyjazdId()});
        // COUNT(*) zawsze zwraca jeden wiersz, więc liczy się jego wartość
        Boolean wynik = countCursor.moveToFirst() && countCursor.getInt(0) > 0;
        countCursor.close();
        return wynik;
    }

    /**
     * Binds zmng rows to zmng_item and adds colouring, the route number prefix and a tap-to-dial
     * phone field.
     */
    private class MySCursorAdapter extends SimpleCursorAdapter {

        public MySCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        /**
         * Mixes two colours channel by channel, with ratio as the weight of color1, truncating
         * each channel; ratio 0.25 between red (255,0,0) and blue (0,0,255) gives (63,0,191).
         */
        public int blendColors(int color1, int color2, float ratio) {
            final float inverseRatio = 1.0f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
            return Color.rgb((int) r, (int) g, (int) b);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // super.bindView resets every mapped text from the cursor first, so the prefixes added
            // below appear once per bind even on recycled rows.
            super.bindView(view, context, cursor);

            if (cursor == null)
                return;

            int uwagiCol;
            uwagiCol = cursor.getColumnIndex("uwagi");
            String uwagi = cursor.getString(uwagiCol);

            int kolorCol;
            kolorCol = cursor.getColumnIndex("kolor");
            String kolor = cursor.getString(kolorCol);

            // A non-empty uwagi colours the name red; otherwise kolor is used when set, else
            // white. When uwagi is null the colour is left untouched.
            if (uwagi != null) {
                int uwagiLength = uwagi.length();
                TextView name_text = view.findViewById(R.id.tvNazwa);
                if (name_text != null) {
                    if (uwagiLength > 0) {
                        name_text.setTextColor(Color.RED);
                    } else {
                        if (kolor != null && kolor.length() > 0) {
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse, such as a colour name it does not know.
                            name_text.setTextColor(Color.parseColor(kolor));
                        } else {
                            name_text.setTextColor(Color.WHITE);
                        }
                    }
                }
            }

            TextView name_text = view.findViewById(R.id.tvNrTrasa);
            // For kolejnosc 3 the text becomes "<lp: 3>  ".
            name_text.setText("<lp: " + cursor.getString(cursor.getColumnIndex("kolejnosc")) + ">  ");

            name_text = view.findViewById(R.id.tvTelefon);

            // Only a non-empty number is formatted and prefixed, so a row without a phone keeps an
            // empty field.
            if (name_text.getText().length() > 0) {
                String telefonformat = PhoneNumberUtils.formatNumber(name_text.getText().toString());
                name_text.setText(" tel:" + telefonformat);
            }

            // The shown text is " tel:<number>", so trimming leaves a tel: URI for ACTION_DIAL,
            // which opens the dialer without placing the call. The cast needs tvTelefon to be a
            // CheckedTextView in zmng_item.
            name_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String nrTelefonu;
                    CheckedTextView cTV = (CheckedTextView) v;
                    nrTelefonu = cTV.getText().toString();
                    nrTelefonu = nrTelefonu.trim();
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse(nrTelefonu));
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("GasDroid", "Błąd dzwonienia", e);
                    }
                }
            });

        }
    }

    /**
     * Stores tvUwagi from the new layout, so ShowUwagiDlg must call this before it sets the text.
     */
    private View getCustomDialogLayout() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_layout,
                (ViewGroup) findViewById(R.id.layout_root));

        tvUwagi = dialogView.findViewById(R.id.tvUwagi);
        return dialogView;

    }

    public Dialog ShowUwagiDlg(String title, String uwagi) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View layout = getCustomDialogLayout();

        dialogBuilder.setView(layout);
        dialogBuilder.setTitle(title);
        tvUwagi.setText(uwagi);

        // OK is the only path from this dialog to the item screen; the cancel listener below
        // covers the others.
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivityForResult(myIntent, 22222);
                dialog.dismiss();
            }
        });
        // Back or a touch outside opens no item screen, so no result will clear DontEnter.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DontEnter = false;
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Reads the row the shared cursor is positioned on, which the item click set. Sets DontEnter
     * before anything starts so a background refresh cannot move or close that cursor. A refresh
     * on return to this screen while the balances dialog was open has put the cursor on the first
     * row, so when it no longer holds the tapped header nothing opens. A non-empty uwagi must be
     * acknowledged in a dialog before the item screen opens.
     */
    public void editSprzedaz(Context context, int idGUID) {
        // A balances dialog that ends after the list was reloaded finds the cursor on another
        // header and opens nothing.
        if (!zmNgGUID.equals(cursor.getString(cursor.getColumnIndex("zmngguid"))))
            return;
        DontEnter = true;
        myIntent = new Intent(context, ZmPoItemActivity.class);
        myIntent.putExtra("zmNgGUID", cursor.getString(cursor.getColumnIndex("zmngguid")));
        myIntent.putExtra("kontrahSymbol", cursor.getString(cursor.getColumnIndex("kontrsymbol")));
        myIntent.putExtra("NavBarInfoString", cursor.getString(cursor.getColumnIndex("adres")));
        myIntent.putExtra("NavBarString", cursor.getString(cursor.getColumnIndex("kontrsymbol")));
        myIntent.putExtra("uwaga", cursor.getString(cursor.getColumnIndex("uwagi")));
        myIntent.putExtra("kontrahGUID", cursor.getString(cursor.getColumnIndex("kontrguid")));
        myIntent.putExtra("editMode", "TRASA");
        // The two prom values travel as ints, unlike the other extras, which are strings.
        myIntent.putExtra("prom_interval", cursor.getInt(cursor.getColumnIndex("prom_interval")));
        myIntent.putExtra("prom_dsb", cursor.getInt(cursor.getColumnIndex("prom_dsb")));

        if (cursor.getString(cursor.getColumnIndex("uwagi")).length() > 0) {
            ShowUwagiDlg("Uwaga " + cursor.getString(cursor.getColumnIndex("kontrsymbol")),
                    cursor.getString(cursor.getColumnIndex("uwagi"))).show();
        } else {
            // Request 22222 is the code onActivityResult checks to clear DontEnter.
            startActivityForResult(myIntent, 22222);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 22222 clears DontEnter; RESULT_OK from the item screen also closes this
        // list.
        if (requestCode == 22222) {
            DontEnter = false;
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else {
            // Results for any other request code start myIntent again as request 22222.
            startActivityForResult(myIntent, 22222);
        }
    }

    @Override
    public void retrieveListDataInModel() throws IOException {
        Message msg = new Message();
        msg.arg1 = 0;
        msg.what = 0;
        if (DontEnter) {
            return;
        }
        handler.sendMessage(msg);
    }

    @Override
    public boolean getDEF_PRINTER_ACTIVE() {
        return false;
    }

    public void RefreshNavBar() {

    }

    public void ImportZaleglosciForKontrah(String kontrahGUID, String dataWyjazdu, String zmngGUID) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // ANDROID_ID is the device identifier handed to SyncSQLiteMySQL.
        String idlap = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("ZMNGActiDevID", idlap);
        try {
            int step = 0;
            SyncSQLiteMySQL syncSQLiteMySQL = null;

            try {
                // step is always 0 here, so the sync object is always created before
                // ExecuteImportZaleglosci uses it.
                if (step == 0) {
                    syncSQLiteMySQL = new SyncSQLiteMySQL(mContext, mActivity, idlap, dbGlobalAdapter);
                }
                // Session, route and device name come from the login base class; the last three
                // arguments come from the task's parameter array.
                syncSQLiteMySQL.ExecuteImportZaleglosci(getSessionId(), getmWyjazdId(), getmDeviceName(), kontrahGUID, dataWyjazdu, zmngGUID);
            } catch (Exception e) {
                Log.e("GasDroid", "syncSQLiteMySQL err " + e.getMessage());
            }

        } finally {

        }
    }

    private void ShowZaleglosci(String kontrahGUID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialoglayout = getLayoutInflater().inflate(R.layout.zaleglosci_dlg_layout, null);
        builder.setView(dialoglayout);
        // Open balances (status 0) of the customer on the current route, ordered by issue date.
        final Cursor zaleglosciCursor = dbGlobalAdapter.db.rawQuery("SELECT _id, nrdokfin, datawystaw, zmngguid, kontrguid, dataplatnosci, rozliczono, dozaplaty, checked, alocaltime, idnOpNg, status FROM zaleglosci WHERE status = 0  AND kontrguid = ?  AND wyjazd = ?  ORDER BY datawystaw ",
                new String[]{kontrahGUID, getmWyjazdId()});
        // With no balances the dialog is skipped and the item screen opens straight away.
        if (zaleglosciCursor.getCount() < 1) {
            zaleglosciCursor.close();
            editSprzedaz(mContext, -1);
            return;
        }

        // dozaplaty fills both KwotaTV and DoZaplatyTV.
        CursorAdapter adapter = new SimpleCursorAdapter(mContext, R.layout.zaleglosci_dlg_item, zaleglosciCursor, new String[]{"dataplatnosci", "dozaplaty", "datawystaw", "dozaplaty", "nrdokfin"},
                new int[]{R.id.DataPlatnosciTV, R.id.KwotaTV, R.id.DataWystawTV, R.id.DoZaplatyTV, R.id.nrdokfinTV});
        // The dialog is created before the listeners are attached because the button listeners
        // dismiss it.
        final AlertDialog alert = builder.create();
        ListView zaleglosciListView = dialoglayout.findViewById(R.id.ListViewZaleglosciDlg);
        Button btn_anuluj = dialoglayout.findViewById(R.id.btn_anuluj);
        Button btn_sprzedaz = dialoglayout.findViewById(R.id.btn_sprzedaz);

        // Both buttons, and Back or a touch outside, close zaleglosciCursor before leaving. Only
        // btn_sprzedaz goes on to editSprzedaz.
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
                alert.dismiss();
                zaleglosciCursor.close();
                editSprzedaz(mContext, -1);
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                zaleglosciCursor.close();
            }
        });

        // The adapter is set only when it has rows; the dialog is shown either way.
        if (!adapter.isEmpty()) {
            zaleglosciListView.setAdapter(adapter);
        }
        alert.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the customer list gets popup_menu; other views fall through to the default
        // handling.
        if (v.getId() == R.id.ListView) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popup_menu, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The route goes to the saved coordinates, for example destination=52.1,21.0; a
            // latitude or longitude of "0" or an empty one switches to the saved address.
            case R.id.pokaz_na_mapie: {
                String adres = "https://www.google.com/maps/dir/?api=1&destination=" + mLatitude + "," + mLongitude + "&travelmode=driving";
                if (mLatitude.equals("0") || mLongitude.equals("0") || mLatitude.equals("") || mLongitude.equals("")) {
                    adres = "https://www.google.com/maps/dir/?api=1&destination=" + mAdres + "&travelmode=driving";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adres));
                // setClassName sends the intent to the Google Maps app rather than letting the
                // system pick a viewer.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
                return true;
            }
            case R.id.ustaw_powod: {
                // No database adapter is passed; the dialog runs for the long-pressed header in
                // customer mode, starting from reason 0.
                new PowodNiezrealizowaniaDlgLocal(mContext, null, zmNgGUID, true).Execute(0);
                return true;
            }
            case R.id.wyslij_sms: {
                if (mNrTelefonu != null && mNrTelefonu.length() > 0) {
                    // The number is formatted, prefixed with smsto: and trimmed, and the message
                    // body is preset; a failure to start is only logged.
                    String telefonformat = PhoneNumberUtils.formatNumber(mNrTelefonu);
                    String nrTelefonu = " smsto:" + telefonformat;
                    nrTelefonu = nrTelefonu.trim();
                    Uri uri = Uri.parse(nrTelefonu);
                    Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    smsSIntent.putExtra("sms_body", "TU ja twój kierowca...");
                    try {
                        startActivity(smsSIntent);
                    } catch (Exception ex) {
                        Log.e("GasDroid", "Błąd SMS", ex);
                    }
                }
                return true;
            }
            case R.id.zadzwon_do_kontrah: {
                // Same formatting as the SMS case, but with a tel: URI opened in the dialer.
                if (mNrTelefonu != null && mNrTelefonu.length() > 0) {
                    String telefonformat = PhoneNumberUtils.formatNumber(mNrTelefonu);
                    String nrTelefonu = " tel:" + telefonformat;
                    nrTelefonu = nrTelefonu.trim();
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse(nrTelefonu));
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("GasDroid", "Błąd dzwonienia", e);
                    }
                }
                return true;
            }
            default:

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Imports one customer's balances off the main thread and then shows them with ShowZaleglosci;
     * params[0] is {kontrguid, travel date, header GUID}.
     */
    private class GetZaleglosciKontrahTask extends AsyncTask<String[], Integer, Boolean> {

        private ProgressDialog progressDialog;
        private String response = "";
        private String kontrahGUID = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            // The non-cancelable dialog keeps the list untouchable until the import ends.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pobieranie zaległości z serwera");
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String[]... params) {
            try {
                // Saved so that onPostExecute, which receives only the Boolean, knows whose
                // balances to show.
                kontrahGUID = params[0][0];
                ImportZaleglosciForKontrah(params[0][0], params[0][1], params[0][2]);
            } catch (Exception e) {
                Log.e("GasDroid", "GetZaleglosciKontrahTask " + e.getMessage());
            }
            // Always true, even after a logged failure; onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The finally block dismisses the progress dialog even when ShowZaleglosci throws. A
            // stop while the task ran closed the database and the list's cursor with the tapped
            // row (onStop), so nothing is shown then and the row is tapped again on return.
            try {
                if (cursor != null)
                    ShowZaleglosci(kontrahGUID);
            } finally {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reason-for-non-delivery dialog that fills the inherited fields in its constructor and,
     * through RefreshExternal, reloads this list.
     */
    class PowodNiezrealizowaniaDlgLocal extends PowodNiezrealizowaniaDlg {

        public PowodNiezrealizowaniaDlgLocal(Context context, DBGlobalAdapter dbAdapter, String zmNgGUID, boolean kontrahMode) {
            super();
            mContext = context;
            dbZaladunek = dbAdapter;
            _idKey = zmNgGUID;
            forKontrah = kontrahMode;
        }

        @Override
        public void RefreshExternal() {
            // Reload (0) is posted before rebuild (1) on the same queue, so refreshViews binds the
            // new cursor.
            Message msg = new Message();
            msg.arg1 = 0;
            msg.what = 0;
            ZmNgActivity.this.handler.sendMessage(msg);

            Message msg1 = new Message();
            msg1.arg1 = 0;
            msg1.what = 1;
            ZmNgActivity.this.handler.sendMessage(msg1);

            // When the chosen reason is PowodyNiezrealizowani.KP, ZatwierdzActivity opens in
            // TYLKO_KP mode with a zero amount for the long-pressed customer and header.
            if (localPowodNiezrealizowania == PowodyNiezrealizowani.KP.getIdn()) {
                Intent myIntent = new Intent(mContext, ZatwierdzActivity.class);
                myIntent.putExtra("kontrahGUID", ZmNgActivity.this.mKontrahGUID);
                myIntent.putExtra("zmNgGUID", ZmNgActivity.this.zmNgGUID);
                myIntent.putExtra("DoZaplatyZam", (float) 0);
                myIntent.putExtra("editMode", "TYLKO_KP");
                myIntent.putExtra("RodzjaDok", 20);
                ZmNgActivity.this.startActivity(myIntent);
            }
        }

        @Override
        public int Execute(int powodNiezrealizowania) {
            // Delegates unchanged to the base dialog.
            return super.Execute(powodNiezrealizowania);
        }
    }
}
