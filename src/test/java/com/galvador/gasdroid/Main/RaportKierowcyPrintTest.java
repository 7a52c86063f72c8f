/*
 * Tests printing the driver report to a Bluetooth fiscal printer stub from the report screen's
 * menu. They check the printed driver, trip, car and date lines, the goods lines and the money
 * lines. They also check the connection-error toast when the stub no longer accepts a link, that
 * nothing is sent with no printer switched on, and that a request to enable Bluetooth is made when
 * it is off. Printer setup, order delivery and frame filtering come from PrintActivityTest's
 * static helpers.
 */
package com.galvador.gasdroid.Main;

import static com.galvador.gasdroid.posnet.Model.PrintActivityTest.deliver;
import static com.galvador.gasdroid.posnet.Model.PrintActivityTest.printerOn;
import static com.galvador.gasdroid.posnet.Model.PrintActivityTest.starting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.FiscalPrinterStub;

/** Print the driver report from the report screen's menu. */
public class RaportKierowcyPrintTest extends AppTestBase {

    /** Opens the report screen from the main screen's button, as the driver does. */
    private RaportKierowcyActivity openReport(MainActivity main) {
        main.findViewById(R.id.btnRaport).performClick();
        Intent intent;
        // The click can start more than one intent, so intents without a component are skipped
        // until the explicit one for the report. If none was started, the loop reaches a null
        // intent and fails.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent.getComponent() == null);
        // Each call builds a new report activity from that intent, so a test can open the screen
        // several times.
        return Robolectric.buildActivity(RaportKierowcyActivity.class, intent).setup().get();
    }

    @Test
    public void printsDriverTripCarDateGoodsAndMoney() throws Exception {
        MainActivity main = openMainScreen();
        FiscalPrinterStub printer = printerOn(app);
        deliver(app, "ZN-20261217-0001", 0, "ZP-20261217-0001-1", 4, 95f, "ZP-20261217-0001-2", 2, 89f);
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        db.updateZmPoStatus("ZN-20261217-0001", 3);
        // Finds the receivable with idnOpNg 5012, links it to the order and sets its paid amount
        // to 190. The report's ZS and collected amounts then read 190.0, not the lines' own value.
        int receivable = Integer.parseInt(query("SELECT _id FROM zaleglosci WHERE idnOpNg='5012'"));
        db.setGUIDZmNgZaleglosciChecked(receivable, "ZN-20261217-0001");
        db.updateZaleglosciKwota(receivable, 190f);
        db.close();

        shadowOf(openReport(main)).clickMenuItem(R.id.menuRaportDrukujRaport);

        assertEquals(List.of("Kierowca: Jan Kowalski", "Wyjazd: Gdansk Poludnie - Straszyn - ", "Samochod: GD 4521K",
                "Data wyjazdu: 2026-12-17"), starting(printer, "Kierowca", "Wyjazd", "Samochod", "Data"));
        // Goods lines have the name left-aligned in 22 characters, then the delivered count and
        // the foreign-cylinder count, each right-aligned in 7. The foreign count is 0 for this
        // delivery.
        assertEquals(List.of(String.format("%-22s%7d%7d", "Propan 11kg", 4, 0),
                String.format("%-22s%7d%7d", "Propan-butan 11kg", 2, 0)),
                starting(printer, "Propan"));
        assertEquals(List.of("Kwota ZS: 190.0", "Kwota FV: 0.0", "Kwota WZ: 0.0", "Kwota pobrana: 190.0"),
                starting(printer, "Kwota"));
        // Every frame the stub received was well formed.
        assertTrue(printer.badFrames.isEmpty());
    }

    @Test
    public void aPrinterThatDoesNotAnswerIsReported() throws Exception {
        MainActivity main = openMainScreen();
        printerOn(app);
        // The first print uses up the stub's readiness to accept a link.
        shadowOf(openReport(main)).clickMenuItem(R.id.menuRaportDrukujRaport);

        // the printer was not made ready again (printer.listen()): its link cannot be opened
        shadowOf(openReport(main)).clickMenuItem(R.id.menuRaportDrukujRaport);
        String toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
        // The full toast is the assertion's message, so a failure shows what was actually
        // displayed.
        assertTrue(toast, toast.startsWith("UWAGA błąd połączenia z drukarką"));
    }

    @Test
    public void withoutAPrinterNothingIsSentAndWithBluetoothOffItAsksToSwitchItOn() throws Exception {
        MainActivity main = openMainScreen();
        // The stub is made but not switched on with printerOn, so the print has no printer to
        // reach and the stub receives no frame.
        FiscalPrinterStub printer = new FiscalPrinterStub("00:11:22:AA:BB:CC", "POSNET");
        shadowOf(openReport(main)).clickMenuItem(R.id.menuRaportDrukujRaport);
        assertTrue(printer.frames.isEmpty());

        printerOn(app);
        // Bluetooth is switched off after the printer is set up, so the print must first ask for
        // it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RaportKierowcyActivity report = openReport(main);
        shadowOf(report).clickMenuItem(R.id.menuRaportDrukujRaport);
        ShadowActivity.IntentForResult asked = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        // The report asks for Bluetooth with request code 5.
        assertEquals(5, asked.requestCode);
    }
}
