/*
 * Tests the export that the day close runs. SyncSQLiteMySQL.Execute sends the trip's done rows
 * (status 3) to the stub server: headers, lines and payments. It then marks them 30 locally so a
 * later run does not send them again. Open orders stay unsent, a day with thousands of lines goes
 * out whole, and a refused export shows the server's message and leaves every status at 3.
 */
package com.galvador.gasdroid.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galvador.gasdroid.Main.RaportKierowcyActivityTest.deliver;
import static com.galvador.gasdroid.Main.RaportKierowcyActivityTest.row;
import static org.robolectric.Shadows.shadowOf;

import com.galvador.gasdroid.AppTestBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The day close's export: what is sent, and what is marked exported. */
public class SyncSQLiteMySQLTest extends AppTestBase {

    private static final String ORDER1 = "ZN-20261217-0001", ORDER2 = "ZN-20261217-0002";

    private boolean export(MainActivity main, String device) {
        // Each run passes its own device id, so the server's idDevice field shows which run sent
        // each row.
        return new SyncSQLiteMySQL(main, main, device, null).Execute(app.getSessionId(), TRIP, app.getmDeviceName());
    }

    @Test
    public void sendsOnlyDoneRowsOnceAndMarksThemExported() {
        MainActivity main = openMainScreen();
        deliver(app, ORDER1);
        // The second run happens after a second delivery, so ORDER1 keeping DEV-1 shows it was not
        // sent again.
        assertTrue(export(main, "DEV-1"));
        deliver(app, ORDER2);
        assertTrue(export(main, "DEV-2"));

        JsonArray headers = server.table("zmng");
        assertEquals("DEV-1", row(headers, "zmngguid", ORDER1).get("idDevice").getAsString()); // not sent again as 30
        assertEquals(3, row(headers, "zmngguid", ORDER1).get("status").getAsInt());
        assertEquals("DEV-2", row(headers, "zmngguid", ORDER2).get("idDevice").getAsString());
        assertFalse(row(headers, "zmngguid", "ZN-20261217-0003").has("idDevice")); // open: not sent
        JsonObject line = row(server.table("zmpo"), "zmpoguid", "ZP-20261217-0001-1");
        assertEquals(3, line.get("statusZam").getAsInt());
        // The line arrives realised 4 times, worth 380, that is 4 at 95.0.
        assertEquals(4, line.get("zrealizowano").getAsInt());
        assertEquals(380, line.get("wartosc").getAsDouble(), 0.01);
        assertFalse(row(server.table("zmpo"), "zmpoguid", "ZP-20261217-0003-1").has("wartosc"));
        assertEquals(2, server.table("zaplaty").size());

        // Locally the two sent headers are now 30 and the two open ones still 0. All 4 sent lines
        // and both payments are 30.
        assertEquals(2, count("zmng", "status = 30"));
        assertEquals(2, count("zmng", "status = 0"));
        assertEquals(4, count("zmpo", "statusZam = 30"));
        assertEquals(2, count("zaleglosci", "status = 30"));
    }

    @Test
    public void aLongDayIsExportedWhole() {
        MainActivity main = openMainScreen();
        deliver(app, ORDER1);
        RaportKierowcyActivityTest.execute(app, "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 2000) "
                + "INSERT INTO zmpo (towrguid, zmngguid, zrealizowano, wartosc, statusZam, zmpoguid, wyjazd) "
                + "SELECT towrguid, zmngguid, zrealizowano, wartosc, statusZam, zmpoguid || '-' || i, wyjazd "
                + "FROM zmpo, n WHERE zmpoguid = ?", "ZP-20261217-0001-1");

        export(main, "DEV-1");
        // No line is left at status 3, and the last copy reached the server with its quantity.
        assertEquals(0, count("zmpo", "statusZam = 3"));
        assertEquals(4, row(server.table("zmpo"), "zmpoguid", "ZP-20261217-0001-1-2000").get("zrealizowano").getAsInt());
    }

    @Test
    public void aRefusedExportShowsTheServersMessageAndMarksNothing() {
        MainActivity main = openMainScreen();
        deliver(app, ORDER1);
        // An empty zmpoguid on one line makes the server refuse the whole export.
        RaportKierowcyActivityTest.execute(app, "UPDATE zmpo SET zmpoguid = ? WHERE zmpoguid = ?", "", "ZP-20261217-0001-2");

        export(main, "DEV-1");
        waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("zmpoguid"));
        // Nothing was marked: the 1 header, 2 lines and 1 payment are all still at 3.
        assertEquals(1, count("zmng", "status = 3"));
        assertEquals(2, count("zmpo", "statusZam = 3"));
        assertEquals(1, count("zaleglosci", "status = 3"));
    }
}
