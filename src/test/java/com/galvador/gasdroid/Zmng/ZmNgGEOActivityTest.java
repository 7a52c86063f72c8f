/*
 * Exercises the "customers near me" screen. openGeoScreen simulates a GPS position on the main
 * screen, presses its button, builds the activity from the started intent and keeps the controller
 * in geoController for restarts. Tapping a customer fetches its receivables into a dialog whose
 * btn_sprzedaz leads to a product choice. Choosing products creates a zmng header and zmpo lines,
 * then opens the item screen in BEZPOSREDNIA mode; a long press records a reason for not
 * delivering instead. The search menu replaces the list with matches. Tests that restart the
 * shared server or swap the default ProxySelector change process-wide state.
 */
package com.galvador.gasdroid.Zmng;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zmpo.ZatwierdzActivity;
import com.galvador.gasdroid.Zmpo.ZmPoItemActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.WebServiceStub;

/** Customers near me and a direct sale; customer search. */
public class ZmNgGEOActivityTest extends AppTestBase {

    /**
     * Set by openGeoScreen so that tests can pause, stop, start and resume the same screen to
     * force a reload.
     */
    private ActivityController<ZmNgGEOActivity> geoController;

    @Test
    public void directSaleToNearestCustomerCreatesOrderAndOpensItemScreen() {
        ZmNgGEOActivity geo = openGeoScreen(54.4215, 18.6090); // at K-0101's door
        ListView list = geo.findViewById(R.id.ListView);
        // Eight customers are listed, the nearest first; with the position at its door, the
        // distance shows as 0.0 km.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("PRZYSTAŃ", shownText(list, 0, R.id.tvNazwa));
        assertEquals("<0.0km>", shownText(list, 0, R.id.tvNrTrasa));

        AlertDialog choice = chooseProducts(list); // through K-0101's receivable (it is not on the route)
        // The tap imports K-0101's receivable under the current trip, even though this customer is
        // not on the route.
        assertEquals(1, count("zaleglosci", "kontrguid='K-0101' AND wyjazd='" + TRIP + "'"));
        // Confirming with nothing ticked gives a toast and creates no header.
        click(choice, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Nie został wybrany żaden towar!", toast());
        assertEquals(0, count("zmng", "kontrguid='K-0101'"));

        choice = chooseProducts(list);
        // Ticking positions 0 and 2 gives exactly the lines P11 and P33, in that order.
        choice.getListView().performItemClick(null, 0, 0);
        choice.getListView().performItemClick(null, 2, 2);
        click(choice, AlertDialog.BUTTON_POSITIVE);
        // The new header is found by customer with alocaltime '0' and status 0; its nrDok is then
        // checked to be KontrahGEO.
        String order = query("SELECT zmngguid FROM zmng WHERE kontrguid='K-0101' AND alocaltime='0' AND status=0");
        assertEquals("KontrahGEO", query("SELECT nrDok FROM zmng WHERE zmngguid=?", order));
        assertEquals("P11,P33", query("SELECT group_concat(towrguid) FROM zmpo WHERE zmngguid=? AND alocaltime='0'", order));
        assertTrue(geo.isFinishing());
        Intent sale = openStarted(geo, ZmPoItemActivity.class).getIntent();
        assertEquals("BEZPOSREDNIA", sale.getStringExtra("editMode"));
        assertEquals(order, sale.getStringExtra("zmNgGUID"));
        assertEquals("K-0101", sale.getStringExtra("kontrahGUID"));
    }

    @Test
    public void longPressReason17ClosesNewHeaderAndGoesToPaymentOnly() {
        ZmNgGEOActivity geo = openGeoScreen(54.4215, 18.6090);
        ListView list = geo.findViewById(R.id.ListView);
        // Invokes the long-click listener directly on position 0, passing a row view built from
        // the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog position of reason 17 is taken as its index among
        // powodyNiezrealListActivity's keys, in that map's iteration order.
        int kp = new ArrayList<>(app.powodyNiezrealListActivity.keySet()).indexOf(17);
        reasons.getListView().performItemClick(null, kp, kp);
        click(reasons, AlertDialog.BUTTON_POSITIVE);

        // A long press creates a header with status 3 for this customer, and the confirm screen
        // receives that header's GUID.
        String order = query("SELECT zmngguid FROM zmng WHERE kontrguid='K-0101' AND status=3 AND alocaltime='0'");
        Intent payment = shadowOf(geo).getNextStartedActivity();
        assertEquals(ZatwierdzActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("TYLKO_KP", payment.getStringExtra("editMode"));
        assertEquals(order, payment.getStringExtra("zmNgGUID"));
        assertEquals("K-0101", payment.getStringExtra("kontrahGUID"));
    }

    @Test
    public void searchShowsMatchesOrSaysWhyNot() throws Exception {
        // 30 more shops like K-0001 in the stand-in's data, so that "sklep ala" has 31 hits
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), UTF_8)).getAsJsonObject();
        JsonArray customers = data.getAsJsonArray("kontrahenci");
        // Each copy keeps every field of customers[1] and gets a distinct key from K-090 to
        // K-0929.
        for (int i = 0; i < 30; i++) {
            JsonObject shop = customers.get(1).getAsJsonObject().deepCopy();
            shop.addProperty("kontrguid", "K-09" + i);
            customers.add(shop);
        }
        // The edited data goes to a temp file, and the server restarts on the same port, so the
        // app reaches it at its usual address.
        Path file = Files.createTempFile("server-data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(UTF_8));
        int port = server.port();
        server.stop();
        server = new WebServiceStub(file.toString(), port);
        server.start();
        ZmNgGEOActivity geo = openGeoScreen(54.35, 18.65);
        ListView list = geo.findViewById(R.id.ListView);
        // 38 rows: the original 8 customers plus the 30 copies.
        assertEquals(38, list.getAdapter().getCount());

        // Too many hits gives a toast and leaves the current list unchanged at 38 rows.
        search(geo, "sklep ala");
        assertEquals("Za dużo odnalezionych kontrahentów. Proszę zawęzić warunki wyszukiwania", toast());
        assertEquals(38, list.getAdapter().getCount());

        search(geo, "Straszyn");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("KOWALCZYK J", shownText(list, 0, R.id.tvNazwa));

        // A search with no matches gives a toast and keeps the previous single result.
        search(geo, "nikt taki");
        assertEquals("Żaden kontrahent nie spełnia warunków wyszukiwania.", toast());
        assertEquals(1, list.getAdapter().getCount());
        geoController.pause().stop().start().resume(); // on return the search is repeated
        waitUntil("reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        // After the restart, the one Straszyn match is still shown.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("KOWALCZYK J", shownText(list, 0, R.id.tvNazwa));
    }

    @Test
    public void customerNotesShowBeforeTheOrderScreen() {
        ZmNgGEOActivity geo = openGeoScreen(54.3302, 18.6611); // at K-0002's door, which has notes
        AlertDialog choice = chooseProducts(geo.findViewById(R.id.ListView));
        choice.getListView().performItemClick(null, 0, 0);
        click(choice, AlertDialog.BUTTON_POSITIVE);
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uwaga NA ROGATCE", shadowOf(notes).getTitle().toString());
        assertNull(shadowOf(geo).getNextStartedActivity());
        click(notes, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Rozładunek od strony myjni, zadzwonić 15 min przed przyjazdem",
                openStarted(geo, ZmPoItemActivity.class).getIntent().getStringExtra("uwaga"));
    }

    @Test
    public void rowsStillShownAfterAFailedReloadCanBeOrdered() {
        ZmNgGEOActivity geo = openGeoScreen(54.4215, 18.6090);
        // The server is stopped before the restart, so the reload fails, and the rows from the
        // first load must stay usable.
        server.stop();
        geoController.pause().stop().start().resume();
        waitUntil("reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = geo.findViewById(R.id.ListView);
        assertEquals(8, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Reaching the product list proves the tap went on even though the receivables fetch could
        // not reach the server.
        waitUntil("product choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Lista towarów".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void serverIsAskedOffTheMainThread() {
        Thread main = Thread.currentThread();
        Map<String, Thread> askedOn = new ConcurrentHashMap<>();
        ProxySelector before = ProxySelector.getDefault();
        // The selector is told of every HTTP request on the thread that makes it, so the map
        // records which thread asked for each URI.
        ProxySelector.setDefault(new ProxySelector() { // told of every request, on the thread making it
            @Override
            public List<Proxy> select(URI uri) {
                askedOn.put(uri.toString(), Thread.currentThread());
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            ZmNgGEOActivity geo = openGeoScreen(54.35, 18.65);
            search(geo, "Straszyn");
            assertEquals(1, ((ListView) geo.findViewById(R.id.ListView)).getAdapter().getCount());
        } finally {
            // The default selector is restored in finally, because it is process-wide and would
            // affect later tests.
            ProxySelector.setDefault(before);
        }
        int asked = 0;
        for (Map.Entry<String, Thread> request : askedOn.entrySet()) {
            // Matches requests for KONTRLIST.gps, KONTRLIST.pre.search.count or KONTRLIST.search,
            // each either at the end of the URI or followed by '&'.
            if (request.getKey().matches(".*=KONTRLIST\\.(gps|pre\\.search\\.count|search)(&.*)?")) {
                assertNotSame(request.getKey(), main, request.getValue());
                asked++;
            }
        }
        // Entries are keyed by URI, so 3 means three distinct matching requests: the nearby list,
        // the search count and the search itself.
        assertEquals(3, asked);
    }

    /** From the main screen with a known position, the "near me" button, as the app starts the screen. */
    private ZmNgGEOActivity openGeoScreen(double latitude, double longitude) {
        MainActivity main = openMainScreen();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The position is simulated on the main screen's LocationManager before the button is
        // pressed, so the screen starts with that position available.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        main.findViewById(R.id.btnGeo).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ZmNgGEOActivity.class.getName(), next.getComponent().getClassName());
        geoController = Robolectric.buildActivity(ZmNgGEOActivity.class, next).setup();
        ZmNgGEOActivity geo = geoController.get();
        ListView list = geo.findViewById(R.id.ListView);
        // The adapter is set only after the nearby customers load, so the wait must pass before
        // any row is read.
        waitUntil("customers near", () -> list.getAdapter() != null);
        return geo;
    }

    /** Taps the first customer, waits for its receivables and goes on to the product choice. */
    private static AlertDialog chooseProducts(ListView list) {
        // Clearing earlier dialogs keeps a dialog from a previous tap from satisfying the wait
        // below.
        ShadowAlertDialog.reset();
        list.performItemClick(null, 0, 0);
        waitUntil("receivables", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sprzedaz) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sprzedaz).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void search(ZmNgGEOActivity geo, String text) {
        geo.findViewById(R.id.btnSearchMenu).performClick();
        // The button opens the options menu, and clickMenuItem picks its search item, which shows
        // the text dialog.
        shadowOf(geo).clickMenuItem(R.id.zmnggeo_item1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etSearchEdit)).setText(text);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        waitUntil("search", () -> !ShadowDialog.getLatestDialog().isShowing()); // its progress dialog
    }

    /** Dialog buttons answer through a message on the main looper. */
    private static void click(AlertDialog dialog, int button) {
        // Idling after the click delivers the button's message so that its handler runs.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownText(ListView list, int row, int id) {
        // getView builds a fresh row each call, so this works even when the ListView has no
        // laid-out children.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
