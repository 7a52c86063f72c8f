/*
 * Drives the order confirm screen that openConfirm from DeliveryTestBase opens for ORDER. It
 * checks the screen, the zmng header (through header), the zmpo lines, and the payment row that
 * has idnOpNg=-1 in zaleglosci (through payment). Radio buttons and menu items are pressed, and
 * the header is read right after each press. This shows that payment method and document type are
 * written as soon as they change. Confirming leads either to the receivables screen or to the
 * print screen, and the test checks this through the next started intent and its extras. One test
 * swaps in a remote location service whose every call throws.
 */
package com.galvador.gasdroid.Zmpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.DeadObjectException;
import android.widget.RadioButton;

import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Service.GPXPoint;
import com.galvador.gasdroid.Service.IRemoteInterface;
import com.galvador.gasdroid.Zaleglosci.ZaleglosciActivity;
import com.galvador.gasdroid.posnet.Model.PrintActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

/** Confirm the order (totals, payment method, document type, deposit line). */
public class ZatwierdzActivityTest extends DeliveryTestBase {

    /**
     * The columns text is pasted into the SQL, so it may be a concatenation such as "a||'|'||b".
     * Only the first row's value comes back.
     */
    private String header(String columns) {
        return query("SELECT " + columns + " FROM zmng WHERE zmngguid=?", ORDER);
    }

    private String payment() {
        // The row read here is the payment that confirm records for the sale.
        return query("SELECT dozaplaty||'|'||checked||'|'||status FROM zaleglosci WHERE zmngguid=? AND idnOpNg=-1", ORDER);
    }

