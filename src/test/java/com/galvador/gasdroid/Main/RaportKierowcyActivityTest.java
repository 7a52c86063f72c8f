/*
 * Robolectric tests of the driver report screen. They check that the screen shows money per
 * document type and grouped goods, and that it counts an order only once. They also check that
 * closing the day from the menu exports to the stub web service, mails a backup to a local
 * GreenMail SMTP server, closes the trip on the server and deletes the trip's local rows. The
 * deliver, execute and row helpers are static so the other test classes can use them. Each test
 * gets a fresh SMTP server, and its port is passed on through system properties.
 */
package com.galvador.gasdroid.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.Auth.LoginApplication;
import com.galvador.gasdroid.DbSqlite.BackUpDBTask;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zaleglosci.Zaleglosci;
import com.galvador.gasdroid.Zmpo.ZmPo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stubs.WebServiceStub;

/** The driver report; closing the day from its menu. */
public class RaportKierowcyActivityTest extends AppTestBase {

    /**
     * An order from the stub's imported data that deliver marks as done. Every test here builds on
     * it.
     */
    static final String ORDER = "ZN-20261217-0001";
    private GreenMail mail;

    @Before
    public void startMail() {
        // Port 0 is passed here. The port that goes into mail.smtp.port is read back from the
        // running server below.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // Creates a mailbox user with this address and password on the test server.
        mail.setUser("sender@mail.example", "YOUR_MAIL_PASSWORD");
        // The closing test expects exactly one message to arrive here, so the host and port set
        // here must match this server.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
    }

    @After
    public void stopMail() {
        // A new server is built before each test, so received-message counts never carry over from
        // one test to the next. Stopping the server releases its socket.
        mail.stop();
    }

    /** Writes an order as delivered the way the item, payment and print screens do: one foreign cylinder a line, paid in full. */
    static void deliver(LoginApplication app, String order) {
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        try {
            // Accumulates getWartosc of each written line. With the stub's order, 4 at 95.0 gives
            // 380 and 2 at 89.0 gives 178, which is the 558 the report tests expect.
            float total = 0;
            Cursor c = db.db.rawQuery("SELECT _id, ilosc, cean FROM zmpo WHERE zmngguid = ?", new String[]{order});
            while (c.moveToNext()) {
                // A fresh ZmPo carries only the fields set below, and updateZmPo writes it to the
                // row with this _id. Each line is marked fully realised (its ordered ilosc), sold
                // on document type 0 and carrying one foreign cylinder.
                ZmPo line = new ZmPo();
                line.set_id(c.getString(0));
                line.setZrealizowano(c.getFloat(1));
                line.setCena(c.getFloat(2));
                line.setRodzajDokSprzed(0);
                line.setObcebutle(1);
                db.updateZmPo(line);
                total += line.getWartosc();
            }
            c.close();
            // The payment record needs the order's customer, so it is read from the header row.
            // The order must exist in zmng, otherwise reading column 0 from an empty cursor fails.
            c = db.db.rawQuery("SELECT kontrguid FROM zmng WHERE zmngguid = ?", new String[]{order});
            c.moveToFirst();
            Zaleglosci pay = new Zaleglosci();
            pay.setZmngguid(order);
            pay.setKontrGUID(c.getString(0));
            c.close();
            // idnOpNg -1 marks this as the current sale's payment. The query below uses that value
            // to find the row again.
            pay.setIdnOpNg("-1");
            pay.setNrdokfin("Aktualna sprzedaż");
            pay.setDozaplaty(total);
            pay.setDatawystaw("2026-12-17");
            pay.setDataplatnosci("2026-12-17");
            pay.setAlocaltime("0");
            // Ties the payment to the logged-in trip, so the day close that deletes the trip's
            // rows removes it too.
            pay.setWyjazd(app.getmWyjazdId());
            db.insertZaleglosci(pay);
            // The insert gives no id back here, so the row is looked up by order and idnOpNg = -1,
            // and its paid amount is set to the same total.
            c = db.db.rawQuery("SELECT _id FROM zaleglosci WHERE zmngguid = ? AND idnOpNg = -1", new String[]{order});
            c.moveToFirst();
            db.updateZaleglosciKwota(c.getInt(0), total);
            c.close();
            // Status 3 on the lines and the header marks the order done. That is the state the
            // export sends and then changes to 30.
            db.updateZmPoStatus(order, 3);
            db.updateZmNgZrealizowane(order, 3);
        } finally {
            // Closed in finally so that a failing query does not leave the database open for the
            // next step.
            db.close();
        }
    }

