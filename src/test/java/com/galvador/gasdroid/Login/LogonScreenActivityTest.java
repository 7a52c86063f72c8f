/*
 * Drives the login screen with real clicks against the web service that the base class starts for
 * each test. A correct password should store a session and a device name, open the main screen and
 * remember the login for the next start. A wrong password or an unreachable server should leave
 * the user on the login screen with an error dialog. The settings screen should open without a
 * session, while a screen that needs one sends the user back to login. The login result arrives
 * off the main thread, so the tests poll with waitUntil instead of asserting right after the
 * click.
 */
package com.galvador.gasdroid.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.MySettings.MySettingsActivity;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zmng.ZmNgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Log in. */
public class LogonScreenActivityTest extends AppTestBase {

    @Test
    public void goodLoginSetsSessionAndOpensMainScreen() {
        MainActivity main = openMainScreen();
        assertNotNull(app.getSessionId());
        assertEquals("GD01-JKOWALSKI", app.getmDeviceName());
        assertFalse(main.isFinishing());
        MySettings settings = new MySettings();
        settings.readData(app);
        // The login is saved as the auto-login setting, and the fresh login screen built next must
        // prefill its login field from it.
        assertEquals(LOGIN, settings.getAutoLogin());
        // the next start offers the saved login
        LogonScreenActivity again = Robolectric.buildActivity(LogonScreenActivity.class).setup().get();
        assertEquals(LOGIN, ((android.widget.EditText) again.findViewById(R.id.etLogin)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        LogonScreenActivity logon = logIn("zle").get();
        // The dialog only appears once the background request has answered, so an immediate check
        // could see no dialog at all.
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Błędny login lub hasło!", shadowOf(dialog).getMessage().toString());
        assertFalse(logon.isFinishing());
        // A rejected login must store no session and start no next screen.
        assertNull(app.getSessionId());
        assertNull(shadowOf(logon).getNextStartedActivity());
    }

    @Test
    public void noServerShowsConnectionError() {
        // Stopping the server before the click makes the request fail to connect, and the test
        // expects a message different from the one for a rejected password.
        server.stop();
        LogonScreenActivity logon = logIn(PASSWORD).get();
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Brak połączenia z serwerem!",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(logon.isFinishing());
    }

    @Test
    public void settingsOpenWithoutLoginAndGatedScreensSendToLogin() {
        LogonScreenActivity logon = Robolectric.buildActivity(LogonScreenActivity.class).setup().get();
        logon.findViewById(R.id.btnUstawienia).performClick();
        Intent settings = shadowOf(logon).getNextStartedActivity();
        assertEquals(MySettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MySettingsActivity.class, settings).setup().get().isFinishing());

        // Running only create() is enough for this screen to finish itself and queue the login
        // screen when no session is stored.
        ZmNgActivity gated = Robolectric.buildActivity(ZmNgActivity.class).create().get();
        assertTrue(gated.isFinishing());
        assertEquals(LogonScreenActivity.class.getName(),
                shadowOf(gated).getNextStartedActivity().getComponent().getClassName());
    }
}
