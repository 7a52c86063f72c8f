/*
 * Builds the main menu and keeps it tied to the driver's current trip. onCreate opens the local
 * database adapter, fills the reasons map once per application and wires the buttons. It then
 * starts the GPS service and runs WyjazdTask. When that reply holds a trip, setWyjazd copies it
 * into the application and the settings, and only then does syncRunnable start repeating SyncTask,
 * which needs the trip id. onDestroy stops that loop before it closes the adapter.
 */
package com.galvador.gasdroid.Main;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.MySettings.MySettingsActivity;
import com.galvador.gasdroid.Networking.WebServiceRequest;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Service.GPSService;
import com.galvador.gasdroid.Wyjazd.Wyjazd;
import com.galvador.gasdroid.Zmng.ZmNgActivity;
import com.galvador.gasdroid.Zmng.ZmNgGEOActivity;
import com.galvador.gasdroid.Zmpo.PowodyNiezrealizowani;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Menu główne. Pobiera wyjazd kierowcy, importuje jego dane (potem co SYNCHRONIZEHANDLETIME ms),
 * uruchamia GPSService i otwiera trasę, klientów w pobliżu, raport kierowcy i ustawienia.
 */
public class MainActivity extends LoginAbstractActivity {

    /**
     * Function name sent to the web service to fetch the driver's trips.
     */
    private static final String GET_METHOD_NAME_WYJAZDY = "WYJAZDY";

    private Context mContext = null;
    private DBGlobalAdapter dbGlobalAdapter = null;
    private Wyjazd mWyjazd = new Wyjazd();
    private TextView tvWyjazd;