    private RaportKierowcyActivity openReport(MainActivity main) {
        // The report is reached through the main screen's button, as the driver reaches it, not by
        // building the activity directly.
        main.findViewById(R.id.btnRaport).performClick();
        return openStarted(main, RaportKierowcyActivity.class);
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses TAK on the newest alert. Any alert already answered is no longer the latest, so
        // successive calls walk through a chain of questions.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("dialog", () -> true);
    }

    private static String text(RaportKierowcyActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMoneyPerDocumentTypeAndGoodsOfTheTrip() {
        MainActivity main = openMainScreen();
        RaportKierowcyActivity report = openReport(main);
        // Before any delivery the trip has nothing to report, so the screen opens with the
        // empty-list alert.
        assertEquals(app.getString(R.string.emptyListError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Gives the PB11 lines a name longer than 22 characters. The text rows cut it to
        // "Propan-butan 11kg butl", the first 22 characters.
        execute(app, "UPDATE zmpo SET towar = ? WHERE towrguid = ?", "Propan-butan 11kg butla stalowa", "PB11");
        deliver(app, ORDER);
        report = openReport(main);
        // All 558.0 lands under ZS because deliver sells every line on document type 0, so FV and
        // WZ stay 0.0.
        assertEquals("558.0", text(report, R.id.raportKwota));
        assertEquals("558.0", text(report, R.id.kwotaZS));
        assertEquals("0.0", text(report, R.id.kwotaFV));
        assertEquals("0.0", text(report, R.id.kwotaWZ));
        ListView list = report.findViewById(R.id.lVRaport);
        // One row per product. The first has 4 delivered and 1 foreign cylinder, the second 2 and
        // 1.
        assertEquals(2, list.getAdapter().getCount());
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals("Propan 11kg", row.getString(row.getColumnIndex("towar")));
        assertEquals(4, row.getInt(row.getColumnIndex("wydano")));
        assertEquals(1, row.getInt(row.getColumnIndex("obce")));
        // Each text row is the name padded to 22 characters, then the delivered count and the
        // foreign-cylinder count, each right-aligned in 7 characters.
        assertEquals("Propan 11kg           " + "      4" + "      1", report.mTowary.get(0));
        assertEquals("Propan-butan 11kg butl" + "      2" + "      1", report.mTowary.get(1));
    }

    @Test
    public void anOrderAlsoStoredUnderAnotherTripIsCountedOnce() {
        MainActivity main = openMainScreen();
        deliver(app, ORDER);
        // The same order number is inserted again as a header under another trip. The total
        // staying 558.0 shows the report does not add it twice.
        execute(app, "INSERT INTO zmng (zmngguid, kontrguid, rodzajDok, status, wyjazd) VALUES (?, 'K-0001', 0, 0, 'WYJ-20261216-GD01')", ORDER);
        assertEquals("558.0", text(openReport(main), R.id.raportKwota));
    }

    @Test
    public void aBackupThatCannotBeWrittenIsNotDone() throws Exception {
        MainActivity main = openMainScreen();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "gasdroid");
        folder.getParentFile().mkdirs();
        // A plain file already sits at the backup folder's path, so the folder cannot be made
        // there.
        assertTrue(folder.createNewFile()); // a file where the backup folder goes
        BackUpDBTask backup = new BackUpDBTask(main);
        backup.execute("jkowalski_%s");
        // The background result is awaited with a time limit, so a hung task fails the test
        // instead of blocking it. A backup that cannot be written returns false.
        assertFalse(backup.get(60, TimeUnit.SECONDS));
    }

    /** Changes the app's database directly, for data no screen makes. */
    static void execute(LoginApplication app, String sql, Object... args) {
        // Opens the app's own database and runs the statement with bound arguments. The callers
        // use it to set up states no screen produces.
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        db.db.execSQL(sql, args);
        db.close();
    }

    /** Both questions answered TAK. */
    private static void closeDay(RaportKierowcyActivity report) {
        shadowOf(report).clickMenuItem(R.id.menuRaportZamknijTrase);
        // The first question may appear only after the menu click returns, so the test waits for
        // it before pressing TAK.
        waitUntil("first question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm();
        confirm(); // other orders are still open: the second question
    }

    @Test
    public void closingTheDayExportsMailsTheBackupClosesTheTripAndClearsIt() throws Exception {
        MainActivity main = openMainScreen();
        deliver(app, ORDER);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File backups = new File(Environment.getExternalStorageDirectory(), "gasdroid");
        backups.mkdirs();
        File old = new File(backups, "old.db3");
        old.createNewFile();
        // Backdated by 17 × 24 × 3600 × 1000 ms, which makes it old enough that the close deletes
        // it, as asserted below.
        old.setLastModified(System.currentTimeMillis() - 17L * 24 * 3600 * 1000);
        RaportKierowcyActivity report = openReport(main);

        closeDay(report);
        // The report finishes only once the whole chain has run: export, backup and server-side
        // close.
        waitUntil("day closed", report::isFinishing);

        // The server now holds the order as done, one payment of 558 and the trip flagged closed.
        assertEquals(3, row(server.table("zmng"), "zmngguid", ORDER).get("status").getAsInt());
        assertEquals(1, server.table("zaplaty").size());
        assertEquals(558, server.table("zaplaty").get(0).getAsJsonObject().get("rozliczono").getAsDouble(), 0.01);
        assertTrue(server.table("wyjazdy").get(0).getAsJsonObject().get("zamkniety").getAsBoolean());

        assertEquals(1, mail.getReceivedMessages().length);
        MimeMessage message = mail.getReceivedMessages()[0];
        MimeMultipart parts = (MimeMultipart) message.getContent();
        // A multipart message with a body and two attachments: the database copy (.db3) and a gzip
        // file.
        assertEquals(3, parts.getCount());
        assertTrue(parts.getBodyPart(1).getFileName().endsWith(".db3"));
        assertTrue(parts.getBodyPart(2).getFileName().endsWith(".gz"));

        assertFalse(old.exists());
        assertEquals(2, backups.list().length); // today's database copy and log

        // After a successful close, none of the trip's headers, lines or payments remain locally.
        assertEquals(0, count("zmng", "wyjazd='" + TRIP + "'"));
        assertEquals(0, count("zmpo", "wyjazd='" + TRIP + "'"));
        assertEquals(0, count("zaleglosci", "wyjazd='" + TRIP + "'"));
    }

    @Test
    public void theTripStaysWhenTheServerDoesNotCloseIt() throws Exception {
        MainActivity main = openMainScreen();
        deliver(app, ORDER);
        RaportKierowcyActivity report = openReport(main);
        // the same server, now without the trip
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), UTF_8)).getAsJsonObject();
        data.add("wyjazdy", new JsonArray());
        Path file = Files.write(Files.createTempFile("server-data", ".json"), data.toString().getBytes(UTF_8));
        // The stub is restarted on the same port so the address the app already uses reaches the
        // new data.
        int port = server.port();
        server.stop();
        server = new WebServiceStub(file.toString(), port);
        server.start();

        closeDay(report);
        // the backup's progress dialog, then the closing one, which goes when the close has failed
        waitUntil("close refused", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The export and the mailed backup still happened before the refused close.
        assertEquals(1, mail.getReceivedMessages().length);
        assertFalse(report.isFinishing());
        assertEquals(3, row(server.table("zmng"), "zmngguid", ORDER).get("status").getAsInt());
        // The trip keeps all 4 headers and 7 lines. The exported rows (2 lines and 1 payment) are
        // marked 30, so they are not sent again.
        assertEquals(4, count("zmng", "wyjazd='" + TRIP + "'"));
        assertEquals(2, count("zmpo", "statusZam = 30"));
        assertEquals(7, count("zmpo", "wyjazd='" + TRIP + "'"));
        assertEquals(1, count("zaleglosci", "status = 30"));
    }

    @Test
    public void theDayStaysOpenWhenTheExportIsRefused() {
        MainActivity main = openMainScreen();
        deliver(app, ORDER);
        // An empty zmpoguid on one line makes the server refuse the export. The sync test shows
        // its message naming that field.
        execute(app, "UPDATE zmpo SET zmpoguid = ? WHERE zmpoguid = ?", "", "ZP-20261217-0001-2");
        RaportKierowcyActivity report = openReport(main);

        closeDay(report);
        assertEquals("Nie wysłano danych na serwer. Dzień nie został zamknięty.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // The refused export stops the chain, so no backup or close progress dialog is ever shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no backup, no close
        assertFalse(report.isFinishing());
        assertEquals(4, count("zmng", "wyjazd='" + TRIP + "'"));
    }

    /** The stand-in's row whose field has the value, or null. */
    static JsonObject row(JsonArray rows, String key, String value) {
        // Linear scan that returns the first match. Rows without the key are skipped, and values
        // are compared as strings.
        for (int i = 0; i < rows.size(); i++) {
            JsonObject o = rows.get(i).getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
