/*
 * Tracks the device position through the GPS provider as a started and bound service. Each start
 * reads the update interval from the intent and registers trackListener with the location manager.
 * On Android O and above it also posts a notification that opens GPSActivity. trackListener drops
 * fixes that come sooner than the interval and keeps the first and latest accepted fix, which
 * bound clients read through the IRemoteInterface binder.
 */
package com.galvador.gasdroid.Service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.R;

import java.util.Date;

/**
 * This service tracks the user's location
 * and writes it to the log.
 * <p>
 * The caller can pass a hint of how often the
 * user location should be updated as an Intent
 * extra (EXTRA_UPDATE_RATE).
 */
public class GPSService extends Service implements IDefine
{
    public static final String GPX_SERVICE = "com.galvador.gasdroid.Service.GPSService.SERVICE";
    /**
     * Intent extra key for the minimum gap between accepted fixes, in milliseconds; when it is
     * absent, doServiceStart uses 60000.
     */
    public static final String EXTRA_UPDATE_RATE = "update-rate";
    private static final int GPS_NOTIFY = 0x2001;
    private LocationManager locationManager = null;
    private NotificationManager notifier = null;
    /**
     * Minimum time between accepted fixes in milliseconds, also passed as minTime to
     * requestLocationUpdates; it is -1 until doServiceStart sets it.
     */
    private int updateRate = -1;
    /**
     * First accepted fix and its time, kept for the average-speed figure; they are set once and
     * nothing in this class resets them.
     */
    private Location firstLocation = null;
    /**
     * Latest accepted fix, returned to binder clients; it stays null until a fix passes the
     * interval check.
     */
    private Location lastLocation = null;
    /**
     * Time of the last accepted fix in milliseconds; the -1 start value makes the first gap larger
     * than any ordinary interval, so the first fix passes.
     */
    private long lastTime = -1;
    private long firstTime = -1;
    /**
     * Public flag set true when the provider is disabled and false when it is enabled again;
     * nothing in this class reads it.
     */
    public boolean serviceOff = false;

    // This is the object that receives interactions from clients (activities).
    private final IRemoteInterface.Stub mRemoteInterfaceBinder = new IRemoteInterface.Stub()
    {
        @Override
        public Location getLastLocation()
        {
            Log.v("GasDroid", "interface Wywołano metdę getLastLocation().");
            return lastLocation;
        }

        @Override
        public GPXPoint getGPXPoint()
        {
            if (lastLocation == null)
            {
                return null;
            }
            else
            {
                Log.v("GasDroid", "interface Wywołano metodę getGPXPoint()");
                // Copies altitude, latitude, longitude and the fix's own time, not the current
                // time, into a new GPXPoint.
                GPXPoint p = new GPXPoint();
                p.elevation = lastLocation.getAltitude();
                p.latitude = lastLocation.getLatitude();
                p.longitude = lastLocation.getLongitude();
                p.timestamp = new Date(lastLocation.getTime());

                return p;
            }
        }

        @Override
        public void NeedRefresh()
        {
            // Registers trackListener again with the current interval and a 1 m minimum distance;
            // for a listener that is already registered, the location manager replaces the earlier
            // request rather than adding another.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateRate, 1, trackListener);

            Toast.makeText(getApplicationContext(),
                    "Uruchomiono serwis GPS", Toast.LENGTH_LONG).show();


        }
    };
    private LocationListener trackListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            // Sprawdzenie warunku ograniczającego czas każdego odczytu map i oszczędność baterii
            long now = System.currentTimeMillis();
            // Gap since the last accepted fix, in milliseconds. With updateRate 60000, a fix 45000
            // ms after the last one is dropped below and lastTime stays unchanged; a fix at 62000
            // ms is accepted.
            long diffTime = now - lastTime;
            if (DEBUG)
            {
                Log.v("GasDroid", "diffTime == " + diffTime + ", updateRate = " + updateRate);
            }
            if (diffTime < updateRate)
            {
                return;
            }
            // Jeżeli czas od poprzedniego odczytu jest
            // dłuuuuuuuuuugi, aktualizuj stan ostatni:
            lastTime = now;

            String msg = String.format("Aktualne położenie = (%f, %f) " + "na wysokości: %.1f metrów.", location.getLatitude(), location.getLongitude(), location.getAltitude());
            if (lastLocation != null)
            {
                // Obliczanie odległości między poprzednią a aktualną lokalizacją:
                float diffDist = location.distanceTo(lastLocation);
                msg += String.format("\n Odległość od poprzedniego = %.1f metrów", diffDist);

                // Obliczanie prędkości na podstawie odległości i czasu:
                float lastSpeed = diffDist / diffTime;
                msg += String.format("\n\tPrędkość: %.1fm/s", lastSpeed);

                if (location.hasSpeed())
                {
                    // Odczytywanie prędkości z danych systemu GPS
                    // (oczywiście gdy jest taka możliwość):
                    float gpsSpeed = location.getSpeed();
                    msg += String.format(" (lub %.1fm/s)", lastSpeed, gpsSpeed);
                }
            }

            if (firstLocation != null && firstTime != -1)
            {
                // Obliczanie różnicy odległości między ostatnim
                // a pierwszym punktem trasy:
                float diffDist = location.distanceTo(firstLocation);
                float diffTime1 = now - firstTime;

                // Obliczanie prędkości na podstawie odległości i czasu:
                float avgSpeed = diffDist / diffTime1;
                msg += String.format("\n\tPrędkość średnia: %.1fm/s na %.1f metrach", avgSpeed, diffDist);
            }

