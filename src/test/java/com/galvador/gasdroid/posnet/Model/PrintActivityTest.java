/*
 * Drives PrintActivity under Robolectric against a FiscalPrinterStub and checks both what reaches
 * the paper and what lands in the database and MySettings. printerOn pairs the printer and stores
 * its name and address. deliver writes delivered quantities and the document type into the local
 * database. print builds the intent, clicks the print button and waits until the screen finishes.
 * Each later run in a test calls printer.listen() first to get a fresh socket, but listen does not
 * clear printed, so every assertion on printed lines sees all runs of the test in order.
 */
package com.galvador.gasdroid.posnet.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import stubs.FiscalPrinterStub;

/** Printing with a printer: the print screen prints each document type on the stand-in printer. */
public class PrintActivityTest extends AppTestBase {
    /**
     * Address of the paired printer. printerOn stores it with setScaleIp, and beforeFrameWith asks
     * for a socket to the same device so it can wrap the stream the app will write to.
     */
    public static final String MAC = "00:11:22:AA:BB:CC";

    /** Switches the stand-in printer on and configures it as the settings screen saves it. */
    public static FiscalPrinterStub printerOn(Context app) throws Exception {
        // The printer is built before the settings are saved; its constructor switches the adapter
        // on and adds the device to the bonded set. readData comes before the setters so the saved
        // object carries the stored values rather than defaults.
        FiscalPrinterStub printer = new FiscalPrinterStub(MAC, "POSNET");
        MySettings settings = new MySettings();
        settings.readData(app);
        settings.setPrinterName("POSNET");
        settings.setScaleIp(MAC);
        settings.saveData(app);
        return printer;
    }

    /** Records delivered quantities at a price for lines of an order, and its document type. */
    public static void deliver(Context app, String zmng, int documentType, Object... lineQuantityPrice) {
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        // lineQuantityPrice is read in triples of zmpo guid (String), quantity (Integer) and price
        // (Float). ("ZP-…-1", 6, 95f, "ZP-…-2", 1, 260f) makes two updates. A length that is not a
        // multiple of 3 throws ArrayIndexOutOfBoundsException, and a wrongly boxed value throws
        // ClassCastException.
        for (int i = 0; i < lineQuantityPrice.length; i += 3) {
            db.updateZleconoPromocjaZmPo((String) lineQuantityPrice[i], (Integer) lineQuantityPrice[i + 1], 0,
                    (Float) lineQuantityPrice[i + 2]);
        }
        db.updateRodzajDokFin(zmng, documentType);
        db.close();
    }

    /** The print screen's intent with the extras ZaleglosciActivity passes. */
    public static Intent printIntent(Context app, String customer, String zmng, String mode, int documentType, float paid) {
        // zaplacono and DoZaplatyZam both carry paid. The keys, RodzjaDok included, are used
        // exactly as written.
        return new Intent(app, PrintActivity.class).putExtra("zaplacono", paid)
                .putExtra("kontrahGUID", customer).putExtra("zmNgGUID", zmng).putExtra("DoZaplatyZam", paid)
                .putExtra("editMode", mode).putExtra("RodzjaDok", documentType);
    }

    /** Opens the print screen and presses "Drukuj dok.". */
    private void print(String customer, String zmng, String mode, int documentType, float paid) {
        Intent intent = printIntent(app, customer, zmng, mode, documentType, paid);
        // setup() takes the activity through resume, so the print button exists and has its
        // listener before the click.
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        screen.findViewById(R.id.printDrukujBtn).performClick();
        // Printing goes on off the main thread (beforeFrameWith's steps run on it), so the helper
        // polls isFinishing instead of returning right after the click.
        waitUntil("printing", screen::isFinishing);
        shadowOf(Looper.getMainLooper()).idle(); // error dialogs posted before finish()
    }