    /**
     * Created with the activity on the main thread, so syncRunnable and its reposting run on the
     * main looper.
     */
    private final Handler handler = new Handler();
    /**
     * Each run starts one SyncTask first and then schedules itself again after
     * IDefine.SYNCHRONIZEHANDLETIME ms. The first sync therefore begins as soon as the runnable is
     * posted, and syncs repeat until onDestroy removes the callback.
     */
    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            new SyncTask().execute();
            handler.postDelayed(this, IDefine.SYNCHRONIZEHANDLETIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns off all StrictMode thread checks for this thread before anything else runs.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        super.onCreate(savedInstanceState);
        // When super.onCreate has already finished the activity, nothing else here is set up.
        if (isFinishing()) {
            return;
        }
        mContext = this;
        setContentView(R.layout.main_layout);
        // The adapter stays open for the activity's whole life; SyncTask uses it and onDestroy
        // closes it.
        dbGlobalAdapter = new DBGlobalAdapter(mContext);
        dbGlobalAdapter.open();

        LoginApplication application = (LoginApplication) getApplication();
        // The map is built only once and then kept in the application. The LinkedHashMap keeps the
        // enum's declaration order and maps idn to opis; a repeated idn would keep the later opis.
        if (application.powodyNiezrealListActivity == null) {
            LinkedHashMap<Integer, String> powody = new LinkedHashMap<Integer, String>();
            for (PowodyNiezrealizowani powod : PowodyNiezrealizowani.values()) {
                powody.put(powod.getIdn(), powod.getOpis());
            }
            application.powodyNiezrealListActivity = powody;
        }

        tvWyjazd = (TextView) findViewById(R.id.tvWyjazd);
        ((Button) findViewById(R.id.btnTrasa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ZmNgActivity.class));
            }
        });
        ((Button) findViewById(R.id.btnGeo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGeo();
            }
        });
        ((Button) findViewById(R.id.btnRaport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before WyjazdTask sets a trip, these extras come from the default Wyjazd created
                // with the field.
                Intent intent = new Intent(mContext, RaportKierowcyActivity.class);
                intent.putExtra("kierowca", mWyjazd.getKierowca());
                intent.putExtra("samochod", mWyjazd.getNrrej());
                intent.putExtra("trasa", mWyjazd.getTrasa());
                intent.putExtra("data", mWyjazd.getData());
                startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.btnUstawieniaMain)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MySettingsActivity.class));
            }
        });

        // Runtime permissions are requested only on API 23 and later, with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // The service is started without waiting for the permission answer.
        startService(new Intent(mContext, GPSService.class));
        new WyjazdTask().execute();
    }

    /** GPSService tracks only with a location permission: start it again once the user answered. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        startService(new Intent(mContext, GPSService.class));
    }

    @Override
    protected void onDestroy() {
        // Removing the callback first stops new SyncTasks from being posted before the adapter is
        // closed.
        handler.removeCallbacks(syncRunnable);
        if (dbGlobalAdapter != null) {
            dbGlobalAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Prefers the last GPS fix and falls back to the network fix. With no fix, or no permission,
     * both values stay "0". A fix at latitude 52.23 and longitude 21.01 is sent as the strings
     * "21.01" and "52.23".
     */
    private void openGeo() {
        String longitude = "0";
        String latitude = "0";
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
            }
        } catch (SecurityException e) {
            // Catching this lets the geo screen open with zero coordinates even without the
            // permission.
            Log.e("GasDroid", "Brak uprawnień do lokalizacji " + e.getMessage());
        }
        Intent intent = new Intent(mContext, ZmNgGEOActivity.class);
        intent.putExtra("Longitude", longitude);
        intent.putExtra("Latitude", latitude);
        startActivity(intent);
    }

    /**
     * Puts the trip where the code reads it: the application (trip id, retail customer, limits)
     * and the settings (driver, document counters and number formats).
     */
    private void setWyjazd(Wyjazd wyjazd) {
        // Kept so that the report button can send this trip's details.
        mWyjazd = wyjazd;
        LoginApplication application = (LoginApplication) getApplication();
        application.setmWyjazdId(wyjazd.getGuid());
        application.setmDetal_kontrguid(wyjazd.getDetal_kontrguid());
        application.setmLimit_ilosc(wyjazd.getLimit_ilosc());
        application.setmLimit_wartosc(wyjazd.getLimit_wartosc());

        MySettings mySettings = new MySettings();
        // The stored settings are read first, so the save starts from them and only the trip
        // fields below change.
        mySettings.readData(mContext);
        mySettings.setmKierowca(wyjazd.getKierowca());
        mySettings.setmAutoNrZS(wyjazd.getAutoNrZS());
        mySettings.setmAutoNrFV(wyjazd.getAutoNrFV());
        mySettings.setmAutoNrWZ(wyjazd.getAutoNrWZ());
        mySettings.setmAutoNrDokFormatWZ(wyjazd.getFormatNumeruWZ());
        mySettings.setmAutoNrDokFormatFV(wyjazd.getFormatNumeruFV());
        mySettings.setmAutoNrDokFormatZS(wyjazd.getFormatNumeruZS());
        mySettings.saveData(mContext);

        tvWyjazd.setText("Trasa: " + wyjazd.getTrasa() + "  Samochód: " + wyjazd.getNrrej()
                + "  Data: " + wyjazd.getData());
    }

    private class WyjazdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            WebServiceRequest request = new WebServiceRequest(mContext);
            request.setFunctionName(GET_METHOD_NAME_WYJAZDY);
            try {
                // The session id and device name go out as "id" and "kierowca". A failure while
                // adding them is only logged.
                request.addKeyAndValue("id", getSessionId());
                request.addKeyAndValue("kierowca", getmDeviceName());
            } catch (IOException e) {
                Log.e("GasDroid", "MainActivity - " + GET_METHOD_NAME_WYJAZDY + " : " + e.getMessage());
            }
            return request.executeOnAnyServer();
        }

        @Override
        protected void onPostExecute(String response) {
            // When the activity was destroyed during the request, the trip is not set and the sync
            // loop is not started.
            if (isDestroyed()) {
                return;
            }
            List<Wyjazd> wyjazdy = null;
            try {
                // Gson reads a JSON array of Wyjazd objects. On a parse error, this is only logged
                // and the list stays null.
                wyjazdy = new Gson().fromJson(response, new TypeToken<ArrayList<Wyjazd>>() {
                }.getType());
            } catch (Exception e) {
                Log.e("GasDroid", "MainActivity - Wyjazd: " + e.getMessage());
            }
            // With no trip, only a toast is shown and no sync loop is started.
            if (wyjazdy == null || wyjazdy.isEmpty()) {
                new MyToast(MainActivity.this).Show("Brak wyjazdu dla kierowcy!", Toast.LENGTH_LONG);
                return;
            }
            // Only the first trip in the list is used.
            setWyjazd(wyjazdy.get(0));
            // Starts the sync loop, and its first SyncTask runs at once.
            handler.post(syncRunnable);
        }
    }

    /**
     * Runs both sync steps off the UI thread, with the device's ANDROID_ID as its id. The
     * warehouse import runs only when the first step did not throw. Any exception is logged, and
     * the next round runs on schedule.
     */
    private class SyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String idDevice = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                SyncSQLiteMySQL syncSQLiteMySQL = new SyncSQLiteMySQL(mContext, MainActivity.this, idDevice,
                        dbGlobalAdapter);
                syncSQLiteMySQL.Execute(getSessionId(), getmWyjazdId(), getmDeviceName());
                syncSQLiteMySQL.ExecuteImportTowaryMagazyn(getSessionId(), getmWyjazdId());
            } catch (Exception e) {
                Log.e("GasDroid", "MainActivity - synchronizacja: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Copy of the implicit intent aimed at the service that resolves it. Never null: with no match
     * the copy only gets this package.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = new Intent(implicitIntent);
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            explicitIntent.setPackage(context.getPackageName());
        } else {
            // When several services match, the first one returned by the package manager is used.
            ServiceInfo serviceInfo = resolveInfo.get(0).serviceInfo;
            explicitIntent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        }
        return explicitIntent;
    }
}
