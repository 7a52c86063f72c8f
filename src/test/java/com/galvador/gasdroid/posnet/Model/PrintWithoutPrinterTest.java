/*
 * Runs PrintActivity with no printer and checks what printing and cancelling write: the zmng
 * status and its autoNrZS/FV/WZ numbers, zmpo statuses, receivables and the counters saved in
 * MySettings. header and counters pack these into "a|b|c|d" strings so that one assertEquals
 * compares them all. One test walks the whole delivery from the main screen through the route
 * list, item, confirm and receivables screens. The others open the print screen directly with the
 * extras the receivables screen passes.
 */
package com.galvador.gasdroid.posnet.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zaleglosci.ZaleglosciActivity;
import com.galvador.gasdroid.Zmng.ZmNgActivity;
import com.galvador.gasdroid.Zmpo.DeliveryTestBase;
import com.galvador.gasdroid.Zmpo.ZatwierdzActivity;
import com.galvador.gasdroid.Zmpo.ZmPoItemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Printing without a printer: numbering, statuses, counters; cancel. */
public class PrintWithoutPrinterTest extends DeliveryTestBase {

    private String header(String order) {
        // ifnull turns an empty number into 0, so "0|0|0|0" is status 0 with no ZS, FV or WZ
        // number taken.
        return query("SELECT status||'|'||ifnull(autoNrZS,0)||'|'||ifnull(autoNrFV,0)||'|'||ifnull(autoNrWZ,0) FROM zmng WHERE zmngguid=?", order);
    }

    private String counters() {
        MySettings settings = new MySettings();
        settings.readData(app);
        // Same ZS|FV|WZ order as the last three fields of header.
        return settings.getmAutoNrZS() + "|" + settings.getmAutoNrFV() + "|" + settings.getmAutoNrWZ();
    }

    /** The print screen with the extras the receivables screen puts. */
    private PrintActivity open(String customer, String order, String mode, int document) {
        Intent intent = new Intent(app, PrintActivity.class).putExtra("zaplacono", 0f).putExtra("kontrahGUID", customer)
                .putExtra("zmNgGUID", order).putExtra("DoZaplatyZam", 0f).putExtra("editMode", mode)
                .putExtra("RodzjaDok", document);
        return Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
    }

    private static void print(PrintActivity screen) {
        click(screen, R.id.printDrukujBtn);
        waitUntil("printed", screen::isFinishing);
    }

    private static void answerYes() {
        // Presses the positive button of the latest AlertDialog; idle then runs what that click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deliveryRunsFromTheRouteListToPrintingWithoutAPrinter() {
        MainActivity main = openMainScreen();
        click(main, R.id.btnTrasa);
        Intent started;
        // Skips other activities the main screen started. If none is ZmNgActivity,
        // getNextStartedActivity returns null and the loop throws a NullPointerException.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!ZmNgActivity.class.getName().equals(started.getComponent().getClassName()));
        ZmNgActivity route = Robolectric.buildActivity(ZmNgActivity.class, started).setup().get();
        ListView stops = route.findViewById(R.id.ListView);
        waitUntil("route list", () -> stops.getAdapter() != null && stops.getAdapter().getCount() == 4);
        // Position 1 is the second of the four stops.
        stops.performItemClick(null, 1, stops.getAdapter().getItemId(1));
        waitUntil("receivables dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sprzedaz) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sprzedaz).performClick();
        idle();
        answerYes(); // the customer's note
        ZmPoItemActivity item = Robolectric.buildActivity(ZmPoItemActivity.class,
                shadowOf(route).getNextStartedActivityForResult().intent).setup().get();
        // The screen loads the price from the web service; 89.5 is the value the test data gives
        // it.
        waitUntil("server price", () -> text(item, R.id.cenatV).equals("89.5"));
        click(item, R.id.zwrotPlusBtn);
        click(item, R.id.zatwierdzBtn);
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);

        ZatwierdzActivity confirm = Robolectric.buildActivity(ZatwierdzActivity.class,
                shadowOf(item).getNextStartedActivityForResult().intent).setup().get();
        // The confirm screen adds the ZBKK10 line in the background, so the test waits for the
        // row.
        waitUntil("deposit line", () -> count("zmpo", "towrguid='ZBKK10'") == 1);
        click(confirm, R.id.radio0);
        click(confirm, R.id.zatwierdzBtn);
        waitUntil("receivables import", confirm::isFinishing);

        ZaleglosciActivity receivables = openStarted(confirm, ZaleglosciActivity.class);
        ListView rows = receivables.findViewById(R.id.ListViewZaleglosci);
        waitUntil("receivables", () -> rows.getAdapter() != null);
        tick(receivables, "198/FV/GD01/2026");
        // Ticking 198/FV sets the amount due to 1425.0.
        assertEquals("1425.0", text(receivables, R.id.etDoZaplaty));
        click(receivables, R.id.pobierzBtn);
        print(openStarted(receivables, PrintActivity.class));

        assertEquals(3, count("zmpo", "zmngguid='" + ORDER + "' AND statusZam=3"));
        assertEquals(0, count("zmpo", "zmngguid='" + ORDER + "' AND statusZam<>3"));
        assertEquals("89.5", query("SELECT cean FROM zmpo WHERE zmngguid=? AND towrguid='P11'", ORDER));
        // The sale is numbered as an invoice: status 3, no ZS number, FV 231 and WZ 88, and the
        // counters then read the same numbers.
        assertEquals("3|0|231|88", header(ORDER));
        // The sale's own receivable (idnOpNg -1) is settled in full: 1425.0 due, 1425.0 paid,
        // status 3.
        assertEquals("1425.0|1425.0|3", query("SELECT dozaplaty||'|'||rozliczono||'|'||status FROM zaleglosci WHERE zmngguid=? AND idnOpNg=-1", ORDER));
        assertEquals("415|231|88", counters());
    }

