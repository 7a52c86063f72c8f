/*
 * Exercises the item screen on which a driver delivers an order's lines. It covers the delivered,
 * zwrot and zwrotPlatny counters, the price and limit checks, adding a product, and the hand-off
 * to the confirm screen. Confirming one line saves it to zmpo and loads the next. Confirming the
 * last line starts ZatwierdzActivity for a result, with the order totals as extras. Results are
 * read back through line, and the lifecycle tests use an ActivityController to replay a screen
 * lock.
 */
package com.galvador.gasdroid.Zmpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


/** Deliver the lines of an order on the item screen. */
public class ZmPoItemActivityTest extends DeliveryTestBase {

    /**
     * The columns text is pasted into the SQL. The row is found by order and product guid.
     */
    private String line(String columns, String towar) {
        return query("SELECT " + columns + " FROM zmpo WHERE zmngguid=? AND towrguid=?", ORDER, towar);
    }

    @Test
    public void withBothServersDownThePriceFetchSaysSoAndCloses() {
        openMainScreen();
        // The price server is stopped before the screen is built, so its price fetch fails. The
        // test passes once an alert is shown and no progress dialog is still showing.
        server.stop();
        Robolectric.buildActivity(ZmPoItemActivity.class, itemIntent()).setup();
        waitUntil("the price fetch to end", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void deliversLinesAtTheServerPriceAndHandsTheTotalsToConfirm() {
        ZmPoItemActivity item = openItemScreen();
        // The ordered quantity is 10, and the delivered field starts prefilled with the same 10.
        assertEquals("10", text(item, R.id.ilosctV));
        assertEquals("10", text(item, R.id.wydanoeT));
        click(item, R.id.wydanoMinusBtn);
        assertEquals("9", text(item, R.id.wydanoeT));
        // Starting from 9, a long press on plus gives 10 here.
        longPress(item.findViewById(R.id.wydanoPlusBtn));
        assertEquals("10", text(item, R.id.wydanoeT));
        click(item, R.id.wydanoPlusBtn);
        assertEquals("11", text(item, R.id.wydanoeT));
        // Typing 250 raises the over-quantity toast, and 10 is typed back before going on.
        type(item, R.id.wydanoeT, "250");
        assertEquals("Przekoroczona dopuszczalna ilość! ", toast());
        type(item, R.id.wydanoeT, "10");
        // A long press on zwrotPlus sets zwrotPlatny to 10 as well.
        longPress(item.findViewById(R.id.zwrotPlusBtn));
        assertEquals("10", text(item, R.id.zwrotPlatnyeT));
        click(item, R.id.zwrotPlatnyMinusBtn);
        assertEquals("9", text(item, R.id.zwrotPlatnyeT));
        click(item, R.id.zwrotMinusBtn);
        assertEquals("9", text(item, R.id.zwroteT));
        assertEquals("9", text(item, R.id.zwrotPlatnyeT));
        // A long press on the delivered minus also clears zwrot to 0.
        longPress(item.findViewById(R.id.wydanoMinusBtn));
        assertEquals("0", text(item, R.id.zwroteT));
        longPress(item.findViewById(R.id.wydanoPlusBtn));
        type(item, R.id.zwroteT, "2");
        // From the state left above, one press of the zwrotPlatny plus gives 1.
        click(item, R.id.zwrotPlatnyPlusBtn);
        assertEquals("1", text(item, R.id.zwrotPlatnyeT));
        // The zmpo_item3 menu item switches the line to WZ, which is stored as rodzajDokSprzed 10.
        item.onOptionsItemSelected(new RoboMenuItem(R.id.zmpo_item3));
        assertEquals("WZ", text(item, R.id.tvRodzaj));
        assertTrue(item.findViewById(R.id.zatwierdzBtn).isEnabled());
        click(item, R.id.zatwierdzBtn);
        // P11 is saved with wartosc 895.0, which is 10 delivered × 89.5. The row also stores the 2
        // typed into zwrot and the 1 in zwrotPlatny.
        assertEquals("89.5|10.0|2|1|10|895.0", line("cean||'|'||zrealizowano||'|'||obcebutle||'|'||butleObcePlatne||'|'||rodzajDokSprzed||'|'||wartosc", "P11"));

        // The second line loads at price 260.0, and its confirm button stays disabled until the
        // return counters are touched.
        assertEquals("260.0", text(item, R.id.cenatV));
        assertFalse(item.findViewById(R.id.zatwierdzBtn).isEnabled());
        click(item, R.id.zwrotPlusBtn);
        click(item, R.id.zwrotPlatnyMinusBtn);
        click(item, R.id.zatwierdzBtn);
        ShadowActivity.IntentForResult confirm = shadowOf(item).getNextStartedActivityForResult();
        assertEquals(ZatwierdzActivity.class.getName(), confirm.intent.getComponent().getClassName());
        // The confirm screen is started with request code 12345678.
        assertEquals(12345678, confirm.requestCode);
        // The total is 895 from the first line, 520 from the second line, and 10 as kwotaButleObce
        // for the one counted in iloscButleObce.
        assertEquals(895f + 10f + 520f, confirm.intent.getFloatExtra("DoZaplatyZam", 0), 0.001);
        assertEquals(10f, confirm.intent.getFloatExtra("kwotaButleObce", 0), 0.001);
        assertEquals(1, confirm.intent.getIntExtra("iloscButleObce", 0));
        assertEquals(CUSTOMER, confirm.intent.getStringExtra("kontrahGUID"));
        assertEquals("TRASA", confirm.intent.getStringExtra("editMode"));

        // A RESULT_OK from the confirm screen finishes the item screen.
        shadowOf(item).receiveResult(confirm.intent, Activity.RESULT_OK, confirm.intent);
        assertTrue(item.isFinishing());
    }

    @Test
    public void confirmChecksTheMinimumPriceAndTheQuantityLimitNotTheValueLimit() {
        ZmPoItemActivity item = openItemScreen();
        // At 85.99 the confirm button stays disabled, and at 86 it is enabled, so the minimum
        // price lies between the two.
        type(item, R.id.cenatV, "85.99");
        click(item, R.id.zwrotMinusBtn);
        assertFalse(item.findViewById(R.id.zatwierdzBtn).isEnabled());
        type(item, R.id.cenatV, "86");
        click(item, R.id.zwrotMinusBtn);
        assertTrue(item.findViewById(R.id.zatwierdzBtn).isEnabled());
        // The minimum is checked again when confirm is pressed: typing 80 after the button was
        // enabled gives a toast instead of a save.
        type(item, R.id.cenatV, "80");
        click(item, R.id.zatwierdzBtn);
        assertEquals("Cena niższa od ceny minimalnej! ", toast());
        type(item, R.id.cenatV, "86");
        app.setmLimit_ilosc(50); // the delivered quantity counts, not the ordered 10
        type(item, R.id.wydanoeT, "60");
        click(item, R.id.zatwierdzBtn);
        // Over the quantity limit the line is not saved, so zrealizowano stays 0.
        assertEquals("Ilość przekracza limit ilości!", toast());
        assertEquals("0", line("zrealizowano", "P11"));
        type(item, R.id.wydanoeT, "50");
        // A value limit of 5 is set, yet 50 × 86 is still saved.
        app.setmLimit_wartosc(5);
        click(item, R.id.zatwierdzBtn);
        assertEquals("86.0|50.0", line("cean||'|'||zrealizowano", "P11"));
    }

    @Test
    public void addsTheChosenProductWhichGetsTheProductPriceWhenTheServerHasNone() {
        ZmPoItemActivity item = openItemScreen();
        exec("UPDATE magazyn SET nazwa = nazwa || '_vat8' WHERE guid = 'P11'");
        // A new product is added to the trip's stock so that it appears in the chooser.
        exec("INSERT INTO magazyn (guid, symbol, nazwa, cena, cena_minimalna, vat, wyjazd) VALUES ('G5', 'G5', 'Gaz 5kg', 45, 40, 15, ?)", TRIP);
        item.onOptionsItemSelected(new RoboMenuItem(R.id.zmpo_AddTowar));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        // The chooser lists four products, with the new G5 last at position 3.
        assertEquals(4, choices.getCount());
        assertEquals("G5", choices.getItemAtPosition(3));
        choices.performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The added line starts with nothing delivered and price -1.
        assertEquals("G5|0.0|-1.0", line("towar||'|'||zrealizowano||'|'||cean", "G5"));

        // Adding the product leaves the screen on the first line.
        assertEquals("89.5", text(item, R.id.cenatV));
        // Confirming the two existing lines brings the screen to the added G5 line.
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        // With no server price for G5, the price shown is 45.0, the cena from magazyn.
        waitUntil("product price", () -> text(item, R.id.cenatV).equals("45.0"));
        // The added line starts with 1 delivered.
        assertEquals("1", text(item, R.id.wydanoeT));
    }

    @Test
    public void aScreenLockMidOrderCountsEachLineOnce() {
        openMainScreen();
        ActivityController<ZmPoItemActivity> controller = Robolectric.buildActivity(ZmPoItemActivity.class, itemIntent()).setup();
        ZmPoItemActivity item = controller.get();
        waitUntil("server price", () -> text(item, R.id.cenatV).equals("89.5"));
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        // A full pause, stop, restart and resume after the first line, as a screen lock would
        // cause.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals("89.5", text(item, R.id.cenatV));
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        // 895 + 520 with no extra 895 shows that the first line is counted once after the lock.
        assertEquals(895f + 520f, shadowOf(item).getNextStartedActivityForResult().intent.getFloatExtra("DoZaplatyZam", 0), 0.001);
    }

    @Test
    public void priceButtonWithoutAMobileRadioAndWifiOff() {
        ZmPoItemActivity item = openItemScreen();
        ConnectivityManager cm = (ConnectivityManager) item.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile has no network info, and Wi-Fi is disconnected. The price button must then leave
        // the shown price as it was, without a crash.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        click(item, R.id.getCenaBtn);
        assertEquals("89.5", text(item, R.id.cenatV));
    }

    @Test
    public void theTripsLinesAllAndOneCustomers() {
        openMainScreen();
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        Cursor all = db.getZaladunekAll(TRIP);
        Cursor customers = db.getZaladunekForKey(CUSTOMER, TRIP);
        // The trip has 7 lines in all, of which 2 belong to CUSTOMER and come from ORDER.
        assertEquals(7, all.getCount());
        assertEquals(2, customers.getCount());
        customers.moveToFirst();
        assertEquals(ORDER, customers.getString(customers.getColumnIndex("zmngguid")));
        all.close();
        customers.close();
        db.close();
    }

    @Test
    public void backOnTheRouteUndoesTheDeliveredLines() {
        ZmPoItemActivity item = openItemScreen();
        click(item, R.id.zwrotPlusBtn);
        click(item, R.id.zatwierdzBtn);
        assertEquals("10.0|895.0", line("zrealizowano||'|'||wartosc", "P11"));
        // Back resets P11 to 0 delivered and 0 value, then finishes the screen.
        item.onBackPressed();
        assertEquals("0.0|0.0", line("zrealizowano||'|'||wartosc", "P11"));
        assertTrue(item.isFinishing());
    }
}