    @Test
    public void confirmAddsTheDepositLineAndTheSaleToPayThenOpensReceivables() {
        ZatwierdzActivity confirm = openConfirm();
        // The screen's decimal separator may be a dot, so it is turned into a comma before
        // comparing. The expected 1425 is the 895 and 520 line values plus the 10 deposit.
        assertEquals("1425,00", text(confirm, R.id.tvDoZaplaty).replace('.', ','));
        assertEquals("10,00", text(confirm, R.id.tVKwotaButleObce).replace('.', ','));
        assertEquals("FV", text(confirm, R.id.tVRodzajDok));
        // Opening the screen adds the deposit line, keyed ORDER + "ZBKK10", with price 10,
        // quantity 1, delivered 1 and statusZam 0.
        assertEquals("Zwrot butli - kaucja|10.0|1.0|1.0|0", query("SELECT towar||'|'||cean||'|'||ilosc||'|'||zrealizowano||'|'||statusZam FROM zmpo WHERE zmpoguid=?", ORDER + "ZBKK10"));
        // All three lines, including the deposit, start with sale document type 1, which is shown
        // as FV.
        assertEquals(3, count("zmpo", "zmngguid='" + ORDER + "' AND rodzajDokSprzed=1"));
        assertTrue(((RadioButton) confirm.findViewById(R.id.radio1)).isChecked());
        assertEquals("0", header("sposobPlatnosci"));

        // Checking radio0 writes sposobPlatnosci 1 to the header at once, before confirm is
        // pressed.
        click(confirm, R.id.radio0);
        assertEquals("1", header("sposobPlatnosci"));
        click(confirm, R.id.zatwierdzBtn);
        // The payment row holds the 1425 total with checked 1 and status 0.
        assertEquals("1425.0|1|0", payment());
        // The receivables import runs in the background, and the screen finishes only when it
        // ends, so the test polls.
        waitUntil("receivables import", confirm::isFinishing);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ZaleglosciActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CUSTOMER, next.getStringExtra("kontrahGUID"));
        assertEquals(ORDER, next.getStringExtra("zmNgGUID"));
        assertEquals(1425f, next.getFloatExtra("DoZaplatyZam", 0), 0.001);
        assertEquals("TRASA", next.getStringExtra("editMode"));
        assertEquals(1, next.getIntExtra("RodzjaDok", -1));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void correctingTheOrderCountsTheDepositOnce() {
        openMainScreen();
        // A controller is kept so the item screen's lifecycle can be replayed when the confirm
        // screen hands control back.
        ActivityController<ZmPoItemActivity> controller = Robolectric.buildActivity(ZmPoItemActivity.class, itemIntent()).setup();
        ZmPoItemActivity item = controller.get();
        waitUntil("server price", () -> text(item, R.id.cenatV).equals("89.5"));
        // Two lines are confirmed, and the second confirm starts the confirm screen for a result.
        click(item, R.id.zwrotPlusBtn);
        click(item, R.id.zatwierdzBtn);
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        ShadowActivity.IntentForResult first = shadowOf(item).getNextStartedActivityForResult();
        // The item screen is paused and stopped, as when the confirm screen covers it.
        controller.pause().stop();
        ZatwierdzActivity confirm = Robolectric.buildActivity(ZatwierdzActivity.class, first.intent).setup().get();
        // Waits until the confirm screen has added its deposit line, which must exist exactly
        // once.
        waitUntil("deposit line", () -> count("zmpo", "towrguid='ZBKK10'") == 1);
        // poprawBtn goes back to correct the order. Its result is then delivered to the item
        // screen between restart and resume.
        click(confirm, R.id.poprawBtn);
        controller.restart();
        shadowOf(item).receiveResult(first.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        controller.resume();
        idle();
        click(item, R.id.zwrotPlatnyPlusBtn);
        click(item, R.id.zatwierdzBtn);
        click(item, R.id.zwrotMinusBtn);
        click(item, R.id.zatwierdzBtn);
        // After the correction the total is still 1425, so the deposit line from the first pass
        // does not add 10 a second time.
        assertEquals(1425f, shadowOf(item).getNextStartedActivityForResult().intent.getFloatExtra("DoZaplatyZam", 0), 0.001);
    }

    @Test
    public void documentTypeRulesThePaymentMethodAndWhatIsLeftToPay() {
        ZatwierdzActivity confirm = openConfirm();
        // Menu item1 switches to a receipt. The header gets rodzajDok 0 and sposobPlatnosci 1, and
        // every line gets sale type 0.
        confirm.onOptionsItemSelected(new RoboMenuItem(R.id.item1));
        idle();
        assertEquals("Paragon", text(confirm, R.id.tVRodzajDok));
        assertEquals("0|1", header("rodzajDok||'|'||sposobPlatnosci"));
        assertEquals(3, count("zmpo", "zmngguid='" + ORDER + "' AND rodzajDokSprzed=0"));
        // With a receipt, checking radio1 is undone: radio0 stays checked and the method stays 1.
        click(confirm, R.id.radio1);
        assertTrue(((RadioButton) confirm.findViewById(R.id.radio0)).isChecked());
        assertEquals("1", header("sposobPlatnosci"));
        // rbKarta stores method 2.
        click(confirm, R.id.rbKarta);
        assertEquals("2", header("sposobPlatnosci"));

        // Menu item2 returns the header to type 1, after which radio1 is accepted and stores
        // method 0.
        confirm.onOptionsItemSelected(new RoboMenuItem(R.id.item2));
        click(confirm, R.id.radio1);
        assertEquals("1|0", header("rodzajDok||'|'||sposobPlatnosci"));
        click(confirm, R.id.zatwierdzBtn);
        // With method 0 the payment row records 0.0 with checked 0.
        assertEquals("0.0|0|0", payment());
    }

    @Test
    public void theGpsTagStopsAskingADeadService() throws Exception {
        ZatwierdzActivity confirm = openConfirm();
        // Location must be enabled so that confirm asks the remote service for a GPS point.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        AtomicInteger asked = new AtomicInteger();
        // Every getGPXPoint call is counted and throws DeadObjectException.
        confirm.mRemoteInterface = new IRemoteInterface.Stub() {
            public Location getLastLocation() { return null; }
            public GPXPoint getGPXPoint() throws DeadObjectException {
                asked.incrementAndGet();
                DeadObjectException dead = new DeadObjectException();
                dead.setStackTrace(new StackTraceElement[0]);
                throw dead;
            }
            public void NeedRefresh() { }
        };
        click(confirm, R.id.zatwierdzBtn);
        // Polls for up to 90 s until 3000 calls have been made.
        long end = System.currentTimeMillis() + 90000;
        while (asked.get() < 3000 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // The extra half second lets any further tries show up, so an exact count of 3000 proves
        // the asking stops there.
        Thread.sleep(500);
        assertEquals(3000, asked.get()); // about 30 s: 3000 tries, 10 ms apart
    }

    @Test
    public void wzOfACustomerOfType4GoesStraightToPrintingWithoutAPayment() {
        ZatwierdzActivity confirm = openConfirm();
        // The customer type is changed after the screen has opened, so confirm must read it from
        // the header when it runs.
        exec("UPDATE zmng SET rodzaj_klienta = 4 WHERE zmngguid = ?", ORDER);
        // Menu item3 selects WZ, which reaches the print screen as RodzjaDok 10.
        confirm.onOptionsItemSelected(new RoboMenuItem(R.id.item3));
        click(confirm, R.id.zatwierdzBtn);
        assertTrue(confirm.isFinishing());
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("RodzjaDok", -1));
        // No payment row is written for this case.
        assertEquals(0, count("zaleglosci", "idnOpNg=-1"));
        assertEquals(ORDER, next.getStringExtra("zmNgGUID"));
    }
}