            // Zamiana lokalizacji:
            lastLocation = location;
            // Zapis bieżącej lokalizacji jako pierwszej, jeśli jeszcze jej nie ma:
            if (firstLocation == null)
            {
                // Stores the first accepted fix and its time only once, so the average is always
                // measured from the start of the route.
                firstLocation = location;
                firstTime = now;
            }

            // Zapis danych w logu:
            Log.v("GasDroid", String.format("Aktualne położenie = (%f, %f)", location.getLatitude(), location.getLongitude()));
        }

        public void onProviderDisabled(String provider)
        {
            Log.v("GasDroid", "Dostawca wyłączony " + provider);
            // Only marks the provider as off; the listener stays registered, so fixes resume after
            // onProviderEnabled.
            serviceOff = true;
        }

        public void onProviderEnabled(String provider)
        {
            Log.v("GasDroid", "Dostawca włączony " + provider);
            serviceOff = false;
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // Rejestracja zmiany statusu dostawcy:
            String msg = "";
            if (status == LocationProvider.OUT_OF_SERVICE)
            {
                msg = "Brak zmian";
            }
            if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
            {
                msg = "Chwilowo niedostępny";
            }
            if (status == LocationProvider.AVAILABLE)
            {
                msg = "Aktualnie dostępna";
            }
            Log.v("GasDroid", "Zmiana statusu GPS - " + provider + " - " + msg);
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Both managers are fetched here because doServiceStart, the binder and onDestroy assume
        // they are set.
        locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
        notifier = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v("GasDroid", "Wywołano metodę onStartCommand()");
        if (flags != 0)
        {
            Log.w("GasDroid", "Ponowna próba startu usługi: " + flags);
        }
        doServiceStart(intent, startId);
        // Asks the system to restart the service after it is killed and to redeliver the last
        // intent, so doServiceStart gets its update-rate extra again.
        return (START_REDELIVER_INTENT);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        Log.v("GasDroid", "Wywołano metodę onStart()");
        doServiceStart(intent, startId);
    }

    private void doServiceStart(Intent intent, int startId)
    {
        // A missing extra, or an explicit -1, falls back to 60000 ms, which is one minute.
        updateRate = intent.getIntExtra(EXTRA_UPDATE_RATE, -1);
        if (updateRate == -1)
        {
            updateRate = 60000; // domyślnie co minutę
        }

        String best;
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.NO_REQUIREMENT);
        crit.setPowerRequirement(Criteria.POWER_HIGH);
        best = LocationManager.GPS_PROVIDER;
        try
        {
            // Without either location permission the method returns here, so no updates are
            // requested, no notification is posted and the caller is not told.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            // Minimum time updateRate ms and minimum distance 1 m, the same values NeedRefresh
            // uses.
            locationManager.requestLocationUpdates(best, updateRate, 1, trackListener);

            Toast.makeText(getApplicationContext(), "Uruchomiono serwis GPS. " + "Dostawca: " + best, Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // Any failure while registering, such as a SecurityException, is logged and ends the
            // start without a notification.
            Log.e("GasDroid", "GEO err " + e.getMessage());
            return;
        }

        Notification n = new Notification(R.drawable.satelite, "Śledzenie odczytu GPS", System.currentTimeMillis());
        PendingIntent pin;
        Intent toLaunch = new Intent(getApplicationContext(), GPSActivity.class);
        // FLAG_IMMUTABLE stops the sender from changing the intent, and newer platforms require a
        // mutability flag; FLAG_UPDATE_CURRENT refreshes an existing pending intent with request
        // code 0.
        pin = PendingIntent.getActivity(getApplicationContext(), 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The notification is posted only on Android O and above, where it needs a channel; below
        // O no notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Log.w("NOTIFY", "ELSE");
            String CHANNEL_ID = "gpsNotify";
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);


            NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

            // setDefaults appears twice, and the second call replaces the first, leaving sound and
            // lights as the defaults. Auto-cancel removes the notification when it is tapped to
            // open GPSActivity.
            b.setAutoCancel(true)
                    .setContentIntent(pin)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.satelite)
                    .setContentTitle("Śledzenie sygnału GPS")
                    .setContentText("Dostawca: [" + best + "].")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentInfo("Dostawca: [" + best + "].");
            notificationManager.notify(GPS_NOTIFY, b.build());

        }
    }

    @Override
    public void onDestroy()
    {
        Log.v("GasDroid", "onDestroy() called");
        // Unregisters trackListener so that no more fixes reach the fields; clearing the manager
        // makes this step run only once.
        if (locationManager != null)
        {
            locationManager.removeUpdates(trackListener);
            locationManager = null;
        }
        Toast.makeText(getApplicationContext(),
                "Zakończono serwis GPS", Toast.LENGTH_LONG).show();
        // Cancels the notification posted under GPS_NOTIFY; cancelling has no effect if nothing
        // was posted, as happens below Android O.
        notifier.cancel(GPS_NOTIFY);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mRemoteInterfaceBinder;
    }

    @Override
    public boolean getDEF_PRINTER_ACTIVE()
    {
        return false;
    }
}
