/*
 * Tests the GPS service. The main screen starts it, and a simulated fix reaches an order confirmed
 * on the confirm screen, whether the service is bound before the press or only after it. Its
 * notification sits on a created channel, opens GPSActivity and is removed when the service is
 * destroyed. Before each test, location permission is granted and location and the GPS provider
 * are switched on.
 */
package com.galvador.gasdroid.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zmpo.ZatwierdzActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The GPS service, its fix on a confirmed order, its notification. */
public class GPSServiceTest extends AppTestBase {

    private static final String ORDER = "ZN-20261217-0001";

    @Before
    public void enableGps() {
        // Grants fine location and switches location and the GPS provider on, so the service runs
        // as it would on a device with GPS available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Creates and starts the service as the main screen starts it, and gives it a fix. */
    private ServiceController<GPSService> startService(Intent started) {
        // Creates the service and sends it one start command (flags 0, start id 1), as the system
        // would.
        ServiceController<GPSService> service = Robolectric.buildService(GPSService.class, started)
                .create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.35);
        here.setLongitude(18.65);
        here.setTime(System.currentTimeMillis());
        // The fix is 54.35, 18.65, stamped with the current time.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Runs the main looper so that the queued location callback reaches the service before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The confirm screen as ZmPoItemActivity starts it after the last line of an order. */
    private ZatwierdzActivity openConfirmScreen() {
        Intent intent = new Intent(app, ZatwierdzActivity.class);
        intent.putExtra("zmNgGUID", ORDER);
        intent.putExtra("DoZaplatyZam", 125.5f);
        intent.putExtra("kwotaButleObce", 0f);
        intent.putExtra("iloscButleObce", 0);
        intent.putExtra("prom_interval", 0);
        intent.putExtra("prom_dsb", 0);
        intent.putExtra("kontrahGUID", "K-0001");
        intent.putExtra("editMode", "TRASA");
        intent.putExtra("powodNiezrealizowania", 0);
        return Robolectric.buildActivity(ZatwierdzActivity.class, intent).setup().get();
    }

    private void assertFixStoredOnTheOrder() {
        // the imported order carries the customer's coordinates until the fix replaces them
        waitUntil("GPS fix on the order", () -> "18.65".equals(query("SELECT longitude FROM zmng WHERE zmngguid=?", ORDER)));
        assertEquals("54.35", query("SELECT latitude FROM zmng WHERE zmngguid=?", ORDER));
    }

    @Test
    public void fixFromTheStartedServiceReachesTheConfirmedOrder() {
        MainActivity main = openMainScreen();
        // The intent the main screen started is reused, so the service is started and bound with
        // the same intent the app uses.
        Intent started = shadowOf(main).getNextStartedService();
        GPSService service = startService(started).get();
        // Registers the service's binder for bind requests to GPSService, so the confirm screen's
        // binding gets it at once.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GPSService.class), service.onBind(started));

        openConfirmScreen().findViewById(R.id.zatwierdzBtn).performClick();
        assertFixStoredOnTheOrder();
    }

    @Test
    public void confirmPressedBeforeTheServiceIsBoundWaitsForIt() {
        MainActivity main = openMainScreen();
        Intent started = shadowOf(main).getNextStartedService();
        GPSService service = startService(started).get();
        // Bind requests for this action fail, so the confirm screen has no interface when
        // Zatwierdź is pressed.
        shadowOf(app).declareActionUnbindable("com.galvador.gasdroid.Service.IRemoteInterface");
        ZatwierdzActivity confirm = openConfirmScreen();

        // the bind completes only after "Zatwierdź" has been pressed
        confirm.findViewById(R.id.zatwierdzBtn).performClick();
        // Waits until the screen logs under the PETLA tag, which it does while polling without the
        // interface.
        waitUntil("polling without the interface", () -> !ShadowLog.getLogsForTag("PETLA").isEmpty());
        // The binding is completed by hand, after the press.
        confirm.onServiceConnected(new ComponentName(app, GPSService.class), service.onBind(started));
        assertFixStoredOnTheOrder();
    }

    @Test
    public void notificationOnItsChannelOpensGpsActivityAndGoesWithTheService() throws Exception {
        ServiceController<GPSService> service = startService(new Intent(app, GPSService.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The started service has posted exactly one notification.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's channel exists in the notification manager.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));

        // Fires the notification's pending intent, and the activity it starts is read back from
        // the application.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GPSActivity.class.getName(), opened.getComponent().getClassName());
        // Building GPSActivity from that intent checks that it starts.
        Robolectric.buildActivity(GPSActivity.class, opened).setup();

        service.destroy();
        // Destroying the service removes its notification.
        assertEquals(0, shadowOf(nm).size());
    }
}
