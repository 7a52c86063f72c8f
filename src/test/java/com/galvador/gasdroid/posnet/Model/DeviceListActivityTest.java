/*
 * Picks the printer through DeviceListActivity, first from the print screen's menu and then from
 * the settings screen, and checks what MySettings stores. The list shows two paired devices
 * (asserted in pick): the named FiscalPrinterStub at PrintActivityTest.MAC, and UNNAMED. Chosen
 * from the print screen, the device is stored as printer name and address at once, and printing
 * runs on it. Chosen from settings, it only fills the field until Save is pressed. pick replays
 * the start-for-result round trip by hand, because Robolectric does not run it.
 */
package com.galvador.gasdroid.posnet.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.MySettings.MySettingsActivity;
import com.galvador.gasdroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Set;

import stubs.FiscalPrinterStub;

/** Choose the printer from the print screen's menu and from the settings screen. */
public class DeviceListActivityTest extends AppTestBase {
    /**
     * A paired device address with no device name behind it.
     */
    private static final String UNNAMED = "00:11:22:DD:EE:FF";

    /** Opens the device list the screen started, picks the paired device with this address and returns. */
    private static void pick(Activity from, String address) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Both callers start the device list with request code 1234567.
        assertEquals(1234567, started.requestCode);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        // The list view is the first child of the content view.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, rows.getCount());
        // A row's text ends with the device address, so the row with the wanted address is chosen.
        // Otherwise row 1 is taken.
        int row = rows.getItemAtPosition(0).toString().endsWith(address) ? 0 : 1;
        rows.performItemClick(null, row, row);
        assertTrue(list.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * Reads settings from storage on each call, so the asserts see stored values and not what the
     * screen shows.
     */
    private MySettings saved() {
        MySettings settings = new MySettings();
        settings.readData(app);
        return settings;
    }

    @Test
    public void choosesThePrinterFromThePrintScreenAndFromSettings() throws Exception {
        openMainScreen();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice(UNNAMED)));
        FiscalPrinterStub printer = new FiscalPrinterStub(PrintActivityTest.MAC, "POSNET");

        // A delivered line of order 0003, worth 95, gives the print screen a document to print.
        PrintActivityTest.deliver(app, "ZN-20261217-0003", 0, "ZP-20261217-0003-1", 1, 95f);
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class,
                PrintActivityTest.printIntent(app, "K-0003", "ZN-20261217-0003", "TRASA", 0, 95f)).setup().get();
        shadowOf(print).clickMenuItem(R.id.SetPrinter);
        pick(print, PrintActivityTest.MAC);
        assertEquals("POSNET", saved().getPrinterName());
        assertEquals(PrintActivityTest.MAC, saved().getScaleIp()); // saved at once
        print.findViewById(R.id.printDrukujBtn).performClick(); // and printed on at once
        waitUntil("printing", print::isFinishing);
        // Exactly one PARAGON document is started on the printer.
        assertEquals(List.of("PARAGON 415/PA/GD01/2026"), PrintActivityTest.starting(printer, "PARAGON"));

        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        EditText field = settings.findViewById(R.id.SettingsActivityScaleEdit);
        assertEquals("POSNET", field.getText().toString());
        // A long press on the printer field opens the device list.
        field.performLongClick();
        pick(settings, UNNAMED); // a device without a name goes by its address
        assertEquals(UNNAMED, field.getText().toString());
        assertEquals(PrintActivityTest.MAC, saved().getScaleIp()); // shown, saved only with Save
        settings.findViewById(R.id.SettingsActivitySaveButton).performClick();
        assertEquals(UNNAMED, saved().getPrinterName());
        assertEquals(UNNAMED, saved().getScaleIp());
    }
}