    @Test
    public void documentsAreNumberedFromTheCountersAndTheTripAndTheCountersSaved() {
        openMainScreen();
        print(open("K-0001", "ZN-20261217-0001", "TRASA", 0));
        // The receipt takes ZS 415 and WZ 88 and the counters then read 415|231|88, so a counter
        // holds the last number used. The next receipt takes 416 and 89, and the type 10 document
        // takes only WZ 90.
        assertEquals("3|415|0|88", header("ZN-20261217-0001"));
        assertEquals("415|231|88", counters());
        print(open("K-0003", "ZN-20261217-0003", "TRASA", 0));
        assertEquals("3|416|0|89", header("ZN-20261217-0003"));
        print(open("K-0004", "ZN-20261217-0004", "TRASA", 10));
        assertEquals("3|0|0|90", header("ZN-20261217-0004"));
        assertEquals("416|231|90", counters());
        assertEquals(0, count("zmpo", "zmngguid='ZN-20261217-0004' AND statusZam<>3"));
    }

    @Test
    public void cancelBeforePrintingUndoesTheSaleOnTheRouteAndDeletesADirectOne() {
        ZaleglosciActivity receivables = openReceivables();
        click(receivables, R.id.pobierzBtn);
        PrintActivity screen = openStarted(receivables, PrintActivity.class);
        click(screen, R.id.printAnulujBtn);
        answerYes();
        assertTrue(screen.isFinishing());
        // Cancelling resets the header to status 0 with no numbers, and resets its lines to
        // statusZam 0 and zrealizowano 0.
        assertEquals("0|0|0|0", header(ORDER));
        assertEquals("ANULOWANE Brak wydruku.", query("SELECT towary FROM zmng WHERE zmngguid=?", ORDER));
        assertEquals(0, count("zmpo", "zmngguid='" + ORDER + "' AND (statusZam<>0 OR zrealizowano<>0)"));
        assertEquals(0, count("zmpo", "towrguid='ZBKK10'")); // the deposit line is made again by the next confirm
        assertEquals(0, count("zaleglosci", "zmngguid='" + ORDER + "' AND idnOpNg=-1"));
        // The receivable ticked for payment (idnOpNg 5020) is unticked, unpaid and back at status
        // 0.
        assertEquals("0.0|0|0", query("SELECT rozliczono||'|'||checked||'|'||status FROM zaleglosci WHERE idnOpNg=5020"));

        // Builds a BEZPOSREDNIA order GEO-1 with one line and its own receivable, the three rows
        // that Back and Yes must delete.
        exec("INSERT INTO zmng (zmngguid, kontrguid, wyjazd, status, alocaltime) VALUES ('GEO-1', 'K-0101', ?, 0, '0')", TRIP);
        exec("INSERT INTO zmpo (zmpoguid, zmngguid, towrguid, wyjazd, statusZam, alocaltime) VALUES ('GEO-1-1', 'GEO-1', 'P11', ?, 0, '0')", TRIP);
        exec("INSERT INTO zaleglosci (zmngguid, kontrguid, wyjazd, idnOpNg, status, alocaltime) VALUES ('GEO-1', 'K-0101', ?, -1, 0, '0')", TRIP);
        screen = open("K-0101", "GEO-1", "BEZPOSREDNIA", 0);
        screen.onBackPressed();
        answerYes();
        // The sum is 0 only if all three tables have lost every GEO-1 row.
        assertEquals(0, count("zmng", "zmngguid='GEO-1'") + count("zmpo", "zmngguid='GEO-1'") + count("zaleglosci", "zmngguid='GEO-1'"));
    }
}
