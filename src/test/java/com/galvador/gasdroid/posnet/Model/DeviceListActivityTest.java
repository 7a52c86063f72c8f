package com.galvador.gasdroid.posnet.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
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

import java.util.Set;

import stubs.FiscalPrinterStub;

/** J17: choose the printer from the print screen's menu and from the settings screen. */
public class DeviceListActivityTest extends AppTestBase {
    private static final String UNNAMED = "00:11:22:DD:EE:FF";

    /** Opens the device list the screen started, picks the paired device with this address and returns. */
    private static void pick(Activity from, String address) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(1234567, started.requestCode);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, rows.getCount());
        int row = rows.getItemAtPosition(0).toString().endsWith(address) ? 0 : 1;
        rows.performItemClick(null, row, row);
        assertTrue(list.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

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
        new FiscalPrinterStub(PrintActivityTest.MAC, "POSNET");

        PrintActivity print = Robolectric.buildActivity(PrintActivity.class,
                new Intent(app, PrintActivity.class).putExtra("editMode", "TRASA")).setup().get();
        shadowOf(print).clickMenuItem(R.id.SetPrinter);
        pick(print, UNNAMED); // a device without a name goes by its address, saved at once
        assertEquals(UNNAMED, saved().getPrinterName());
        assertEquals(UNNAMED, saved().getScaleIp());
        assertTrue(print.getDEF_PRINTER_ACTIVE()); // and the screen prints on it from now on

        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        EditText printer = settings.findViewById(R.id.SettingsActivityScaleEdit);
        assertEquals(UNNAMED, printer.getText().toString());
        printer.performLongClick();
        pick(settings, PrintActivityTest.MAC);
        assertEquals("POSNET", printer.getText().toString());
        assertEquals(UNNAMED, saved().getScaleIp()); // shown, saved only with Save
        settings.findViewById(R.id.SettingsActivitySaveButton).performClick();
        assertEquals("POSNET", saved().getPrinterName());
        assertEquals(PrintActivityTest.MAC, saved().getScaleIp());
    }
}
