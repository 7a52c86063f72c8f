/*
 * Drives the receivables screen under Robolectric to check how a typed payment is spread over the
 * ticked receivable rows, written back to the zaleglosci table and passed on to the print screen.
 * Rows are reached in one of two ways: through openReceivables from the base class, which delivers
 * an order, confirms it and then opens receivables, or directly through open, which builds the
 * same extras by hand. settled reads back one row's settlement state so that each check is a
 * single string comparison. The last test runs the limit, Bluetooth-off and empty-amount cases in
 * sequence, so each step relies on the data left by the step before it.
 */
package com.galvador.gasdroid.Zaleglosci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.DbSqlite.IDatabaseStructure;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zmpo.DeliveryTestBase;
import com.galvador.gasdroid.posnet.Model.PrintActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Settle receivables and take the payment. */
public class ZaleglosciActivityTest extends DeliveryTestBase {

    /**
     * Joins rozliczono, checked and status with '|', so "1068.0|1|3" checks the settled amount,
     * the tick and the status of one receivable in a single assertion.
     */
    private String settled(String idnOpNg) {
        return query("SELECT rozliczono||'|'||checked||'|'||status FROM zaleglosci WHERE idnOpNg=?", idnOpNg);
    }

    /** The screen with the extras the confirm screen puts, for an order not delivered. */
    private ZaleglosciActivity open(String customer, String order, int document) {
        Intent intent = new Intent(app, ZaleglosciActivity.class).putExtra("kontrahGUID", customer)
                .putExtra("zmNgGUID", order).putExtra("DoZaplatyZam", 0f).putExtra("editMode", "TRASA")
                .putExtra("RodzjaDok", document);
        // setup drives the activity to resumed, but the list adapter is set only after the
        // receivables load, so the wait must pass before any row is read.
        ZaleglosciActivity screen = Robolectric.buildActivity(ZaleglosciActivity.class, intent).setup().get();
        waitUntil("receivables", () -> ((ListView) screen.findViewById(R.id.ListViewZaleglosci)).getAdapter() != null);
        return screen;
    }

    /**
     * Takes the next started intent off the queue, so a later call sees the one after it, and
     * fails unless that intent targets PrintActivity.
     */
    private static Intent printStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void paymentIsSpreadOverTheTickedRowsThenThePrintScreenOpens() {
        ZaleglosciActivity screen = openReceivables();
        assertEquals(3, ((ListView) screen.findViewById(R.id.ListViewZaleglosci)).getAdapter().getCount());
        assertEquals("2493.0", text(screen, R.id.etDoZaplaty));
        // Ticking this invoice raises the amount from 2493 to 3027, so the row adds 534.
        tick(screen, "212/FV/GD01/2026");
        assertEquals("3027.0", text(screen, R.id.etDoZaplaty));
        // Ticking the current-sale row drops the amount from 3027 to 1602, which takes off 1425,
        // the same value later passed on as DoZaplatyZam.
        tick(screen, "Aktualna sprzedaż");
        assertEquals("1602.0", text(screen, R.id.etDoZaplaty));
        // 1200 is spread over the ticked rows: 1068 settles 5020 and the remaining 132 goes to
        // 5031 (1068 + 132 = 1200).
        type(screen, R.id.etDoZaplaty, "1200");
        click(screen, R.id.pobierzBtn);

        assertEquals("1068.0|1|3", settled("5020"));
        assertEquals("132.0|1|3", settled("5031"));
        assertTrue(screen.isFinishing());
        Intent print = printStarted(screen);
        assertEquals(1200f, print.getFloatExtra("zaplacono", 0), 0.001);
        assertEquals(ORDER, print.getStringExtra("zmNgGUID"));
        assertEquals(CUSTOMER, print.getStringExtra("kontrahGUID"));
        assertEquals(1425f, print.getFloatExtra("DoZaplatyZam", 0), 0.001);
        assertEquals("TRASA", print.getStringExtra("editMode"));
        assertEquals(1, print.getIntExtra("RodzjaDok", -1));
    }

    @Test
    public void aFullReceivableRowHasItsTripAtTheTripColumn() {
        openMainScreen();
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        Cursor row = db.db.rawQuery("SELECT * FROM zaleglosci", null);
        row.moveToFirst();
        // Reads the column by its index constant, so this fails if the table's column order and
        // IDatabaseStructure disagree.
        assertEquals(TRIP, row.getString(IDatabaseStructure.WYJAZD_ZALEG_COLUMN));
        row.close();
        db.close();
    }

    @Test
    public void limitNothingTickedBluetoothOffAndAnEmptyAmount() {
        openMainScreen();
        ZaleglosciActivity screen = open("K-0001", "ZN-20261217-0001", 0);
        assertEquals("190.0", text(screen, R.id.etDoZaplaty));
        // An amount above the limit gives a toast and leaves the screen open with nothing settled.
        type(screen, R.id.etDoZaplaty, "40000.01");
        click(screen, R.id.pobierzBtn);
        assertEquals("Wartość dokumentu przekaracza limit wartości!", toast());
        assertFalse(screen.isFinishing());

        // This row is ticked when the screen opens, so the tick unticks it and the amount falls
        // from 190 to 0.
        tick(screen, "1187/PA/GD01/2026");
        assertEquals("0.0", text(screen, R.id.etDoZaplaty));
        type(screen, R.id.etDoZaplaty, "50");
        // With Bluetooth off, the payment is still written first (checked next), and the screen
        // asks for Bluetooth to be enabled before any print screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(screen, R.id.pobierzBtn);
        assertEquals("50.0|1|3", settled("5012"));
        ShadowActivity.IntentForResult enable = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Only once RESULT_OK comes back for the enable request does the screen go on to the print
        // screen.
        shadowOf(screen).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals(50f, printStarted(screen).getFloatExtra("zaplacono", 0), 0.001);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen = open(CUSTOMER, ORDER, 1);
        // An empty amount counts as 0: the row is still marked checked with status 3, and the -1
        // default proves that zaplacono was really put as 0.
        type(screen, R.id.etDoZaplaty, "");
        click(screen, R.id.pobierzBtn);
        assertEquals("0.0|1|3", settled("5020"));
        assertEquals(0f, printStarted(screen).getFloatExtra("zaplacono", -1), 0.001);
    }
}
