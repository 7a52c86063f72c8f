/*
 * Opens the main screen after a real login and checks what loading the trip leaves behind. It
 * looks at the trip fields on the application object, the values written into settings, the
 * per-trip rows in the local tables, the started GPS service, and the intent that each menu button
 * fires together with its extras. openMainScreen in the base class returns only after the magazyn
 * table holds as many rows as the server's towary table, so the counts read here come from a
 * finished import. Started screens are read back from the shadow's queue in the order they were
 * started.
 */
package com.galvador.gasdroid.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.MySettings.MySettingsActivity;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Service.GPSService;
import com.galvador.gasdroid.Zmng.ZmNgActivity;
import com.galvador.gasdroid.Zmng.ZmNgGEOActivity;

import org.junit.Test;

/** Load the trip; the main menu. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void loadsTripWhereTheCodeReadsItAndImportsIt() {
        MainActivity main = openMainScreen();
        assertEquals(TRIP, app.getmWyjazdId());
        assertEquals(40000.0, app.getmLimit_wartosc(), 0.001);
        assertEquals(400.0, app.getmLimit_ilosc(), 0.001);
        assertEquals("K-0000", app.getmDetal_kontrguid());
        // The reasons map must be filled from the trip data, with 0 as its first key in iteration
        // order and key 17 present.
        assertEquals(Integer.valueOf(0), app.powodyNiezrealListActivity.keySet().iterator().next());
        assertTrue(app.powodyNiezrealListActivity.containsKey(17));

        MySettings settings = new MySettings();
        settings.readData(app);
        assertEquals("Jan Kowalski", settings.getmKierowca());
        assertEquals(415, settings.getmAutoNrZS());
        assertEquals("%d/FV/GD01/2026", settings.getmAutoNrDokFormatFV());

        // The trip label must show the same value that is later passed to the report as the
        // samochod extra.
        String shown = ((TextView) main.findViewById(R.id.tvWyjazd)).getText().toString();
        assertTrue(shown, shown.contains("GD 4521K"));
        // The zmng, zmpo and zaleglosci counts are filtered by trip id; magazyn is not, and its
        // count of 4 must match the server's towary list.
        assertEquals(4, count("zmng", "wyjazd='" + TRIP + "'"));
        assertEquals(7, count("zmpo", "wyjazd='" + TRIP + "'"));
        assertEquals(3, count("zaleglosci", "wyjazd='" + TRIP + "'"));
        assertEquals(4, count("magazyn"));
        // The first queued service start must be the GPS service that the main screen launches.
        assertEquals(GPSService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        // createExplicitFromImplicitIntent turns the bare action into an intent that names a
        // component, and that component must be GPSService.
        Intent bound = MainActivity.createExplicitFromImplicitIntent(main,
                new Intent("com.galvador.gasdroid.Service.IRemoteInterface"));
        assertEquals(GPSService.class.getName(), bound.getComponent().getClassName());
    }

    @Test
    public void eachButtonStartsItsScreenWithItsExtras() {
        MainActivity main = openMainScreen();
        // The fix is simulated before any click, so the geo button finds a location and passes it
        // as the string extras "18.6" and "54.3".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.3);
        here.setLongitude(18.6);
        shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);

        main.findViewById(R.id.btnTrasa).performClick();
        assertEquals(ZmNgActivity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.btnGeo).performClick();
        Intent geo = started(main);
        assertEquals(ZmNgGEOActivity.class.getName(), geo.getComponent().getClassName());
        assertEquals("18.6", geo.getStringExtra("Longitude"));
        assertEquals("54.3", geo.getStringExtra("Latitude"));

        main.findViewById(R.id.btnRaport).performClick();
        Intent raport = started(main);
        assertEquals(RaportKierowcyActivity.class.getName(), raport.getComponent().getClassName());
        // The kierowca extra must equal the driver name stored in settings during the import,
        // while trasa is only checked for presence.
        assertEquals("Jan Kowalski", raport.getStringExtra("kierowca"));
        assertEquals("GD 4521K", raport.getStringExtra("samochod"));
        assertNotNull(raport.getStringExtra("trasa"));
        assertEquals("2026-12-17", raport.getStringExtra("data"));

        main.findViewById(R.id.btnUstawieniaMain).performClick();
        assertEquals(MySettingsActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * Pulls started screens one by one and drops queued intents that name no component, so each
     * call returns the screen that the last click opened.
     */
    private static Intent started(MainActivity main) {
        Intent intent;
        // skip the service start
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }
}
