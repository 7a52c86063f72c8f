/*
 * Lets the user pick a paired Bluetooth device. onCreate lists the adapter's bonded devices, each
 * row showing the name and address. mDevices is filled in the same order as the rows, so a tapped
 * position leads back to its device. Without an adapter or bonded devices, a plain text message is
 * shown instead.
 */
package com.galvador.gasdroid.posnet.Model;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the bonded Bluetooth devices. A tap returns RESULT_OK with the extras device_name
 * (the address when the device has no name) and device_address (upper-case MAC).
 */
public class DeviceListActivity extends Activity {

    private static final String EXTRA_DEVICE_NAME = "device_name";
    private static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving by Back, or from the message screen, returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded == null || bonded.isEmpty()) {
            TextView info = new TextView(this);
            info.setText(adapter == null ? "Brak Bluetooth" : "Brak sparowanych urządzeń");
            setContentView(info);
            return;
        }

        // rows and mDevices are filled in one loop, so index i in both refers to the same device.
        List<String> rows = new ArrayList<String>();
        for (BluetoothDevice device : bonded) {
            mDevices.add(device);
            rows.add(deviceName(device) + "\n" + device.getAddress());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mDevices.get(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_NAME, deviceName(device));
                // Locale.US keeps the upper-casing independent of the device's language settings.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress().toUpperCase(Locale.US));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        setContentView(list);
    }

    /**
     * A null or blank name falls back to the address; for example, a name of "  " shows the MAC
     * address instead.
     */
    private static String deviceName(BluetoothDevice device) {
        String name = device.getName();
        return name == null || name.trim().length() == 0 ? device.getAddress() : name;
    }
}
