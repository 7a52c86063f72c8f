/*
 * Walks the open order lines of one document row by row. For each line the user sets the issued
 * quantity, the obcebutle and butleObcePlatne counts and the price, and confirming saves the line
 * and adds its amounts to running totals. onResume loads the lines with statusZam 0 for zmNgGUID
 * and the getmWyjazdId value into cursor. setValuesToZmPo then copies the current row into the
 * shared zmpo object, which the text watchers, buttons, price task and refreshViews all read and
 * write. Prices come from the server through GetCenaTask when a network is available and from the
 * local magazyn prices otherwise. After the last line is confirmed the totals go to
 * ZatwierdzActivity, and an OK result from it closes this screen.
 */
package com.galvador.gasdroid.Zmpo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.ErrorHandling.ErrorHelper;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Main.MyToast;
import com.galvador.gasdroid.Navbar.NavbarActivity;
import com.galvador.gasdroid.Networking.WebServiceRequest;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Utils.DateTimeUtils;
import com.galvador.gasdroid.Utils.MyMD5;
import com.galvador.gasdroid.Utils.RndMath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmPoItemActivity extends NavbarActivity implements  IDatabaseStructure, IDefine {

    /**
     * Parameter keys for the TOWAR.cena request built in GetCenaTask; the session id and
     * DeviceName go in under literal keys instead.
     */
    private static final String KONTRGUID_ID_KEY = "kontrguid";
    private static final String TOWRGUID_ID_KEY = "towrguid";
    private static final String WYJAZD_ID_KEY = "wyjazd";
    private static final String GET_METHOD_NAME_CENA = "TOWAR.cena";
    /**
     * Message codes for handler: MSG_REFRESH_VIEWS redraws the views from zmpo, and MSG_GET_CENA
     * starts a price lookup through GetCenaFromCennik.
     */
    private static final int MSG_GET_CENA = 1;
    private static final int MSG_REFRESH_VIEWS = 0;
    /**
     * Rows of the current document from LocalRetrieveListDataInModel; its position is the line
     * being edited. It is closed and set to null in onStop and before each reload.
     */
    protected Cursor cursor;

    private String getNavBarString;

    protected DBGlobalAdapter dbGlobalAdapter = null;

    private RelativeLayout butlePlatneEditLayout;
    private RelativeLayout butlePlatneLabelLayout;

    /**
     * Built by DodajTowary. choiceList holds the product symbols shown in the dialog and
     * choiceListBoolean their checked state. choicePositions maps each dialog index to its row in
     * mTowarCursor, because rows whose name contains _vat8 are skipped and the two indexes drift
     * apart.
     */
    private CharSequence[] choiceList;
    private boolean[] choiceListBoolean;
    private ArrayList<Integer> choicePositions;

    private Context mContext;
    private Activity mActivity;
    private EditText cenatV;
    private TextView ilosctV;
    private CheckedTextView tvRodzaj;
    private Button wydanoPlusBtn;
    private Button wydanoMinusBtn;
    private EditText wydanoeT;
    private Button zwrotMinusBtn;
    private Button zwrotPlusBtn;
    private EditText zwroteT;
    private Button zatwierdzBtn;
    private Button getCenaBtn;

    private String zmNgGUID = "";
    private String kontrahGUID = "";

    private Button zwrotPlatnyMinusBtn;
    private Button zwrotPlatnyPlusBtn;
    private EditText zwrotPlatnyeT;
    /**
     * These totals build up over the rows of one pass and are reset when the last row is
     * confirmed or the walk starts again at the first row.
     */
    private Float doZaplatyZam = (float) 0;
    private Float kwotaButleObce = (float) 0;
    private Button mBtnZmPoMenu;
    private int iloscButleObce = 0;
    private int mProm_interval = 0;
    private int mProm_dsb = 0;
    /**
     * Copies of the current line's prices, kept equal to zmpo's by setValuesToZmPo, the cenatV
     * watcher and GetCenaTask. The confirm checks and every wymusSprzedaz update compare these
     * copies, not zmpo's fields.
     */
    private Float localCenaMin = (float) 0;
    private Float localCena = (float) 0;
    /**
     * Row count of cursor after the last load; setValuesToZmPo copies nothing when it is 0.
     */
    private int mRecordCount = 0;
    /**
     * Gates the confirm button: refreshViews enables it only while this is true and localCena is
     * above 0.
     */
    private Boolean wymusSprzedaz = false;

    /**
     * Last non-zero reason taken from a confirmed line; it is sent to ZatwierdzActivity with the
     * totals.
     */
    private int powodNiezrealizowania = 0;
    /**
     * The _id of the row last copied into zmpo, kept as a string, and -1 before any row is loaded.
     * It is also passed to PowodNiezrealizowaniaDlg.
     */
    private String _idZmPo = "-1";
    private String getNavBarInfoString;
    private LoginApplication app = null;
    /**
     * Mode from the launching intent. It is compared case-insensitively with TRASA, DETALICZNA and
     * BEZPOSREDNIA to pick the back behavior, the visible menu items and whether each next line
     * fetches a price.
     */
    private String editMode = "";
    private Cursor mTowarCursor = null;
    /**
     * _id of the row shown when products were added through DodajTowary, so the reload can return
     * to that row. -1 means no reposition is pending.
     */
    private long idBeforeAddNewTowar = -1;
    private Intent myInstant;

    /**
     * The line being edited, shared by every listener, refreshViews and the price task;
     * dbGlobalAdapter.updateZmPo saves it on confirm.
     */
    public ZmPo zmpo = new ZmPo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        // app is used only for the quantity limit checked in the confirm handler.
        if (app == null) {
            app = (LoginApplication) getApplication();
        }

        myInstant = getIntent();

        // The navbar text keeps only the first 20 characters, so a 25-character symbol shows
        // characters 0 to 19.
        getNavBarInfoString = myInstant.getStringExtra("kontrahSymbol");
        if (getNavBarInfoString.length() > 20)
            getNavBarInfoString = getNavBarInfoString.substring(0, 20);

        zmNgGUID = myInstant.getStringExtra("zmNgGUID");
        kontrahGUID = myInstant.getStringExtra("kontrahGUID");
        editMode = myInstant.getStringExtra("editMode");

        // The two promotion values are not used on this screen; they are only passed on to
        // ZatwierdzActivity.
        mProm_interval = myInstant.getIntExtra("prom_interval", 0);
        mProm_dsb = myInstant.getIntExtra("prom_dsb", 0);
        doZaplatyZam = (float) 0;
        kwotaButleObce = (float) 0;
        iloscButleObce = 0;

        // The on-screen menu button opens the same options menu that onCreateOptionsMenu builds.
        mBtnZmPoMenu = (Button) findViewById(R.id.btnZmPoMenu);
        mBtnZmPoMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        cenatV = (EditText) findViewById(R.id.cenatV);
        wydanoeT = (EditText) findViewById(R.id.wydanoeT);
        // Each edit in wydanoeT is parsed into zmpo's zrealizowano, so typed quantities take
        // effect without a button press.
        wydanoeT.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                String strValue = wydanoeT.getText().toString();

                // Empty text leaves zmpo as it is, and text that is not a number is dropped by the
                // empty catch. Example: 150 is stored, while 250 stores 0 and shows a toast.
                if (zmpo != null && strValue.length() > 0) {
                    try {

                        // Maksymalna dopuszczalna ilość to 200
                        if (Float.valueOf(strValue) <= 200) {
                            zmpo.setZrealizowano(Float.valueOf(strValue));
                        }
                        else
                        {
                            zmpo.setZrealizowano((float) 0);
                            new MyToast(mActivity).Show("Przekoroczona dopuszczalna ilość! ", Toast.LENGTH_LONG);
                        }

                    } catch (NumberFormatException e) {

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        zwroteT = (EditText) findViewById(R.id.zwroteT);
        // Parsed as an integer, so 2.5 or letters are ignored and zmpo keeps its previous
        // obcebutle.
        zwroteT.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String strValue = zwroteT.getText().toString();

                if (zmpo != null && strValue.length() > 0) {
                    try {
                        zmpo.setObcebutle(Integer.valueOf(strValue));

                    } catch (NumberFormatException e) {

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        zwrotPlatnyeT = (EditText) findViewById(R.id.zwrotPlatnyeT);
        // Same parsing as zwroteT, but the result goes to butleObcePlatne.
        zwrotPlatnyeT.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String strValue = zwrotPlatnyeT.getText().toString();

                if (zmpo != null && strValue.length() > 0) {
                    try {
                        zmpo.setButleObcePlatne(Integer.valueOf(strValue));

                    } catch (NumberFormatException e) {

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Keeps localCena and zmpo's price equal while the user types, so the confirm checks and
        // the totals use the same number.
        cenatV.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String strValue = cenatV.getText().toString();

                if (zmpo != null && strValue.length() > 0) {
                    try {
                        localCena = Float.valueOf(strValue);
                        zmpo.setCena(localCena);

                    } catch (NumberFormatException e) {

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        ilosctV = (TextView) findViewById(R.id.ilosctV);

        // Shows the document type label set by setRodzajDokText.
        tvRodzaj = (CheckedTextView) findViewById(R.id.tvRodzaj);

        wydanoPlusBtn = (Button) findViewById(R.id.wydanoPlusBtn);
        wydanoMinusBtn = (Button) findViewById(R.id.wydanoMinusBtn);
        zwrotMinusBtn = (Button) findViewById(R.id.zwrotMinusBtn);
        zwrotPlusBtn = (Button) findViewById(R.id.zwrotPlusBtn);
        zatwierdzBtn = (Button) findViewById(R.id.zatwierdzBtn);

        zwrotPlatnyMinusBtn = (Button) findViewById(R.id.zwrotPlatnyMinusBtn);
        zwrotPlatnyPlusBtn = (Button) findViewById(R.id.zwrotPlatnyPlusBtn);

        getCenaBtn = (Button) findViewById(R.id.getCenaBtn);
        getCenaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCenaFromCennik();
            }
        });

        // Validates the current line, saves it and adds it to the running totals. It then opens
        // ZatwierdzActivity for the last row or moves on to the next row.
        zatwierdzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and the first match wins. With localCena -1 and a
                // minimum of 0, the minimum-price toast shows, not the no-price one. The quantity
                // limit comes from LoginApplication.
                if (localCena < zmpo.getCena_minimalna()) {
                    new MyToast(mActivity).Show("Cena niższa od ceny minimalnej! ", Toast.LENGTH_LONG);
                } else if (localCena < 0) {
                    new MyToast(mActivity).Show("Brak ceny dla klienta! ", Toast.LENGTH_LONG);
                } else if (zmpo.getZrealizowano() > app.getmLimit_ilosc()) {
                    new MyToast(mActivity).Show("Ilość przekracza limit ilości!", Toast.LENGTH_LONG);
                }
                else {

                    //Zapisz BUTLE
                    dbGlobalAdapter.updateZmPo(zmpo);

                    // Only the paid count adds to iloscButleObce; obcebutle above that count is
                    // saved with the line but not totalled here.
                    iloscButleObce += zmpo.getButleObcePlatne();

                    //Oblicz wartosc sprzedanych towarów
                    doZaplatyZam += RndMath.round(
                            (zmpo.getCena() * zmpo.getZrealizowano()), 2);

                    //Oblicz wartość butli zwracanych
                    float localKwotaButleObce = RndMath.round((zmpo.getButleObcePlatne() * CENA_ZA_BUTLE_OBCE), 2);

                    // Worked example: a price of 12.50 with 3 issued adds 37.50. Two paid
                    // cylinders add 2 × CENA_ZA_BUTLE_OBCE, rounded to two places, to
                    // kwotaButleObce and, on the next line, to doZaplatyZam as well.
                    kwotaButleObce += localKwotaButleObce;

                    doZaplatyZam += localKwotaButleObce;


                    // A zero reason does not clear an earlier one, so the last non-zero reason of
                    // the pass is the one sent on.
                    if (zmpo.getPowod_niezrealizowania() != 0)
                        powodNiezrealizowania = zmpo.getPowod_niezrealizowania();

                    // isLast picks the branch; with a single row, the first confirm goes straight
                    // to ZatwierdzActivity.
                    if (cursor.isLast()) {

                        Intent myIntent = new Intent(v.getContext(),
                                ZatwierdzActivity.class);

                        // The extras carry the totals and the context this screen was opened with;
                        // they are set before the totals are reset below.
                        myIntent.putExtra("zmNgGUID", zmNgGUID);
                        myIntent.putExtra("DoZaplatyZam", doZaplatyZam);
                        myIntent.putExtra("kwotaButleObce", kwotaButleObce);
                        myIntent.putExtra("iloscButleObce", iloscButleObce);
                        myIntent.putExtra("prom_interval", mProm_interval);
                        myIntent.putExtra("prom_dsb", mProm_dsb);
                        myIntent.putExtra("kontrahGUID", kontrahGUID);
                        myIntent.putExtra("editMode", editMode);
                        myIntent.putExtra("powodNiezrealizowania", powodNiezrealizowania);

                        // The totals are reset so that a new pass, after returning without OK,
                        // starts from zero. The intent already holds copies of the values.
                        doZaplatyZam = (float) 0;
                        kwotaButleObce = (float) 0;
                        iloscButleObce = 0;

                        // The request code is matched in onActivityResult. moveToFirst readies the
                        // walk from the first row, and onResume reloads the rows when this screen
                        // comes back.
                        startActivityForResult(myIntent, 12345678);
                        cursor.moveToFirst();
                    } else {
                        // Moving to the next row clears wymusSprzedaz, so refreshViews disables
                        // confirm. Only the return-cylinder buttons set it again, and only when
                        // the price is not below the minimum.
                        ChangeBackGroundColor();
                        wymusSprzedaz = false;
                        cursor.moveToNext();
                        setValuesToZmPo();

                        // Lines added through DodajTowary are saved with price -1, so the
                        // under-0.001 test sends them to a price lookup. In BEZPOSREDNIA mode
                        // every next line is priced this way.
                        if (editMode.equalsIgnoreCase("BEZPOSREDNIA")
                                || zmpo.getCena() < 0.001) {
                            MsgRefreshViews(MSG_GET_CENA);
                        } else {
                            MsgRefreshViews(MSG_REFRESH_VIEWS);
                        }
                    }
                }
            }
        });

        // Adds one only while the value is below 200, the same cap the wydanoeT watcher enforces.
        wydanoPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zmpo.getZrealizowano() < 200)
                    zmpo.setZrealizowano(zmpo.getZrealizowano() + 1);

                MsgRefreshViews(MSG_REFRESH_VIEWS);
            }
        });

        // A long press sets zrealizowano to the ordered ilosc. Returning true consumes the press,
        // so no click follows.
        wydanoPlusBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                zmpo.setZrealizowano(zmpo.getIlosc());

                MsgRefreshViews(MSG_REFRESH_VIEWS);

                return true;
            }
        });

        // Stops at 0, so the buttons never produce a negative quantity.
        wydanoMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zmpo.getZrealizowano() > 0) {
                    zmpo.setZrealizowano(zmpo.getZrealizowano() - 1);

                    MsgRefreshViews(MSG_REFRESH_VIEWS);
                }

            }
        });

        // Clears the quantity and both cylinder counts. Returning false lets the short-click
        // handler also run on release; with zrealizowano already 0, its guard makes that a no-op.
        wydanoMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                zmpo.setZrealizowano((float) 0);
                zmpo.setObcebutle(0);
                zmpo.setButleObcePlatne(0);

                MsgRefreshViews(MSG_REFRESH_VIEWS);

                return false;
            }
        });

        // Raises obcebutle by one, up to zrealizowano, and sets butleObcePlatne to the same count,
        // so a paid count lowered earlier is overwritten. Example: zrealizowano 3, obcebutle 2 and
        // butleObcePlatne 1 become obcebutle 3 and butleObcePlatne 3.
        zwrotPlusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (zmpo.getObcebutle() < zmpo.getZrealizowano()) {
                    zmpo.setObcebutle(zmpo.getObcebutle() + 1);
                    zmpo.setButleObcePlatne(zmpo.getObcebutle());

                    //Jesli mozna sprzedawac to odblokuj zatwierdz
                    wymusSprzedaz = localCena >= localCenaMin;

                    MsgRefreshViews(MSG_REFRESH_VIEWS);
                }
            }
        });

        // Sets obcebutle to the whole part of zrealizowano (3.7 gives 3) and marks all of them as
        // paid.
        zwrotPlusBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                zmpo.setObcebutle(zmpo.getZrealizowano().intValue());
                zmpo.setButleObcePlatne(zmpo.getObcebutle());

                wymusSprzedaz = localCena >= localCenaMin;

                MsgRefreshViews(MSG_REFRESH_VIEWS);

                return false;
            }
        });

        // Unlike the plus button, this recomputes wymusSprzedaz even when obcebutle is already 0.
        zwrotMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zmpo.getObcebutle() > 0) {

                    zmpo.setObcebutle(zmpo.getObcebutle() - 1);
                    zmpo.setButleObcePlatne(zmpo.getObcebutle());
                }

                //Jesli mozna sprzedawac to odblokuj zatwierdz
                wymusSprzedaz = localCena >= localCenaMin;

                MsgRefreshViews(MSG_REFRESH_VIEWS);
            }
        });

        zwrotMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                zmpo.setObcebutle(0);
                zmpo.setButleObcePlatne(0);

                wymusSprzedaz = localCena >= localCenaMin;

                MsgRefreshViews(MSG_REFRESH_VIEWS);

                return false;
            }
        });

        // Through these buttons, butleObcePlatne can rise only up to obcebutle.
        zwrotPlatnyPlusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (zmpo.getButleObcePlatne() < zmpo.getObcebutle()) {
                    zmpo.setButleObcePlatne(zmpo.getButleObcePlatne() + 1);

                    wymusSprzedaz = localCena >= localCenaMin;

                    MsgRefreshViews(MSG_REFRESH_VIEWS);
                }
            }
        });

        zwrotPlatnyPlusBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                zmpo.setButleObcePlatne(zmpo.getObcebutle());

                wymusSprzedaz = localCena >= localCenaMin;

                MsgRefreshViews(MSG_REFRESH_VIEWS);

                return false;
            }
        });

        // Lowers the paid count by one, not below 0, and leaves obcebutle unchanged.
        zwrotPlatnyMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zmpo.getButleObcePlatne() > 0)
                    zmpo.setButleObcePlatne(zmpo.getButleObcePlatne() - 1);

                wymusSprzedaz = localCena >= localCenaMin;

                MsgRefreshViews(MSG_REFRESH_VIEWS);
            }
        });

        zwrotPlatnyMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                zmpo.setButleObcePlatne(0);

                wymusSprzedaz = localCena >= localCenaMin;

                MsgRefreshViews(MSG_REFRESH_VIEWS);

                return false;
            }
        });

        // Created here because onStart, which runs after onCreate, reads dbGlobalAdapter.db.
        dbGlobalAdapter = new DBGlobalAdapter(mContext);
    }

    /**
     * Outside TRASA mode, back asks before calling deleteSprzedazWystawionaRecznie for zmNgGUID:
     * TAK deletes and finishes, and NIE keeps the screen open. With an empty zmNgGUID it just goes
     * back. In TRASA mode, back calls wyzerujZrealizowane for the document and closes without a
     * prompt.
     */
    public void onBackPressed() {

        if (!editMode.equalsIgnoreCase("TRASA")) {

            // Opens the database if it is closed, so the delete in the dialog has an open
            // connection.
            if (!dbGlobalAdapter.db.isOpen())
                dbGlobalAdapter.open();

            Log.w("GasDroid", "Anulowanie wydruku ZmPoItemActivity. Zamowienie zostaje usuniete dla guida zmng " + zmNgGUID);

            //Usun towary
            if (zmNgGUID.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Czy napewno usunąć tworzony dokument?")
                        .setCancelable(false)
                        .setPositiveButton("TAK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dbGlobalAdapter.deleteSprzedazWystawionaRecznie(zmNgGUID);
                                finish();
                            }
                        })
                        .setNegativeButton("NIE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();

                alert.show();
            } else
                super.onBackPressed();
        }
        else
        {
            dbGlobalAdapter.wyzerujZrealizowane(zmNgGUID);
            super.onBackPressed();
        }
    }

    /**
     * Only an OK result from ZatwierdzActivity, under the request code used at launch, closes this
     * screen. Any other result leaves it open for another pass from the first row.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        //-1 ok 0 fail
        if (requestCode == 12345678 && resultCode == RESULT_OK) {

            finish();
        }

    }

    /**
     * Reloads the rows each time the screen becomes visible, because onStop closes the cursor.
     * setValuesToZmPo is called again here because the reposition branch of the load moves the
     * cursor without copying the row. A price under 0.001, such as the -1 of a newly added line,
     * triggers a price lookup instead of a plain redraw.
     */
    protected void onResume() {

        super.onResume();

        try {
            LocalRetrieveListDataInModel();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        setValuesToZmPo();

        if (localCena < 0.001)
            MsgRefreshViews(MSG_GET_CENA);
        else
            MsgRefreshViews(MSG_REFRESH_VIEWS);
    }

    @Override
    protected void onStart() {
        // Open the datasource

        if (dbGlobalAdapter.db == null) {
            dbGlobalAdapter.close();
            dbGlobalAdapter.open();
        }

        super.onStart();
    }

    /**
     * Releases both cursors and the database while the screen is hidden; onResume and the query
     * methods reopen what they need.
     */
    @Override
    protected void onStop() {
        // close the datasource

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }

        if (mTowarCursor != null && !mTowarCursor.isClosed()) {
            mTowarCursor.close();
            mTowarCursor = null;
        }

        if (dbGlobalAdapter.db.isOpen())
            dbGlobalAdapter.close();

        super.onStop();
    }

    @Override
    protected int getContentAreaLayoutId() {
        return R.layout.zmpo_item;
    }

    @Override
    protected String getNavBarInfoString() {
        return getNavBarInfoString;
    }

    @Override
    protected String getNavBarString() {
        return getNavBarString;
    }

    /**
     * Maps the document type codes 0, 1 and 10 to their labels; any other code clears the label.
     */
    private void setRodzajDokText(Integer rodzajDok) {
        String sRodzajDok = "";

        switch (rodzajDok) {
            case 0:
                sRodzajDok = "Paragon";
                break;
            case 1:
                sRodzajDok = "FV";
                break;
            case 10:
                sRodzajDok = "WZ";
                break;
        }

        tvRodzaj.setText(sRodzajDok);
    }

    /**
     * Writes zmpo and localCena into the views, showing quantities as whole numbers. Each setText
     * also fires the matching watcher, which parses the shown text back into zmpo, so a
     * zrealizowano of 2.5 drawn as 2 is stored as 2.0.
     */
    public void refreshViews() {
        cenatV.setText(this.localCena.toString());
        ilosctV
                .setText(String.valueOf(this
                        .zmpo.getIlosc()
                        .intValue()));
        wydanoeT
                .setText(String.valueOf(this
                        .zmpo.getZrealizowano()
                        .intValue()));
        zwroteT
                .setText(String.valueOf(this
                        .zmpo.getObcebutle()
                        .intValue()));

        zwrotPlatnyeT.setText(String.valueOf(this
                .zmpo.getButleObcePlatne()
                .intValue()));

        // wymusSprzedaz stays true only with a positive price. With localCena 0 it becomes false,
        // and confirm stays disabled until a button sets it again.
        wymusSprzedaz = localCena > 0 & wymusSprzedaz;

        zatwierdzBtn.setEnabled(wymusSprzedaz);

        setRodzajDokText(zmpo.getRodzajDokSprzed());

        // Red marks a line whose issued whole count differs from the ordered count, for example 4
        // issued of 5.
        if (zmpo.getIlosc().intValue() != zmpo.getZrealizowano().intValue()) {
            wydanoeT.setTextColor(Color.RED);
        } else {
            wydanoeT.setTextColor(Color.BLACK);
        }

        // Any non-zero obcebutle turns both return fields red.
        if (zmpo.getObcebutle() != 0) {
            zwroteT.setTextColor(Color.RED);
            zwrotPlatnyeT.setTextColor(Color.RED);
        } else {
            zwroteT.setTextColor(Color.BLACK);
            zwrotPlatnyeT.setTextColor(Color.BLACK);
        }


        RefreshNavbarTextView();
    }

    /**
     * Loads the open lines (statusZam 0) of zmNgGUID for the current getmWyjazdId, ordered by _id.
     */
    public void LocalRetrieveListDataInModel() throws IOException {

        if (!dbGlobalAdapter.db.isOpen())
            dbGlobalAdapter.open();

        // Any earlier cursor is closed first, so only one result set stays open.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }

        this.cursor = dbGlobalAdapter.db.rawQuery("SELECT _id, towrguid, towar, zmngguid, ilosc, zrealizowano, cean, cena_minimalna, wartosc, vat, obcebutle, alocaltime, uwagi, rodzajDokSprzed, statusZam, zmpoguid, powod_niezrealizowania, butleObcePlatne, butlePromocyja FROM zmpo WHERE statusZam = 0 AND zmngguid = ?  AND wyjazd = ? ORDER BY _id ASC ",

                new String[]{zmNgGUID, getmWyjazdId()});

        mRecordCount = cursor.getCount();

        if (mRecordCount > 0) {

            // A value of -1 means no reposition is pending, so the walk starts at the first row
            // with its totals at 0. Otherwise the cursor is moved to the row that was shown before
            // goods were added. The marker is then cleared, so only one reload uses it.
            if (idBeforeAddNewTowar < 0) {
                cursor.moveToFirst();
                setValuesToZmPo();
                doZaplatyZam = (float) 0;
                kwotaButleObce = (float) 0;
                iloscButleObce = 0;
            } else {

                Boolean found = false;
                long _id;
                cursor.moveToFirst();

                // Scans forward until it finds the saved _id. The running totals are kept, because
                // the pass continues from that row.
                while (!cursor.isAfterLast() && !found) {

                    _id = cursor.getLong(cursor.getColumnIndex("_id"));

                    if (_id == idBeforeAddNewTowar)
                        found = true;
                    else
                        cursor.moveToNext();
                }
                idBeforeAddNewTowar = -1;
            }
        }
    }

    /**
     * With a network, the price comes from GetCenaTask. Without one, the local price and minimum
     * from getCenaForTowar are used, but only when localCena is below 0. Example: offline with
     * localCena 4.20, nothing changes; offline with -1, both prices are reloaded.
     */
    private void GetCenaFromCennik() {
        String[] paramsS = new String[2];
        paramsS[0] = kontrahGUID;

        // A null client GUID stops the lookup with a toast.
        if (kontrahGUID == null) {
            new MyToast(mActivity).Show("Brak klienta detalicznego! Skontaktuj się z serwisem aplikacji",Toast.LENGTH_LONG);
            return;
        }

        paramsS[1] = zmpo.getTowrguid();

        if (checkConnectionStatus())
            try {
                new GetCenaTask().execute(paramsS);
            } catch (Exception e) {
                new MyToast(mActivity).Show("Brak ceny dla klienta! ", Toast.LENGTH_LONG);
            }
        else if (localCena < 0) {

            new MyToast(mActivity).Show("Brak ceny dla klienta! Zostanie pobrana wartość domyślna",
                    Toast.LENGTH_LONG);
            localCena = dbGlobalAdapter.getCenaForTowar(paramsS[1], false);
            zmpo.setCena(localCena);

            localCenaMin = dbGlobalAdapter.getCenaForTowar(paramsS[1],
                    true);

            zmpo.setCena_minimalna(localCenaMin);

            MsgRefreshViews(MSG_REFRESH_VIEWS);
        }
    }

    /**
     * Returns true when the Wi-Fi or mobile network reports itself available, Wi-Fi being checked
     * first.
     */
    private Boolean checkConnectionStatus() {
        Boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isAvailable()) {
            Log.i("GasDroid", "Wifi");
            result = true;
        } else if (mobile != null && mobile.isAvailable()) {
            Log.i("GasDroid", "Mobile 3G");
            result = true;
        } else
            Log.i("GasDroid", "No Network");

        return result;
    }

    /**
     * Copies the cursor's current row into zmpo and the local price fields, and sets the navbar
     * title from the towar column. The cursor must be on a valid row.
     */
    private void setValuesToZmPo() {

        if (mRecordCount > 0) {
            getNavBarString = "Towar: "
                    + cursor.getString(cursor.getColumnIndex("towar"));


            this._idZmPo = cursor.getString(0);
            zmpo.set_id(_idZmPo);

            zmpo
                    .setTowrguid(cursor
                            .getString(cursor
                                    .getColumnIndex("towrguid")));
            zmpo.setIlosc(cursor.getFloat(cursor
                    .getColumnIndex("ilosc")));

            // The issued count starts as zrealizowano plus butlePromocyja, for example 2 + 1 = 3.
            // When that sum is 0, the ordered ilosc is proposed instead, for example 5.
            if (cursor.getFloat(cursor.getColumnIndex("zrealizowano")) +
                    cursor.getFloat(cursor.getColumnIndex("butlePromocyja")) > 0)
                zmpo.setZrealizowano(cursor.getFloat(cursor.getColumnIndex("zrealizowano")) +
                        cursor.getFloat(cursor.getColumnIndex("butlePromocyja")));
            else
                zmpo.setZrealizowano(cursor.getFloat(cursor.getColumnIndex("ilosc")));

            // zmpo's butlePromocyja is set to 0 once its value has been added into zrealizowano
            // above.
            zmpo.setButlePromocyja(0);
            localCenaMin = cursor.getFloat(cursor.getColumnIndex("cena_minimalna"));
            zmpo.setCena_minimalna(localCenaMin);

            localCena = cursor.getFloat(cursor.getColumnIndex("cean"));
            zmpo.setCena(cursor.getFloat(cursor.getColumnIndex("cean")));

            zmpo.setObcebutle(cursor.getInt(cursor
                    .getColumnIndex("obcebutle")));

            zmpo.setButleObcePlatne(cursor.getInt(cursor.getColumnIndex("butleObcePlatne")));

            zmpo.setRodzajDokSprzed(cursor.getInt(cursor
                    .getColumnIndex("rodzajDokSprzed")));

            // Stamps the device time when the row is loaded, not when it is confirmed.
            zmpo.setDroidtime(DateTimeUtils.GetDateTimeNow24());
        }
    }

    public boolean getDEF_PRINTER_ACTIVE() {
        return false;
    }

    /**
     * In DETALICZNA mode, the four items for document type and reason are hidden; other modes show
     * the full menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        new MenuInflater(getApplication())
                .inflate(R.menu.zmpo_item, menu);

        if (!this.editMode.equalsIgnoreCase("TRASA")) {
            if (this.editMode.equalsIgnoreCase("DETALICZNA")) {
                menu.findItem(R.id.zmpo_item1).setVisible(false);//paragon
                menu.findItem(R.id.zmpo_item2).setVisible(false);//vat
                menu.findItem(R.id.zmpo_item3).setVisible(false);//WZ
                menu.findItem(R.id.zmpo_item4).setVisible(false);//powód

            } else if (this.editMode.equalsIgnoreCase("BEZPOSREDNIA")) {

            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The document type items set zmpo's value and the label together. zmpo_item4 opens
     * PowodNiezrealizowaniaDlg for the row in _idZmPo, starting from zmpo's current reason.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.zmpo_AddTowar:
                DodajTowary();
                break;

            case R.id.zmpo_Cena:
                GetCenaFromCennik();
                break;

            case R.id.zmpo_item1:
                zmpo.setRodzajDokSprzed(0);
                setRodzajDokText(0);
                break;

            case R.id.zmpo_item2:
                zmpo.setRodzajDokSprzed(1);
                setRodzajDokText(1);
                break;

            case R.id.zmpo_item3:
                zmpo.setRodzajDokSprzed(10);
                setRodzajDokText(10);
                break;

            case R.id.zmpo_item4: //Powód niezrealizownia

                powodNiezrealizowania = zmpo.getPowod_niezrealizowania();

                new PowodNiezrealizowaniaDlg(mContext, dbGlobalAdapter, _idZmPo, false).Execute(
                        powodNiezrealizowania);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the magazyn products for the current getmWyjazdId in a multi-choice dialog. On OK it
     * adds one line per checked product and reloads, returning to the row shown before.
     */
    private void DodajTowary() {

        if (!dbGlobalAdapter.db.isOpen())
            dbGlobalAdapter.open();

        if (mTowarCursor != null && !mTowarCursor.isClosed())
            mTowarCursor.close();

        ArrayList<String> mySList = new ArrayList<>();
        choicePositions = new ArrayList<>();

        mTowarCursor = dbGlobalAdapter.db.rawQuery("SELECT guid, symbol, cena as KEY_CENA, cena_minimalna as KEY_CENA_MINIMALNA_MAG, nazwa, vat FROM magazyn  WHERE wyjazd = ? "

                , new String[]{getmWyjazdId()});

        mTowarCursor.moveToFirst();

        // Names containing _vat8 are left out. Example: rows 0, 1 and 2 with _vat8 in row 1 give
        // two entries and choicePositions [0, 2].
        for (int ii = 0; ii < mTowarCursor.getCount(); ii++) {
            if (mTowarCursor.getString(0) != null) {
                if (!mTowarCursor.getString(4).contains("_vat8")) {
                    mySList.add(mTowarCursor.getString(1));
                    choicePositions.add(mTowarCursor.getPosition());
                }

                mTowarCursor.moveToNext();
            }
        }

        this.choiceList = mySList
                .toArray(new CharSequence[mySList.size()]);
        choiceListBoolean = new boolean[mySList.size()];
        Arrays.fill(choiceListBoolean, Boolean.FALSE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Lista towarów");
        // The dialog writes each toggle into the choiceListBoolean array passed here, so the
        // listener can stay empty; CreateZmPo reads the selections from that array.
        builder.setMultiChoiceItems(this.choiceList, choiceListBoolean,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which, boolean isChecked) {

                    }
                })
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // The current row's _id is saved before the cursor is closed, so
                                // LocalRetrieveListDataInModel can return to that row.
                                if (cursor != null)
                                    idBeforeAddNewTowar = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

                                if (cursor != null && !cursor.isClosed()) {
                                    cursor.close();
                                    cursor = null;
                                }

                                CreateZmPo(zmNgGUID);

                                try {

                                    if (cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                        cursor = null;
                                    }

                                    LocalRetrieveListDataInModel();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton("Anuluj",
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
     * Inserts one line per checked product under GUIDZmNg, taking guid, symbol and vat from
     * mTowarCursor at the mapped position.
     */
    private void CreateZmPo(String GUIDZmNg) {

        if (!dbGlobalAdapter.db.isOpen())
            dbGlobalAdapter.open();

        // Tworzenie pozycji zamowienia na podstawie wybranych towarow
        int mCount = this.choiceListBoolean.length;

        for (int i = 0; i < mCount; i++) {

            if (choiceListBoolean[i]) {

                mTowarCursor.moveToPosition(choicePositions.get(i));

                ZmPo newZmPo = new ZmPo();

                newZmPo.setTowrguid(mTowarCursor.getString((0)));
                newZmPo.setTowar(mTowarCursor.getString(1));
                newZmPo.setZmngguid(GUIDZmNg);
                // The loop index is part of the hashed input, so lines created within the same
                // second still get different zmpoguid values.
                newZmPo.setZmpoguid(MyMD5.MD5(getmWyjazdId() + getmDeviceName() + DateTimeUtils.GetDateTimeNow24() + i));


                newZmPo.setAlocaltime("0");
                newZmPo.setDroidtime(DateTimeUtils.GetDateTimeNow24());
                newZmPo.setWyjazd(getmWyjazdId());
                newZmPo.setVat(mTowarCursor.getFloat(5));

                // A price of -1 marks the line as unpriced; when the walk reaches it, onResume or
                // the confirm handler requests a price.
                newZmPo.setCena((float) -1);

                dbGlobalAdapter.insertGEOZmPo(newZmPo);
            }
        }
    }

    public void RefreshNavBar() {
    }

    /**
     * Fetches the client price and minimum price for one product off the main thread. params[0][0]
     * holds the client GUID and params[0][1] the product GUID.
     */
    private class GetCenaTask extends
            AsyncTask<String[], Integer, Boolean> {

        private ProgressDialog progressDialog;
        private String response = "";
        private String localTowrNg = "";

        /**
         * A cancelable progress dialog shows while the request runs; onPostExecute dismisses it in
         * its finally block.
         */
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Pobieranie ceny z serwera");
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.show();

            super.onPreExecute();
        }

        /**
         * The primary server is tried first, and any IOException retries the backup server. If
         * both fail, the error is raised and false is returned; onPostExecute then takes the
         * product's own price.
         */
        protected Boolean doInBackground(String[]... params) {

            String mId = getSessionId();
            String mWyjazdId = getmWyjazdId();

            WebServiceRequest request = new WebServiceRequest(mContext);

            request.setFunctionName(GET_METHOD_NAME_CENA);

            String kontrahNgString;

            try {
                kontrahNgString = params[0][0].toString();
                if (kontrahNgString == null)
                    kontrahNgString = "";

                localTowrNg = params[0][1].toString();
                if (localTowrNg == null)
                    localTowrNg = "";

                // The request carries the session id, the getmWyjazdId value, both GUIDs and the
                // device name.
                request.addKeyAndValue("id", mId);
                request.addKeyAndValue(WYJAZD_ID_KEY, mWyjazdId);
                request.addKeyAndValue(KONTRGUID_ID_KEY, kontrahNgString);
                request.addKeyAndValue(TOWRGUID_ID_KEY, localTowrNg);
                request.addKeyAndValue("DeviceName", getmDeviceName());

            } catch (IOException e1) {
                Log.e("GasDroid", "GetCenaTask - TOWAR.cena : " + e1.getMessage());
            }

            response = "";

            try {
                response = request.execute(false);

            } catch (IOException e) {
                Log.v("GasDroid", "Łączenie z serwerem zapasowym");
                try {
                    response = request.execute(true);
                } catch (IOException err) {
                    ErrorHelper.throwErrorFromThread(mContext, err.getMessage());

                    return false;
                }
            }

            if (response == "")
                return false;
            else
                return true;
        }

        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);

            if (values[0] == 1)
                progressDialog.setMessage("Pobieranie ceny z serwera");
        }

        /**
         * Only a response longer than 8 characters is parsed. It is read as a JSON array whose
         * first object holds cena and cena_minimalna, each rounded to two places by RndMath.round.
         * The result flag from doInBackground is not consulted.
         */
        protected void onPostExecute(Boolean result) {

            float cena,
                    cena_min;
            JSONArray jArray;
            JSONObject jObject;

            try {
                try {
                    if (response.length() > 8) {
                        jArray = new JSONArray(response);
                        jObject = new JSONObject(jArray.get(0).toString());

                        cena = Float.valueOf(jObject.getString("cena"));

                        cena_min = Float.valueOf(jObject.getString("cena_minimalna"));

                        localCena = RndMath.round(cena, 2);
                        zmpo.setCena(localCena);

                        localCenaMin = RndMath.round(cena_min, 2);
                        zmpo.setCena_minimalna(localCenaMin);

                        // A zero price from the server is kept and only reported. Zero is not
                        // below 0, so the local fallback below does not replace it.
                        if (cena < 0.001F) {
                            new MyToast(mActivity).Show("Brak ceny dla klienta!", Toast.LENGTH_LONG);
                        }
                    }

                } catch (JSONException e) {
                    Log.e("GasDroid", e.getMessage());
                }

                // Handles a short or unparsable response while localCena is still negative, such
                // as the -1 of a new line, by loading the local prices instead.
                if (localCena < 0) {
                    new MyToast(mActivity).Show("Brak ceny dla klienta! Zostanie pobrana wartość domyślna",
                            Toast.LENGTH_LONG);
                    localCena = dbGlobalAdapter.getCenaForTowar(localTowrNg, false);
                    zmpo.setCena(localCena);

                    localCenaMin = dbGlobalAdapter.getCenaForTowar(localTowrNg, true);

                    zmpo.setCena_minimalna(localCenaMin);
                    MsgRefreshViews(MSG_REFRESH_VIEWS);
                }
            } finally {
                // The redraw runs here even when parsing throws, so the views always show the
                // latest zmpo values.
                progressDialog.dismiss();
                MsgRefreshViews(MSG_REFRESH_VIEWS);
            }
        }
    }

    private void update() {
        refreshViews();
    }

    /**
     * Posts the request to handler instead of acting at once, so the work runs after the current
     * listener or lifecycle call returns.
     */
    private void MsgRefreshViews(int what) {
        Message msg = new Message();
        msg.what = what;
        this.handler.sendMessage(msg);
    }

    /**
     * Bound to the thread that constructs the activity, which is the main thread. Errors from a
     * redraw or a price lookup are logged and dropped.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_VIEWS) {
                try {
                    update();

                } catch (Exception e) {
                    Log.e("GasDroid", "handler update " + e.getMessage());
                }
            }

            if (msg.what == MSG_GET_CENA) {
                try {

                    GetCenaFromCennik();

                } catch (Exception e) {
                    Log.e("GasDroid", "handler " + e.getMessage());
                }
            }

        }
    };

}
