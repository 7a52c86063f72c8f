/*
 * Shared base for the delivery screen tests, built on AppTestBase's app, openMainScreen,
 * waitUntil, count and openStarted. Three openers chain together: openItemScreen builds the item
 * screen from itemIntent, openConfirm delivers on it and builds the confirm screen it started, and
 * openReceivables confirms a cash payment and builds the receivables screen that follows. Each
 * opener waits for its background load before returning. The helpers click, type and tick idle the
 * main looper afterwards, because the screens answer through posted messages.
 */
package com.galvador.gasdroid.Zmpo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zaleglosci.ZaleglosciActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the delivery screens: the stand-in's order ZN-20261217-0002 of K-0002 (FV, transfer). */
public abstract class DeliveryTestBase extends AppTestBase {

    protected static final String ORDER = "ZN-20261217-0002";
    protected static final String CUSTOMER = "K-0002";

    /** No location: the confirm goes on without a GPS fix. */
    @Before
    public void locationOffBluetoothOn() {
        // Runs before every test in subclasses; Bluetooth on keeps printing from stopping to ask
        // for it, unless a test turns it off itself.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
        idle();
    }

    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Ticks or unticks the receivable with this document number on the receivables screen. */
    protected static void tick(Activity screen, String document) {
        ListView list = screen.findViewById(R.id.ListViewZaleglosci);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by document number, and getView builds a fresh row each time, so
            // this works without layout.
            if (((TextView) row.findViewById(R.id.nrdokfinTV)).getText().toString().equals(document)) {
                // Clicking the checkbox toggles it, so calling tick twice on the same document
                // unticks it.
                row.findViewById(R.id.cBZalegloscItem).performClick();
                idle();
                return;
            }
        }
        // Fails when no row shows that document number.
        throw new AssertionError("no receivable " + document);
    }

    protected void exec(String sql, Object... args) {
        DBGlobalAdapter adapter = new DBGlobalAdapter(app);
        adapter.open();
        // The args are bound to the statement's '?' placeholders.
        adapter.db.execSQL(sql, args);
        adapter.close();
    }

    /** The item screen with the extras the route list puts (ZmNgActivity.editSprzedaz), its price loaded. */
    protected ZmPoItemActivity openItemScreen() {
        openMainScreen();
        ZmPoItemActivity item = Robolectric.buildActivity(ZmPoItemActivity.class, itemIntent()).setup().get();
        // The price field reads 89.5 only after the server price has loaded, so later clicks act
        // on a loaded line.
        waitUntil("server price", () -> text(item, R.id.cenatV).equals("89.5"));
        return item;
    }

    protected Intent itemIntent() {
        return new Intent(app, ZmPoItemActivity.class)
                .putExtra("zmNgGUID", ORDER).putExtra("kontrahSymbol", "NA ROGATCE")
                .putExtra("NavBarInfoString", "ul. Trakt Św. Wojciecha 221, 80-017 Gdańsk")
                .putExtra("NavBarString", "NA ROGATCE").putExtra("uwaga", "Rozładunek od strony myjni")
                .putExtra("kontrahGUID", CUSTOMER).putExtra("editMode", "TRASA")
                .putExtra("prom_interval", 0).putExtra("prom_dsb", 0);
    }

    /** Delivers both lines (one paid return on the first) and opens the confirm screen it starts. */
    protected ZatwierdzActivity openConfirm() {
        ZmPoItemActivity item = openItemScreen();
        // One return is added before the first line is confirmed; after that confirm the price
        // field reads 260.0.
        click(item, R.id.zwrotPlusBtn);
        click(item, R.id.zatwierdzBtn);
        assertEquals("260.0", text(item, R.id.cenatV));
        // The return count is taken back down before the second line is confirmed, so only the
        // first line carries a return.
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        // Confirming the last line starts the confirm screen for a result, and its intent is
        // reused to build that screen here.
        Intent next = shadowOf(item).getNextStartedActivityForResult().intent;
        ZatwierdzActivity confirm = Robolectric.buildActivity(ZatwierdzActivity.class, next).setup().get();
        // The confirm screen adds a ZBKK10 deposit line in the background; the wait ensures it
        // exists before a test reads zmpo.
        waitUntil("deposit line", () -> count("zmpo", "towrguid='ZBKK10'") == 1);
        return confirm;
    }

    /** Confirms paid in cash and opens the receivables screen the confirm starts. */
    protected ZaleglosciActivity openReceivables() {
        ZatwierdzActivity confirm = openConfirm();
        click(confirm, R.id.radio0);
        click(confirm, R.id.zatwierdzBtn);
        // The confirm screen finishes only after the receivables import ends, so waiting for
        // finish also waits for that import.
        waitUntil("receivables import", confirm::isFinishing);
        ZaleglosciActivity receivables = openStarted(confirm, ZaleglosciActivity.class);
        waitUntil("receivables", () -> ((ListView) receivables.findViewById(R.id.ListViewZaleglosci)).getAdapter() != null);
        return receivables;
    }
}