    /** The printed lines that start with one of the prefixes. */
    public static List<String> starting(FiscalPrinterStub printer, String... prefixes) {
        List<String> lines = new ArrayList<>();
        for (String line : printer.printed) {
            for (String prefix : prefixes) {
                // The break adds a line once even when several prefixes match it, and the loop
                // keeps the order in which lines were printed.
                if (line.startsWith(prefix)) {
                    lines.add(line);
                    break;
                }
            }
        }
        return lines;
    }

    @Test
    public void printsReceiptInvoiceWzAndKpWithTheirNumbers() throws Exception {
        openMainScreen();
        FiscalPrinterStub printer = printerOn(app);

        // Order 0003 as type 0 with one line of 1 at 95 gives the PARAGON header, "Propan 11kg 1 x
        // 95.00 = 95.00 A" and "SUMA 95.00" asserted below, and moves its zmpo line to statusZam
        // 3.
        deliver(app, "ZN-20261217-0003", 0, "ZP-20261217-0003-1", 1, 95f);
        print("K-0003", "ZN-20261217-0003", "TRASA", 0, 95f);
        assertEquals(1, count("zmpo", "zmngguid='ZN-20261217-0003' AND statusZam=3"));

        printer.listen();
        // Type 1 with 2 at 260 gives the FAKTURA header and "Propan 33kg 2 x 260.00 = 520.00 A",
        // then "SUMA 520.00" (2 × 260).
        deliver(app, "ZN-20261217-0002", 1, "ZP-20261217-0002-2", 2, 260f);
        print("K-0002", "ZN-20261217-0002", "TRASA", 1, 0f);

        printer.listen();
        // The type 10 run adds no PARAGON, FAKTURA, Propan or SUMA line to the lists asserted
        // below; it shows up only as the two "90/WZ" lines.
        deliver(app, "ZN-20261217-0004", 10, "ZP-20261217-0004-1", 6, 95f, "ZP-20261217-0004-2", 1, 260f);
        print("K-0004", "ZN-20261217-0004", "TRASA", 10, 0f);

        printer.listen(); // reason 17: payment only, for the receivable 1187/PA
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        // Sets the receivable with idnOpNg 5012 to 190, the amount the next run passes as paid and
        // that ends each of the two payment lines asserted below.
        db.updateZaleglosciKwota(Integer.parseInt(query("SELECT _id FROM zaleglosci WHERE idnOpNg='5012'")), 190f);
        db.close();
        print("K-0001", "ZN-20261217-0001", "TYLKO_KP", 20, 190f);

        assertEquals(List.of("PARAGON 415/PA/GD01/2026", "FAKTURA 231/FV/GD01/2026"), starting(printer, "PARAGON", "FAKTURA"));
        assertEquals(List.of("Propan 11kg 1 x 95.00 = 95.00 A", "SUMA 95.00",
                "Propan 33kg 2 x 260.00 = 520.00 A", "SUMA 520.00"), starting(printer, "Propan", "SUMA"));
        // Each run prints its number line twice. The receipt and the invoice each carry their own
        // number with WZ (415, 231), the type 10 run carries 90, and the TYLKO_KP run carries
        // "Brak 20".
        assertEquals(List.of("Nr. dok.: 415/WZ/GD01/2026", "Nr. dok.: 415/WZ/GD01/2026", "Nr. dok.: 231/WZ/GD01/2026",
                "Nr. dok.: 231/WZ/GD01/2026", "Nr. dok.: 90/WZ/GD01/2026", "Nr. dok.: 90/WZ/GD01/2026",
                "Nr. dok.: Brak 20", "Nr. dok.: Brak 20"), starting(printer, "Nr. dok."));
        assertEquals(2, starting(printer, "       D O K U M E N T: WZ").size());
        assertEquals(2, starting(printer, "Zaplata za dok.:1187/PA/GD01/2026 190").size());
        // An empty badFrames means every frame the app wrote had a matching checksum; the message
        // shows the bad ones if not.
        assertTrue(printer.badFrames.toString(), printer.badFrames.isEmpty());
        MySettings counters = new MySettings();
        counters.readData(app);
        // The ZS and FV counters equal the numbers just printed (415, 231); the third value is the
        // WZ counter.
        assertEquals(List.of(415, 231, 91), List.of(counters.getmAutoNrZS(), counters.getmAutoNrFV(), counters.getmAutoNrWZ()));
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnAndAPrinterErrorIsShownAndStopsPrinting() throws Exception {
        openMainScreen();
        FiscalPrinterStub printer = printerOn(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The screen is built without the print extras, since only its start-up with Bluetooth off
        // is checked here.
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class, new Intent(app, PrintActivity.class)
                .putExtra("editMode", "TRASA")).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(5, asked.requestCode);

        // Switching Bluetooth back on leaves the screen above as it is; the print helper builds a
        // new screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer.failOn("0;$h", "23"); // the receipt fails: its WZ copy is not printed
        // Four at 95 makes 380, the amount passed as paid in the next call.
        deliver(app, "ZN-20261217-0001", 0, "ZP-20261217-0001-1", 4, 95f);
        print("K-0001", "ZN-20261217-0001", "TRASA", 0, 380f);
        assertEquals("23 zakończenie transakcji bez sprzedaży", latestDialog());
        // A full receipt run prints two number lines (see the test above); one means the run
        // stopped after the failed receipt.
        assertEquals(1, starting(printer, "Nr. dok.").size());

        printer.listen();
        printer.failOn("Kierowca", "112"); // the first WZ fails: its copy is not printed
        deliver(app, "ZN-20261217-0004", 10, "ZP-20261217-0004-1", 6, 95f);
        print("K-0004", "ZN-20261217-0004", "TRASA", 10, 0f);
        assertEquals("112 Drukarka nie jest gotowa, spróbuj ponownie", latestDialog());
        // printed is kept across listen, so the 2 is the line left from the failed receipt run
        // plus one from this run.
        assertEquals(2, starting(printer, "Nr. dok.").size());
    }

    /**
     * Like Runnable but may throw, so a step can await a latch or call failOn.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the printing thread when the app writes a frame holding the text, before the
     * printer gets it. As a real link, the socket takes nothing once the app has closed it.
     */
    private static void beforeFrameWith(String text, Step step) throws IOException {
        // Same device and serial-port UUID as the app and the stub's listen, so this is the one
        // socket Robolectric hands out until the next reset.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The stream the FiscalPrinterStub installed is kept before being replaced, so every write
        // still reaches the printer after the step.
        OutputStream printer = socket.getOutputStream();
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the array write so they pass the same checks, though one
                // byte can match only a one-character text.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    // ISO-8859-1 maps each byte to one char. The text is matched only when the app
                    // writes it within a single write call; a frame split across calls is not
                    // seen.
                    if (new String(b, off, len, StandardCharsets.ISO_8859_1).contains(text)) {
                        step.run();
                    }
                } catch (Exception e) {
                    // A failing step reaches the app as an IOException on its own write.
                    throw new IOException(e);
                }
                // Checked after the step, because the step may block long enough for the app to
                // close the socket; writes after that are refused.
                if (!socket.isConnected()) {
                    throw new IOException("socket closed");
                }
                printer.write(b, off, len);
            }
        });
    }

    @Test
    public void aRejectedLineThatIsNotTheLastStopsTheReceiptAndTheInvoiceUnclosed() throws Exception {
        openMainScreen();
        FiscalPrinterStub printer = printerOn(app);
        // failOn clears the status. Code 16 set by the 1$l frame is reported only until the P2$l
        // frame is written, when the target moves to 2$l with code 0.
        beforeFrameWith("P2$l", () -> printer.failOn("2$l", "0")); // line 2 is taken again
        printer.failOn("1$l", "16");
        // Four at 95 plus two at 89 is 380 + 178 = 558, the paid amount.
        deliver(app, "ZN-20261217-0001", 0, "ZP-20261217-0001-1", 4, 95f, "ZP-20261217-0001-2", 2, 89f);
        print("K-0001", "ZN-20261217-0001", "DETALICZNA", 0, 558f);
        assertEquals("16 Błędna nazwa (pusta lub za długa)", latestDialog());

        printer.listen();
        beforeFrameWith("P2$l", () -> printer.failOn("2$l", "0"));
        printer.failOn("1$l", "16");
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        // Clearing both address columns makes the invoice below go to a buyer with no address.
        db.db.execSQL("UPDATE zmng SET adres = NULL, adresFV = NULL WHERE zmngguid = 'ZN-20261217-0002'");
        db.close();
        deliver(app, "ZN-20261217-0002", 1, "ZP-20261217-0002-1", 10, 90f, "ZP-20261217-0002-2", 2, 260f);
        print("K-0002", "ZN-20261217-0002", "TRASA", 1, 0f);
        assertEquals(List.of("FAKTURA 231/FV/GD01/2026"), starting(printer, "FAKTURA")); // a buyer with no address
        // An empty SUMA list covers both runs of this test, since printed accumulates: neither the
        // receipt nor the invoice reached its closing total.
        assertEquals(List.of(), starting(printer, "SUMA"));
    }

    @Test
    public void turningTheScreenWhilePrintingKeepsPrintingAndShowsItOnTheNewScreen() throws Exception {
        openMainScreen();
        FiscalPrinterStub printer = printerOn(app);
        CountDownLatch opened = new CountDownLatch(1);
        CountDownLatch turned = new CountDownLatch(1);
        // opened falls when the app writes its first $h frame, and the printing thread then blocks
        // on turned. That holds the receipt open while the screen is recreated.
        beforeFrameWith("$h", () -> {
            opened.countDown();
            turned.await();
        });
        deliver(app, "ZN-20261217-0003", 0, "ZP-20261217-0003-1", 1, 95f);
        ActivityController<PrintActivity> screen = Robolectric.buildActivity(PrintActivity.class,
                printIntent(app, "K-0003", "ZN-20261217-0003", "DETALICZNA", 0, 95f)).setup();
        PrintActivity first = screen.get();
        first.findViewById(R.id.printDrukujBtn).performClick();
        waitUntil("receipt opening", () -> opened.getCount() == 0);
        // The progress dialog of the first screen instance, taken before recreate so the next
        // check can tell the two apart.
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.recreate();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The recreated screen shows its own dialog while printing still goes on.
        assertTrue(shown != progress && shown.isShowing());
        screen.get().onBackPressed(); // printing: Back leaves and does not offer to cancel the sale
        assertTrue(screen.get().isFinishing());
        // Releases the printing thread; the frame it was holding then goes on to the printer.
        turned.countDown();
        // The new screen's dialog closing is the sign that printing has ended.
        waitUntil("printing", () -> !shown.isShowing());
        assertEquals(List.of("SUMA 95.00"), starting(printer, "SUMA"));
        assertEquals(1, count("zmpo", "zmngguid='ZN-20261217-0003' AND statusZam=3"));
    }

    @Test
    public void aWzOnlyDocumentTotalsTheValuesOfItsLines() {
        openMainScreen();
        deliver(app, "ZN-20261217-0004", 10, "ZP-20261217-0004-1", 6, 95f, "ZP-20261217-0004-2", 1, 260f);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Paragon wz = new Paragon(app, screen, null, "ZN-20261217-0004", -1, "%d/WZ", "Jan", TRIP);
        // 6 × 95 + 1 × 260 = 570 + 260 = 830.
        assertEquals(830.0, wz.Total, 0.001);
        wz.ClearAfterPrint();
    }

    private static String latestDialog() {
        // Messages in these tests start with the printer's code, as in "23 …", followed by its
        // text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
