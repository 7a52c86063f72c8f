// Stand-in for the Bluetooth fiscal printer (a Posnet-protocol printer on an RFCOMM serial link),
// which can't be had. It sits behind Robolectric's Bluetooth shadows: it switches the adapter on,
// pairs a named device and takes the socket the app will get from createRfcommSocketToServiceRecord.
// It splits what the app writes into frames (ESC P body checksum ESC \), checks each checksum,
// answers status requests (ESC P #s.. and ENQ) with ESC P1#X<code>; ESC \, and keeps the frames
// and the text printed.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FiscalPrinterStub {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int ESC = 27, ENQ = 5;

    /** Frame bodies (between ESC P and the checksum) in the order they came. */
    public final List<String> frames = Collections.synchronizedList(new ArrayList<>());
    /** What the printer printed, one line each. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    /** Frames whose checksum was wrong. */
    public final List<String> badFrames = Collections.synchronizedList(new ArrayList<>());

    private final BluetoothDevice device;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private volatile String error = "0";
    private volatile String failOn;
    private volatile String failCode;

    /** Switches Bluetooth on, pairs a device with this name and address and waits for the app. */
    public FiscalPrinterStub(String address, String name) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        listen();
    }

    /**
     * Gets ready for the app's next connection. Robolectric hands out one socket until it is reset,
     * and the app closes it after each print run.
     */
    public void listen() throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        PipedOutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                receive(b & 0xFF, toApp);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                for (int i = 0; i < len; i++) {
                    receive(b[off + i] & 0xFF, toApp);
                }
            }
        });
    }

    /** Clears the status; from the next frame whose body contains the command on, it carries this code. */
    public void failOn(String command, String code) {
        error = "0";
        failOn = command;
        failCode = code;
    }

    private synchronized void receive(int b, PipedOutputStream toApp) throws IOException {
        if (frame.size() == 0 && b != ESC) { // a single byte outside a frame: ENQ asks for the status
            if (b == ENQ) {
                reply(toApp);
            }
            return;
        }
        frame.write(b);
        byte[] f = frame.toByteArray();
        if (f.length < 6 || f[f.length - 2] != ESC || f[f.length - 1] != '\\') {
            return;
        }
        frame.reset();
        String body = new String(f, 2, f.length - 6, StandardCharsets.ISO_8859_1);
        frames.add(body);
        int sum = 255;
        for (int i = 2; i < f.length - 4; i++) {
            sum ^= f[i] & 0xFF;
        }
        if (f[1] != 'P' || !String.format("%02X", sum).equals(new String(f, f.length - 4, 2, StandardCharsets.ISO_8859_1))) {
            badFrames.add(body);
            error = "2";
            return;
        }
        if (failOn != null && body.contains(failOn)) {
            error = failCode;
        }
        if (body.startsWith("#s")) {
            reply(toApp);
        } else {
            print(body);
        }
    }

    private void reply(PipedOutputStream toApp) throws IOException {
        toApp.write(("\u001bP1#X" + error + ";\u001b\\").getBytes(StandardCharsets.ISO_8859_1));
        toApp.flush();
    }

    /** Puts the printable part of a command on paper. */
    private void print(String body) {
        String[] f = body.substring(body.indexOf('$') + 2).split("\r", -1);
        if (body.contains("$h")) { // receipt (0;$h#nr) or invoice (1;0;...$h nr, buyer, address, NIP...)
            printed.add((body.startsWith("0;") ? "PARAGON " : "FAKTURA ") + f[0].replace("#", ""));
            for (int i = 1; i < f.length; i++) {
                if (!f[i].isEmpty()) {
                    printed.add(f[i]);
                }
            }
        } else if (body.contains("$l")) { // line: name CR quantity CR vat/price/gross/
            String[] v = f[2].split("/");
            printed.add(f[0] + " " + f[1] + " x " + v[1] + " = " + v[2] + " " + (char) ('A' + Integer.parseInt(v[0])));
        } else if (body.startsWith("1;") && body.contains("$e")) { // close: ...#nr CR [remarks] total/paid/
            printed.add("SUMA " + f[f.length - 1].split("/")[0]);
        } else if (body.contains("$w") && !body.contains(";0$w")) { // info document line
            printed.add(f[0]);
        } else if (body.contains("$w")) { // info document open / close
            printed.add("--------");
        }
    }
}
