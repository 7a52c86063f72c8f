/*
 * Tests the settings screen opened from the login screen. It shows the stored values, and refresh
 * restores the default server addresses without saving them. The server fields can be edited only
 * when the device id is ip, in lower or upper case. Saving writes values that the login screen
 * then uses to log in. A long press on refresh writes a log file and opens a mail chooser for
 * sending it.
 */
package com.galvador.gasdroid.MySettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.Login.LogonScreenActivity;
import com.galvador.gasdroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings; send logs. */
public class MySettingsActivityTest extends AppTestBase {

    private MySettingsActivity openFromLogin() {
        // The settings screen is reached from the login screen's button, as a user reaches it.
        LogonScreenActivity logon = Robolectric.buildActivity(LogonScreenActivity.class).setup().get();
        logon.findViewById(R.id.btnUstawienia).performClick();
        return openStarted(logon, MySettingsActivity.class);
    }

    private static EditText field(MySettingsActivity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    @Test
    public void savedValuesComeBackAndTheLoginScreenUsesThem() {
        MySettings stored = new MySettings();
        // Reads the stored settings first, so that values not set below are saved back unchanged.
        stored.readData(app);
        stored.setPrinterName("PRINTER-1");
        stored.setScaleIp("00:11:22:33:44:55");
        stored.setDeviceId("ip");
        stored.setPswdLogin("tajne");
        stored.saveData(app);
        stored.saveOnlyLog(app);
        // The stored server address is the stub's, as the first check on the screen confirms.
        String stub = "127.0.0.1:" + server.port();

        MySettingsActivity screen = openFromLogin();
        EditText serverEdit = field(screen, R.id.SettingsActivityServerEdit);
        assertEquals(stub, serverEdit.getText().toString());
        // The field with id SettingsActivityScaleEdit shows the printer name.
        assertEquals("PRINTER-1", field(screen, R.id.SettingsActivityScaleEdit).getText().toString());
        assertEquals("ip", field(screen, R.id.SettingsActivityDeviceIdEdit).getText().toString());
        // Editable because the stored device id is ip.
        assertTrue(serverEdit.isEnabled());

        // refresh puts back the default addresses, without saving them
        screen.findViewById(R.id.refreshsetingbtn).performClick();
        assertEquals("server1.example:56080", serverEdit.getText().toString());
        assertEquals("server2.example:56080",
                field(screen, R.id.SettingsActivitySecondaryServerEdit).getText().toString());
        // Re-reading shows that refresh changed only the screen, not the storage.
        stored.readData(app);
        assertEquals(stub, stored.getServerIp());

        // The stub address is typed back so the login at the end reaches the stub and not a
        // default address.
        serverEdit.setText(stub);
        field(screen, R.id.SettingsActivityAutoLoginEdit).setText(LOGIN);
        field(screen, R.id.AutoNrDokFormatFVTe).setText("%d/FV/X");
        // Clearing this field leaves both the printer name and the scale address empty after
        // saving, as checked below.
        field(screen, R.id.SettingsActivityScaleEdit).setText("");
        screen.findViewById(R.id.SettingsActivitySaveButton).performClick();
        assertTrue(screen.isFinishing());

        MySettings saved = new MySettings();
        saved.readData(app);
        assertEquals(stub, saved.getServerIp());
        assertEquals("server2.example:56080", saved.getSecondaryServerIp());
        assertEquals(LOGIN, saved.getAutoLogin());
        assertEquals("%d/FV/X", saved.getmAutoNrDokFormatFV());
        assertEquals("", saved.getPrinterName());
        assertEquals("", saved.getScaleIp());
        // The login password, which has no field here, survives the save.
        assertEquals("tajne", saved.getPswdLogin());

        // the login screen offers the saved login and logs in on the saved server
        LogonScreenActivity logon = Robolectric.buildActivity(LogonScreenActivity.class).setup().get();
        assertEquals(LOGIN, ((EditText) logon.findViewById(R.id.etLogin)).getText().toString());
        LogonScreenActivity loggingIn = logIn(PASSWORD).get();
        waitUntil("login", loggingIn::isFinishing);
    }

    @Test
    public void serverFieldsAreEditableOnlyForDeviceIdIp() {
        MySettingsActivity screen = openFromLogin();
        // With the settings the test starts with, both server fields are locked.
        assertFalse(field(screen, R.id.SettingsActivityServerEdit).isEnabled());
        assertFalse(field(screen, R.id.SettingsActivitySecondaryServerEdit).isEnabled());
        // the rule is checked again on refresh, against the id as typed
        field(screen, R.id.SettingsActivityDeviceIdEdit).setText("IP");
        screen.findViewById(R.id.refreshsetingbtn).performClick();
        assertTrue(field(screen, R.id.SettingsActivityServerEdit).isEnabled());
        assertTrue(field(screen, R.id.SettingsActivitySecondaryServerEdit).isEnabled());
    }

    @Test
    public void longPressOnRefreshWritesTheLogAndOpensAMailChooser() throws Exception {
        MySettingsActivity screen = openFromLogin();
        // The long press ends with the finger's release, which would count as a click if it were
        // handled as one.
        longPress(screen.findViewById(R.id.refreshsetingbtn));
        // the finger's release is no click: the server fields keep what was stored
        assertEquals("127.0.0.1:" + server.port(),
                ((EditText) screen.findViewById(R.id.SettingsActivityServerEdit)).getText().toString());

        // The log goes to log.txt in the app's files directory, with a header line followed by the
        // logcat output.
        String log = new String(Files.readAllBytes(new File(screen.getFilesDir(), "log.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.startsWith("Logi użytkownika\n") && log.contains("beginning of main"));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which is read back with the typed
        // getParcelableExtra form.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Logi użytkownika", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The log text also travels as the mail's body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("I/logcat: log read"));
    }
}
