/*
 * Finishes a sale by printing its documents on a Bluetooth printer and then marking the order as
 * done, or by cancelling the order when the user backs out before printing starts. A print button
 * calls connectToPrinterAndThen. That method either starts printing at once or first runs
 * ConnectPrinterTask. Once the printer link is ready, startPrintThread launches GetPrintTask,
 * whose background PrintProc assigns document numbers, prints a sequence chosen by editMode and
 * mRodzajDok, updates the order's status and closes the screen. The posnetP link, dbGlobalAdapter
 * and the mIsPrinted flag are shared by all these steps, and the flag stops cancellation once
 * printing has begun. The running task is kept across configuration changes, and onPause, onStop
 * and onDestroy leave the connection, database and adapter alone while it is still running.
 */
package com.galvador.gasdroid.posnet.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.Base.Async.IAsyncActivity;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.Main.MyToast;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.R;

import java.io.IOException;
import java.text.DecimalFormat;

public class
PrintActivity extends LoginAbstractActivity
        implements IAsyncActivity, IDatabaseStructure, IDefine {
    /**
     * True once the printer link is known to be usable, either after a successful connect or when
     * no printer is configured. It lets connectToPrinterAndThen skip a second connect.
     */
    private boolean BluetoothActive = false;
    private Intent myIntent;

    private PosnetP posnetP;
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Set from whether the stored printer address (ScaleIp) is non-empty, in onCreate and again
     * after a device is picked. When false, PrintProc only updates numbering and statuses without
     * printing.
     */
    private boolean localDEF_PRINTER_ACTIVE = false;
    @Override
    public boolean getDEF_PRINTER_ACTIVE() {
        return localDEF_PRINTER_ACTIVE;
    }
    private Button mBtnPrintMenu;
    protected DBGlobalAdapter dbGlobalAdapter = null;
    //wydruki beda bac na podstawie wartosci tego klucza
    private String zmNgGUID = "", kontrahGUID="";
    /**
     * Amounts read from the intent (default 0). PrintInfoDoc formats both of them, and the receipt
     * and invoice methods format zaplacono.
     */
    private Float doZaplatyZam = 0F, zaplacono = 0F;
    /**
     * Compared case-insensitively against "DETALICZNA", "TYLKO_KP" and "TRASA" to choose both the
     * print sequence and the way AnulujDB cancels.
     */
    private String editMode = "";
    private String mAutoNrDokFormatWZ = "",
            mAutoNrDokFormatFV = "",
            mAutoNrDokFormatZS = "",
            mKierowca = "";
    /**
     * Document kind from the intent extra "RodzjaDok", -1 when absent. PrintProc has branches for
     * 0, 1 and 10, and the numbering code ties 0 to the ZS counter and 1 to the FV counter.
     */
    private int mRodzajDok = -1;

    private Button printDrukujOneBtn, printDrukujBtn,  printAnulujBtn;
    /**
     * Becomes true just before printing starts. From then on, Back and the cancel button refuse to
     * cancel, so a printed order is never deleted.
     */
    private Boolean mIsPrinted = false;
    /**
     * The background print job. It is handed to the next instance through
     * onRetainNonConfigurationInstance, so it survives rotation.
     */
    private PrintActivity.GetPrintTask getPrintTask = null;

    /**
     * Picks the next ZS number as the larger of the stored setting and the last number in the
     * database plus one. For example, setting 5 with last 7 gives 8, and setting 9 with last 7
     * gives 9. The FV and WZ setters below follow the same rule with kinds 1 and 10.
     */
    public void setmAutoNrZS(int aNumer) {
        int _numerZamowienia = dbGlobalAdapter.getLastNrDok(0, getmWyjazdId());
        if (aNumer>_numerZamowienia) {this.mAutoNrZS=aNumer;}
        else {this.mAutoNrZS = _numerZamowienia+1;}
    }
    private int mAutoNrZS = 0;
    private int mAutoNrFV = 0;
    private int mAutoNrWZ = 0;

    public void setmAutoNrFV(int aNumer) {
        int _numerZamowienia = dbGlobalAdapter.getLastNrDok(1, getmWyjazdId());
        if (aNumer>_numerZamowienia) {this.mAutoNrFV=aNumer;}
        else {this.mAutoNrFV = _numerZamowienia+1;}
    }
    public void setmAutoNrWZ(int aNumer) {
        int _numerZamowienia = dbGlobalAdapter.getLastNrDok(10, getmWyjazdId());
        if (aNumer>_numerZamowienia) {this.mAutoNrWZ=aNumer;}
        else {this.mAutoNrWZ = _numerZamowienia+1;}
    }

    /**
     * Reloads the three counters from settings and writes the type-10 (WZ) number onto the order
     * in every case. The ZS or FV number is added only when mRodzajDok is 0 or 1 respectively.
     */
    private void getAutoNumeracjaForAllDoc(){
        MySettings vMySettings = new MySettings();
        vMySettings.readData(this);
        setmAutoNrZS(vMySettings.getmAutoNrZS());
        setmAutoNrFV(vMySettings.getmAutoNrFV());
        setmAutoNrWZ(vMySettings.getmAutoNrWZ());
        //zawsze wpisuj do zamówienia
        dbGlobalAdapter.setNumeracjeZmng(zmNgGUID, 10, mAutoNrWZ, getmWyjazdId());
        if (mRodzajDok==0) {
            dbGlobalAdapter.setNumeracjeZmng(zmNgGUID, mRodzajDok, mAutoNrZS, getmWyjazdId());
        }
        if (mRodzajDok==1) {
            dbGlobalAdapter.setNumeracjeZmng(zmNgGUID, mRodzajDok, mAutoNrFV, getmWyjazdId());
        }
    }
    /**
     * Works on a freshly read MySettings: the WZ counter is always incremented, and the ZS or FV
     * counter is incremented only for kinds 0 or 1.
     */
    private void setAutoNumeracjaForAllDoc(int vRodzajDok){
        MySettings vMySettings = new MySettings();
        vMySettings.readData(this);
        vMySettings.setmAutoNrWZ(vMySettings.getmAutoNrWZ()+1);

        if (vRodzajDok==0) {vMySettings.setmAutoNrZS(vMySettings.getmAutoNrZS()+1);}
        if (vRodzajDok==1) {vMySettings.setmAutoNrFV(vMySettings.getmAutoNrFV()+1);}
    }
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_layout);
        mContext = this;
        mActivity = this;
        myIntent = this.getIntent();
        dbGlobalAdapter = new DBGlobalAdapter(mContext);
        // Intent extras describing the order to print. A missing float falls back to 0, and a
        // missing int falls back to -1.
        zmNgGUID = myIntent.getStringExtra("zmNgGUID");
        kontrahGUID = myIntent.getStringExtra("kontrahGUID");
        doZaplatyZam = myIntent.getFloatExtra("DoZaplatyZam",0);
        zaplacono = myIntent.getFloatExtra("zaplacono",0);
        editMode= myIntent.getStringExtra("editMode");
        mRodzajDok = myIntent.getIntExtra("RodzjaDok",-1);

        MySettings vMySettings = new MySettings();
        vMySettings.readData(this);
        mAutoNrDokFormatWZ = vMySettings.getmAutoNrDokFormatWZ();
        mAutoNrDokFormatFV = vMySettings.getmAutoNrDokFormatFV();
        mAutoNrDokFormatZS = vMySettings.getmAutoNrDokFormatZS();
        mKierowca = vMySettings.getmKierowca();
        posnetP = new PosnetP(vMySettings.getScaleIp());
        // An empty stored address means no printer, so printing skips the device entirely.
        localDEF_PRINTER_ACTIVE = vMySettings.getScaleIp().length() > 0;

        // A print task retained across a configuration change is taken over here. This lets
        // startPrintThread see it instead of treating the activity as idle. While it still runs,
        // this screen shows its progress and counts as printed, so Back cannot cancel the sale.
        getPrintTask = (PrintActivity.GetPrintTask) getLastNonConfigurationInstance();
        // Only an unfinished task is taken over. A finished one is left for startPrintThread to
        // detach and replace.
        if (getPrintTask != null && !getPrintTask.isDone()) {
            mIsPrinted = true;
            getPrintTask.attach(this);
            getPrintTask.showProgressDialog();
        }
        mBtnPrintMenu = (Button) this.findViewById(R.id.btnPrintMenu);
        mBtnPrintMenu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        printDrukujBtn = (Button) this.findViewById(R.id.printDrukujBtn);
        printDrukujOneBtn = (Button) this.findViewById(R.id.printDrukujOneBtn);
        printAnulujBtn = (Button) this.findViewById(R.id.printAnulujBtn);
        // The single-print button starts hidden. connectToPrinterAndThen(true) chooses the
        // multi-document receipt path in PrintProc.
        printDrukujOneBtn.setVisibility(View.GONE);

            if ("MPGK".equals("CDG")) {
                if (mRodzajDok == 0){
                    printDrukujOneBtn.setVisibility(View.VISIBLE);
                }
            }



        printDrukujOneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    connectToPrinterAndThen(true); // Połącz i zacznij drukować
                } catch (Exception e) {
                    MyToast m = new MyToast(mActivity);
                    m.Show("Błąd wydruku c:218! " + e.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
        printDrukujBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    connectToPrinterAndThen(false);
                } catch (Exception e) {
                    MyToast m = new MyToast(mActivity);
                    m.Show("Błąd wydruku! c:268 " + e.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
        printAnulujBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnulowanieWydruku("BtnAnuluj clik");
            }
        });

        // With no printer configured, the print buttons are shown in red but still work, and they
        // only update numbering and statuses.
        if (!getDEF_PRINTER_ACTIVE()) {
            printDrukujBtn.setTextColor(Color.RED);
            printDrukujOneBtn.setTextColor(Color.RED);
        }
    }

    /**
     * Without a configured printer, or with an existing link, printing starts directly. Otherwise
     * ConnectPrinterTask connects first and starts printing only if the connect and readiness
     * checks succeed. mIsPrinted is set before the task starts.
     */
    private void connectToPrinterAndThen(boolean multiPrintDoc) {
        if (!getDEF_PRINTER_ACTIVE()) { //No printer required
            BluetoothActive = true;
            mIsPrinted = true;
            startPrintThread(multiPrintDoc);
        } else {
            if (BluetoothActive) {
                mIsPrinted = true;
                startPrintThread(multiPrintDoc);
            } else {
                // Connect to printer
                new ConnectPrinterTask(multiPrintDoc).execute();
            }
        }
    }

    private Boolean SetEnabledPrintDrukujBtn(Boolean Value) {
        if (Value) {
            printDrukujBtn.setText("Drukuj dok.");
        } else {
            printDrukujBtn.setText("Drukuj dok.");
        }
        return Value;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened on every start and closed in onStop, unless a print task is still using it.
        dbGlobalAdapter.open();
        // When ErrCode is "128", the system dialog to enable Bluetooth is requested (request code
        // 5). Either way BluetoothActive is reset, so the next print reconnects.
        if (getDEF_PRINTER_ACTIVE()) {
            posnetP.BluetoothAdapterActivate();
            if (posnetP.ErrCode.equals("128"))// Bluetooth not active
            {
                BluetoothActive=false;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 5);
            }
            else
                BluetoothActive=false;
            SetEnabledPrintDrukujBtn(BluetoothActive || !getDEF_PRINTER_ACTIVE());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running print task keeps the connection; its onPostExecute closes it.
        if (getDEF_PRINTER_ACTIVE()) {
            if (getPrintTask == null || getPrintTask.isDone()) {
                posnetP.BluetoothDisconnect();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The database stays open while a print task runs, because PrintProc still writes to it.
        // GetPrintTask.onPostExecute closes it later.
        if (getPrintTask != null) {
            if (getPrintTask.isDone()) {
                dbGlobalAdapter.close();
            }
        } else {
            dbGlobalAdapter.close();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is deactivated only when no print task exists or the existing one has
        // finished.
        if (getDEF_PRINTER_ACTIVE()) {
            if (getPrintTask != null) {
                if (getPrintTask.isDone()) {
                    posnetP.BluetoothAdapterDeactivation();
                }
            } else {
                posnetP.BluetoothAdapterDeactivation();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Before printing has started, Back does not leave the screen directly. It goes through
        // the cancel confirmation instead.
        if (mIsPrinted)
            super.onBackPressed();
        else
            AnulowanieWydruku("onBackPressed");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = new MenuInflater(getApplication());
        mi.inflate(R.menu.drukuj_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.SetPrinter:
                setPrinter();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the device picker. Its result arrives in onActivityResult under the same request code.
     */
    private void setPrinter() {
        Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
        startActivityForResult(serverIntent, 1234567);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The request code matches the one used in setPrinter. The chosen device address is
            // stored as ScaleIp and handed to posnetP with its adapter, and printing goes to it from now on.
            case 1234567: // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    MySettings vMySettings = new MySettings();
                    vMySettings.readData(this);
                    vMySettings.setScaleIp(data.getStringExtra("device_address"));
                    vMySettings.setPrinterName(data.getStringExtra("device_name"));
                    vMySettings.saveData(mContext);
                    posnetP.setMacAddress(vMySettings.getScaleIp());
                    posnetP.BluetoothAdapterActivate();
                    localDEF_PRINTER_ACTIVE = vMySettings.getScaleIp().length() > 0;
                }
                break;
        }
    }

    /**
     * Runs on the GetPrintTask background thread. Every print step is wrapped in errInfo.length()
     * < 1, so the first non-empty string returned by ShowErrCode skips the remaining steps of that
     * branch. Numbering, statuses and finish() still run afterwards.
     */
    private void PrintProc(String errInfo, Boolean multiPrintDoc) {
        try {
            // Numbers are read and written to the order before any print, so the printed documents
            // carry them.
            if (getDEF_PRINTER_ACTIVE()) {
                getAutoNumeracjaForAllDoc();
                // Multi-print path: one receipt, then WZ documents unless editMode is DETALICZNA.
                if (multiPrintDoc) {
                    SetDialogMessage("Drukowanie Paragonu");
                    errInfo = MultiPrintParagon();
                    errInfo = ShowErrCode(errInfo);
                    if (!editMode.equalsIgnoreCase("DETALICZNA")) {
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie dok WZ");
                            errInfo = PrintInfoDoc(0);
                            errInfo = ShowErrCode(errInfo);
                        }
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie dok WZ");
                            errInfo = PrintInfoDoc(0);
                            errInfo = ShowErrCode(errInfo);
                        }
                    }
                } else if (editMode.equalsIgnoreCase("TYLKO_KP")) {
                    if (errInfo.length() < 1) {
                        SetDialogMessage("Drukowanie dok KP");
                        errInfo = PrintInfoDoc(20);
                        SetDialogMessage("Drukowanie kopii dok KP");
                        errInfo = PrintInfoDoc(20);
                        errInfo = ShowErrCode(errInfo);
                    }
                } else if (editMode.equalsIgnoreCase("DETALICZNA")) {
                    if (errInfo.length() < 1) {
                        SetDialogMessage("Drukowanie Paragonu");
                        errInfo = PrintParagon();
                        errInfo = ShowErrCode(errInfo);
                    }
                } else {
                    // Kind 0 prints WZ, then the receipt, then a WZ copy. Kind 1 prints WZ, the
                    // invoice, then a WZ copy. Kind 10 prints only WZ and its copy. Any other kind
                    // prints nothing here.
                    if (mRodzajDok == 0) {
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie dok WZ");
                            errInfo = PrintInfoDoc(0);
                            errInfo = ShowErrCode(errInfo);
                        }
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie Paragonu");
                            errInfo = PrintParagon();
                            errInfo = ShowErrCode(errInfo);
                        }
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie kopii dok WZ");
                            errInfo = PrintInfoDoc(0);
                            errInfo = ShowErrCode(errInfo);
                        }
                    }
                    if (mRodzajDok == 1) {
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie dok WZ");
                            errInfo = PrintInfoDoc(1);
                            errInfo = ShowErrCode(errInfo);
                        }
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie Faktury");
                            errInfo = PrintFakture();
                            errInfo = ShowErrCode(errInfo);
                        }
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie kopii dok WZ");
                            errInfo = PrintInfoDoc(1);
                            errInfo = ShowErrCode(errInfo);
                        }
                    }
                    if (mRodzajDok == 10) {
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie dok WZ");
                            errInfo = PrintInfoDoc(-1);
//tylko drukuj dokument wz
                            errInfo = ShowErrCode(errInfo);
                        }
                        if (errInfo.length() < 1) {
                            SetDialogMessage("Drukowanie kopii dok WZ");
                            errInfo = PrintInfoDoc(-1);
                            errInfo = ShowErrCode(errInfo);
                        }
                    }
                }
                // Runs even if a print step reported an error, because the error only stops
                // further prints.
                setAutoNumeracjaForAllDoc(mRodzajDok);
            } else {
                // Without a printer, the numbers are still assigned and advanced so the counters
                // stay in step.
                getAutoNumeracjaForAllDoc();
                setAutoNumeracjaForAllDoc(mRodzajDok);
            }
            // Status 3 is written to both order tables, and the counter is saved. Together these
            // mark the sale as completed after printing.
            dbGlobalAdapter.updateZmPoStatus(zmNgGUID, 3);
            dbGlobalAdapter.updateZmNgZrealizowane(zmNgGUID, 3);
			dbGlobalAdapter.SaveCounter(mContext, zmNgGUID);
		}
		catch( Exception e ) {
			// A toast, since the dialog would be posted after finish() below and never shown.
			ShowToastOnUiThread("Error Printer! "+e.getMessage());
			Log.e("GasDroid", "Error Printer! "+e.getMessage());
		}
        // Called from the background thread after success or failure. It closes this screen, and
        // GetPrintTask.onPostExecute then closes any screen that took the task over.
        finish();
    }
    /**
     * Builds a Paragon of kind 0 with the ZS format and prints it through PrintParagonMultiP. When
     * PrintOK is false, a toast is shown and an empty string is returned, which PrintProc still
     * passes through ShowErrCode.
     */
    private String MultiPrintParagon() {
        String retVal = "";
        Paragon vParagon = new Paragon(mContext, mActivity,
                posnetP, zmNgGUID, 0,
                mAutoNrDokFormatZS, mKierowca, getmWyjazdId());

        if (vParagon.PrintOK) {
            // "##0.00" always gives two decimals in the default locale, e.g. 12.5 becomes 12.50
            // and 0 becomes 0.00.
            DecimalFormat df = new DecimalFormat("##0.00");
                retVal = vParagon.PrintParagonMultiP(df.format(zaplacono));
                vParagon.ClearAfterPrint();
        } else {
            ShowToastOnUiThread("Błąd tworzenia wydruku! ");
        }
        return retVal;
    }
    private String PrintParagon() {
        String retVal = "";
        Paragon vParagon = new Paragon(mContext, mActivity,
                posnetP, zmNgGUID, 0,
                mAutoNrDokFormatZS, mKierowca, getmWyjazdId());

        if (vParagon.PrintOK) {
            DecimalFormat df = new DecimalFormat("##0.00");
                retVal = vParagon.PrintParagonP(df.format(zaplacono));
                vParagon.ClearAfterPrint();
        } else {
            ShowToastOnUiThread("Błąd tworzenia wydruku! ");
        }
        return retVal;
    }
    private String PrintFakture() {
        String retVal = "";
        Paragon vParagon = new Paragon(mContext, mActivity,
                posnetP, zmNgGUID, 1,
                mAutoNrDokFormatFV, mKierowca, getmWyjazdId());

        if (vParagon.PrintOK) {
            DecimalFormat df = new DecimalFormat("##0.00");
                retVal = vParagon.PrintFVP(df.format(zaplacono));
                vParagon.ClearAfterPrint();
        } else {
            ShowToastOnUiThread("Błąd tworzenia wydruku! ");
        }
        return retVal;
    }
    /**
     * Used for the WZ, KP and copy documents, with aDocType passed straight to Paragon together
     * with the WZ number format. Unlike the receipt methods, a false PrintOK shows no toast.
     */
    private String PrintInfoDoc(int aDocType) {
        String retVal = "";
        // CancelParagon is called on the printer link before each of these documents is built.
        posnetP.CancelParagon();
        Paragon vParagon = new Paragon(mContext, mActivity,
                posnetP, zmNgGUID, aDocType,
                mAutoNrDokFormatWZ, mKierowca, getmWyjazdId());

        // Passes both the paid amount and the amount due, each formatted with two decimals.
        if (vParagon.PrintOK) {
            DecimalFormat df = new DecimalFormat("##0.00");
                retVal = vParagon.PrintInfoDocP(df.format(zaplacono), df.format(doZaplatyZam));
                vParagon.ClearAfterPrint();
        }
        return retVal;
    }
    /**
     * Maps the raw printer result through posnetP. PrintProc relies on an empty return meaning
     * "continue".
     */
    private String ShowErrCode(String ErrNo){
        return posnetP.showError(ErrNo);
    }
    private void SetDialogMessage(String aMsg){
    }
    /**
     * Asks for confirmation only while nothing has been printed. The positive button rechecks
     * mIsPrinted, since printing may have started while the dialog was open, and then closes the
     * screen in any case.
     */
    public void AnulowanieWydruku(String aOpis) {
        if (!mIsPrinted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Czy napewno anulować wydruk?")
                    .setCancelable(false)
                    .setPositiveButton("TAK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!mIsPrinted) {
                                AnulujDB();
                            }
                            finish();
                        }
                    })
                    .setNegativeButton("NIE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Log.w("GasDroid", "Próba anulowania dok. po wydruku PrintActivity. zmng "+zmNgGUID);
            Toast.makeText(mContext, "Próba anulowania wydrukowanego dok. jest niemożliwa", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Orders outside TRASA mode are deleted when their GUID is non-empty. TRASA orders are kept
     * but reset to status 0, their payment and realised quantities are cleared, the customer's
     * arrears status is reset, and the order is marked with a cancellation note.
     */
    public void AnulujDB() {
        if (!editMode.equalsIgnoreCase("TRASA")) {
            Log.w("GasDroid", "Anulowanie wydruku. Zamowienie usuwane for zmng "+zmNgGUID);
            if (zmNgGUID.length()>0) {
                dbGlobalAdapter.deleteSprzedazWystawionaRecznie(zmNgGUID);
            }
        } else {
            Log.w("GasDroid", "Anulowanie wydruku. Zamowienie set status=0 "+zmNgGUID);
            dbGlobalAdapter.updateZmPoStatus(zmNgGUID, 0);
            dbGlobalAdapter.updateZmNgZrealizowane(zmNgGUID, 0);
            dbGlobalAdapter.deleteZaplatyAnulowanej(zmNgGUID);
            dbGlobalAdapter.wyzerujZrealizowane(zmNgGUID);
            dbGlobalAdapter.updateStatusZaleglosci(kontrahGUID, 0);
            dbGlobalAdapter.updateZmNgAnulowanyBrakWydruku(zmNgGUID, "ANULOWANE Brak wydruku.");
        }
    }
    /**
     * Connects on a background thread behind a non-cancelable dialog, then checks readiness on the
     * UI thread. It starts printing only when both calls return an empty string.
     */
    private class ConnectPrinterTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private boolean multiDoc;

        ConnectPrinterTask(boolean multiDoc) {
            this.multiDoc = multiDoc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PrintActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Connecting to printer...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // PosnetP.BluetoothConnect returns a string, and an empty string is treated as
            // success.
            return posnetP.BluetoothConnect();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result.isEmpty()) { // Connection successful
                BluetoothActive = true;
                SetEnabledPrintDrukujBtn(true);

                // Check if the printer is ready
                String printerStatus = posnetP.checkPrinterReady();
                Log.i("GasDroid", "Printer ready: " + printerStatus);
                // A connected but not-ready printer is handled like a failed connect.
                // BluetoothActive is cleared so the next attempt reconnects, and an error dialog
                // is shown.
                if (!printerStatus.isEmpty()) {
                    BluetoothActive = false;
                    SetEnabledPrintDrukujBtn(false);
                    ErrorDialog("Printer not ready: " + printerStatus, "255");
                    Log.e("GasDroid", "Printer not ready: " + printerStatus);
                } else {
                    mIsPrinted = true;
                    // Start printing thread
                    startPrintThread(multiDoc);
                }
            } else { // Connection failed
                BluetoothActive = false;
                SetEnabledPrintDrukujBtn(false);
                ErrorDialog("UWAGA błąd połączenia z drukarką " + result, "255");
                Log.e("GasDroid", "Error Printer Connect: " + result);
            }
        }
    }

    /**
     * Starts a new task only when none exists or the previous one is done. A click while a task is
     * running is ignored, so documents are not printed twice.
     */
    public void startPrintThread(Boolean multiPrintDoc) {
        boolean lNeedToCreate = false;
        if (getPrintTask == null) {
            lNeedToCreate = true;
        } else if (getPrintTask.isDone()) {
            getPrintTask.detach();
            getPrintTask = null;
            lNeedToCreate = true;
        }
        if (lNeedToCreate) {
            getPrintTask = new PrintActivity.GetPrintTask();
            getPrintTask.attach(this);
            getPrintTask.multiPrintDoc = multiPrintDoc;
            // Runs on the thread pool executor, not the default serial one.
            getPrintTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the task, or null, to the next instance. onCreate reads it back with
        // getLastNonConfigurationInstance.
        if (getPrintTask != null) return getPrintTask;
        else return null;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void retrieveListDataInModel() throws IOException {
    }
    @Override
    public void refreshViews() {
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reattaches the retained task so its onPostExecute finishes this instance.
        if (getPrintTask != null) {
            getPrintTask.attach(this);
        }
    }
    @Override
    public void onDialogCanceled() {
        // Activity porzadkuje po sobie i staje
        finish();
    }
    @Override
    public String getMessageDlg(){
        return "Drukowanie dok.";
    }
    @Override
    public String getTitleDlg(){
        return "GasDrogid";
    }
    /**
     * Runs PrintProc in the background while a progress dialog is shown. mLocalActivity is the
     * screen currently attached, which after rotation can differ from the instance that created
     * the task.
     */
    private class GetPrintTask extends AsyncTask<Void, Void, Void> {
        private String response = "";
        private Activity mLocalActivity = null;
        /**
         * Starts true so that a task that has never run counts as done. It turns false in
         * onPreExecute and true again only when PrintProc returns normally.
         */
        private boolean mDone = true;
        public ProgressDialog progressDialog;
        public boolean multiPrintDoc = false;
        /**
         * Shows the progress again on the attached screen. The dialog of the screen before a
         * configuration change went with that screen, so a new one is made.
         */
        public void showProgressDialog(){
            // Only rebuilds the dialog when a screen is attached and the task already had a
            // dialog, that is, after onPreExecute has run.
            if (mLocalActivity != null && progressDialog!= null) {
                progressDialog = new ProgressDialog(mLocalActivity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Drukowanie dokumentów");
                progressDialog.setTitle(getString(R.string.app_name));
                progressDialog.show();
            }
        }
        boolean isDone() {
            return mDone;
        }
        void attach(Activity a) {
            mLocalActivity = a;
        }
        void detach() {
            mLocalActivity = null;
        }
        @Override
        protected void onPreExecute() {
            // Marked not done before the background work starts, so lifecycle checks keep the link
            // and database open from this point.
            mDone = false;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Drukowanie dokumentów");
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                PrintProc("", multiPrintDoc);
                // If PrintProc throws, mDone stays false, and the lifecycle methods go on treating
                // the task as running.
                mDone = true;
            } catch (Exception e) {
                Log.e("GasDroid", e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Disconnects here because onPause skipped the disconnect while the task ran.
            if (getDEF_PRINTER_ACTIVE()) {
                posnetP.BluetoothDisconnect();
            }
            // PrintProc has finished the screen that started this task: its database, kept open
            // at onStop while the task ran, is closed, and a screen that took the task over after
            // a configuration change closes as well.
            if (isFinishing()) dbGlobalAdapter.close();
            // Finishes the attached screen, which may be a newer instance than the one PrintProc
            // finished.
            if (mLocalActivity != null) mLocalActivity.finish();
            if ((mLocalActivity != null && progressDialog != null)) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    /**
     * Converts HTML in the message to plain text and shows an alert with a no-op OK button.
     * Nothing is shown if the screen is finishing or destroyed.
     */
    private void ErrorDialog(String aMsg, String aErrorCode){
        final String localMsg = Html.fromHtml(aMsg).toString();
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so it is checked behind the SDK
        // test.
        if (isFinishing()) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen state is checked again inside the posted Runnable, because it can
                // start finishing between posting and running. Showing a dialog on a finished
                // activity would fail.
                if (isFinishing()) {
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                alertDialog.setTitle("Błąd wydruku...");
                alertDialog.setMessage(localMsg);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });
    }
}
