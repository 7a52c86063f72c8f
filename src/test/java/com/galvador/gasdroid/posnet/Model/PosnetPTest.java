/*
 * Tests PosnetP, the fiscal printer client, over Robolectric's shadow Bluetooth sockets. Some
 * cases read PosnetP's written bytes straight from the socket, or feed reply bytes into it. Others
 * put FiscalPrinterStub behind MAC; the stub records the frames it parses and can be told to fail
 * a command. Results come back as strings: "" on success, a printer error code, "255" when no
 * usable reply arrived or the write failed, or a message.
 */
package com.galvador.gasdroid.posnet.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.FiscalPrinterStub;

/** The printer protocol: frames and checksum, the status reply, and calls with no printer. */
@RunWith(RobolectricTestRunner.class)
public class PosnetPTest {
    static final String MAC = "00:11:22:AA:BB:CC";

    /**
     * Both calls must return "" before any printer command is sent.
     */
    private static PosnetP connect() {
        PosnetP posnet = new PosnetP(MAC);
        assertEquals("", posnet.BluetoothAdapterActivate());
        assertEquals("", posnet.BluetoothConnect());
        return posnet;
    }

    /** The serial-port socket to the printer that PosnetP's connect is handed. */
    private static BluetoothSocket printerSocket(BluetoothAdapter adapter) throws IOException {
        // The UUID is the standard Serial Port Profile UUID. Asking for the same device and UUID
        // gives back the shadow socket PosnetP uses.
        return adapter.getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void framesEndWithTheXorChecksumOfTheirBody() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled directly, because no printer stub is used here to read the raw
        // bytes.
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = printerSocket(adapter);
        connect().CleanPrinter();
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sent.available()];
        sent.read(bytes);
        // Each frame is ESC P, then the body, then two uppercase hex digits of the checksum, then
        // ESC \. The checksum starts from 0xFF and is XORed with each body byte: 0xFF^'0'^'$'^'e'
        // is 0x8E, and 0xFF^'1'^'#'^'e' is 0x88.
        assertEquals("\u0018\u001bP0$e8E\u001b\\\u001bP1#e88\u001b\\", new String(bytes, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void statusReplyGivesTheErrorCodeOrNothing() throws Exception {
        FiscalPrinterStub printer = new FiscalPrinterStub(MAC, "POSNET");
        PosnetP posnet = connect();
        // The readiness check sends "#s" (frame 0) and returns "" when the printer reports no
        // error.
        assertEquals("", posnet.checkPrinterReady());
        assertEquals("", posnet.PrintInfoDocLineP(42, 19, "Ala"));
        // From now on the stub answers every $w command with error 112.
        printer.failOn("$w", "112");
        assertEquals("112", posnet.PrintInfoDocLineP(42, 19, "."));
        // checkPrinterReady adds a message after the code.
        assertEquals("112 Drukarka nie jest gotowa, spróbuj ponownie", posnet.checkPrinterReady());
        assertEquals("", posnet.showError(""));
        // showError returns a code as it was given, so calling it twice still gives "112".
        assertEquals("112", posnet.showError(posnet.showError("112")));
        assertEquals("#s", printer.frames.get(0));
        // The arguments 42 and 19 are joined by ';' before the command, and the text ends with CR.
        assertEquals("42;19$wAla\r", printer.frames.get(1));
        assertTrue(printer.badFrames.isEmpty());

        ShadowBluetoothDevice.reset(); // a new socket with no printer behind it: no status comes back
        assertEquals("Drukarka nie odpowiada.", connect().checkPrinterReady());
    }

    @Test
    public void aReplyInChunksIsReadWholeAndNoReplyOrAFailedWriteIsAnError() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = printerSocket(adapter);
        PosnetP posnet = connect();
        // Bytes written here reach PosnetP as the printer's reply.
        PipedOutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        Thread printer = new Thread(() -> {
            try {
                // The status reply is split in two chunks 300 ms apart. The read must wait for the
                // closing ESC \ to get code 23 from "1#X23;".
                toApp.write("\u001bP1#X2".getBytes(StandardCharsets.ISO_8859_1));
                Thread.sleep(300);
                toApp.write("3;\u001b\\".getBytes(StandardCharsets.ISO_8859_1));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        printer.start();
        assertEquals("23", posnet.PrintInfoDocLineP(42, 19, "."));
        printer.join();
        assertEquals("255", posnet.PrintInfoDocLineP(42, 19, ".")); // the printer says nothing

        ShadowBluetoothDevice.reset(); // the link breaks: writing fails
        // Every write to this socket throws.
        shadowOf(printerSocket(adapter)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                throw new IOException("Broken pipe");
            }
        });
        assertEquals("255", connect().PrintInfoDocLineP(42, 19, "."));
    }

    @Test
    public void withoutAPrinterNothingThrows() throws Exception {
        // An empty address means no printer can be reached, and each call must still return
        // instead of throwing.
        PosnetP posnet = new PosnetP("");
        assertEquals("", posnet.BluetoothDisconnect());
        // With no connection, commands return "255".
        assertEquals("255", posnet.PrintInfoDocOpenP(-1));
        posnet.CleanPrinter();
        assertEquals("255", posnet.wysunPapier());
        assertFalse(posnet.checkPrinterReady().isEmpty());
        assertFalse(posnet.BluetoothConnect().isEmpty());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // When Bluetooth is unsupported, activating the adapter returns "255".
        assertEquals("255", posnet.BluetoothAdapterActivate());
        assertFalse(posnet.BluetoothConnect().isEmpty());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // The stub is created only so that MAC is known as a device.
        new FiscalPrinterStub(MAC, "POSNET");
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.close(); // the printer refuses the connection
        PosnetP refused = new PosnetP(MAC);
        refused.BluetoothAdapterActivate();
        assertEquals("Unable to close socket during connection failure.", refused.BluetoothConnect());
        // After the refused connection, ErrCode holds "16".
        assertEquals("16", refused.ErrCode);
    }
}
