package com.galvador.gasdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;


import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.Login.LogonScreenActivity;
import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.MySettings.MySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.WebServiceStub;

/** Starts the stand-in web service for each test and drives the app's own screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String LOGIN = "jkowalski";
    public static final String PASSWORD = "haslo";
    public static final String TRIP = "WYJ-20261217-GD01";

    protected WebServiceStub server;
    protected LoginApplication app;

    @Before
    public void startServer() throws Exception {
        server = new WebServiceStub();
        server.start();
        app = (LoginApplication) RuntimeEnvironment.getApplication();
        MySettings settings = new MySettings();
        settings.readData(app);
        settings.setServerIp("127.0.0.1:" + server.port());
        settings.setSecondaryServerIp("127.0.0.1:" + server.port());
        settings.saveData(app);
    }

    /** Lets the tasks that the test queued end while its settings still hold, then stops the server. */
    @After
    public void stopServer() {
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        waitUntil("queued background tasks", () -> queued.getCount() == 0);
        server.stop();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A long press as a finger makes it: down, held past the long-press timeout, then up. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the login and password on the login screen and presses "Zaloguj". */
    protected ActivityController<LogonScreenActivity> logIn(String password) {
        ActivityController<LogonScreenActivity> logon = Robolectric.buildActivity(LogonScreenActivity.class).setup();
        LogonScreenActivity activity = logon.get();
        ((EditText) activity.findViewById(R.id.etLogin)).setText(LOGIN);
        ((EditText) activity.findViewById(R.id.etHaslo)).setText(password);
        activity.findViewById(R.id.btnZaloguj).performClick();
        return logon;
    }

    /** Logs in as the stand-in's driver and opens the main screen, which loads and imports the trip. */
    protected MainActivity openMainScreen() {
        LogonScreenActivity logon = logIn(PASSWORD).get();
        waitUntil("login", logon::isFinishing);
        Intent next = shadowOf(logon).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivity().getAction());
        waitUntil("trip import", () -> count("magazyn") == server.table("towary").size());
        return main;
    }

    /** Builds and shows the screen that the activity started last. */
    protected static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Number of rows of a table of the app's database (with an optional WHERE clause). */
    protected int count(String table, String... where) {
        return Integer.parseInt(query("SELECT COUNT(*) FROM " + table
                + (where.length > 0 ? " WHERE " + where[0] : "")));
    }

    /** First column of the first row of a query on the app's database, or null. */
    protected String query(String sql, String... args) {
        DBGlobalAdapter adapter = new DBGlobalAdapter(app);
        adapter.open();
        try {
            SQLiteDatabase db = adapter.db;
            Cursor cursor = db.rawQuery(sql, args);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        } finally {
            adapter.close();
        }
    }
}
