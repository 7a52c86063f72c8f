/*
 * Checks what the non-delivery reason dialog writes to the test database for a given key, mode and
 * chosen reason. Each case builds the dialog for an order GUID, or for a line _id when the last
 * argument is false, and runs it through choose. It then reads zmng and zmpo back with query and
 * count. With a null adapter the order header status changes as well (0 with nothing ticked, 3
 * with a reason). With an open adapter passed in, only the zmpo lines change.
 */
package com.galvador.gasdroid.Zmpo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** What the reasons dialog stores, by mode and code. */
public class PowodNiezrealizowaniaDlgTest extends AppTestBase {

    @Test
    public void ownDbCodeZeroLeavesOrderOpenOtherCodeClosesIt() {
        Context main = openMainScreen();
        DBGlobalAdapter db = open();
        // Line -0004-1 is marked delivered before the dialog runs, so the later asserts can show
        // it keeps reason 0 while the other line of that order gets the chosen code.
        db.db.execSQL("UPDATE zmpo SET zrealizowano=6 WHERE zmpoguid='ZP-20261217-0004-1'");
        db.close();

        // Position -1 ticks nothing, and OK then stores 0 everywhere: header status 0, and both
        // lines with statusZam 0 and reason 0.
        choose(new PowodNiezrealizowaniaDlg(main, null, "ZN-20261217-0001", true), -1);
        assertEquals("0", query("SELECT status FROM zmng WHERE zmngguid='ZN-20261217-0001'"));
        assertEquals(2, count("zmpo", "zmngguid='ZN-20261217-0001' AND statusZam=0 AND powod_niezrealizowania=0"));

        // List position 8 is stored as reason code 8, per the assert on line -0004-2.
        choose(new PowodNiezrealizowaniaDlg(main, null, "ZN-20261217-0004", true), 8);
        assertEquals("3", query("SELECT status FROM zmng WHERE zmngguid='ZN-20261217-0004'"));
        assertEquals("0", query("SELECT powod_niezrealizowania FROM zmpo WHERE zmpoguid='ZP-20261217-0004-1'"));
        assertEquals("8", query("SELECT powod_niezrealizowania FROM zmpo WHERE zmpoguid='ZP-20261217-0004-2'"));
        assertEquals(2, count("zmpo", "zmngguid='ZN-20261217-0004' AND statusZam=3"));
    }

    @Test
    public void callersDbWritesLinesOnlyAndIdModeOneLine() {
        Context main = openMainScreen();
        DBGlobalAdapter db = open();
        // With the caller's adapter the header stays at status 0, while both lines get statusZam 3
        // and reason 3.
        choose(new PowodNiezrealizowaniaDlg(main, db, "ZN-20261217-0002", true), 3);
        assertEquals("0", query("SELECT status FROM zmng WHERE zmngguid='ZN-20261217-0002'"));
        assertEquals(2, count("zmpo", "zmngguid='ZN-20261217-0002' AND statusZam=3 AND powod_niezrealizowania=3"));

        String line = query("SELECT _id FROM zmpo WHERE zmpoguid='ZP-20261217-0001-2'");
        // In _id mode only that one line gets the reason (4), and its statusZam stays 0, unlike
        // order mode.
        choose(new PowodNiezrealizowaniaDlg(main, db, line, false), 4);
        assertEquals(1, count("zmpo", "powod_niezrealizowania=4 AND statusZam=0 AND _id=" + line));
        assertEquals(0, count("zmpo", "zmngguid='ZN-20261217-0001' AND powod_niezrealizowania<>0 AND _id<>" + line));
        db.close();
    }

    @Test
    public void ownDbDialogConfirmedTwice() {
        Context main = openMainScreen();
        PowodNiezrealizowaniaDlg dlg = new PowodNiezrealizowaniaDlg(main, null, "ZN-20261217-0004", true);
        // The same dialog object is shown twice, and the second choice overwrites the first: both
        // lines end with reason 3, not 8.
        choose(dlg, 8);
        choose(dlg, 3);
        assertEquals(2, count("zmpo", "zmngguid='ZN-20261217-0004' AND powod_niezrealizowania=3"));
    }

    /** Shows the dialog, ticks the reason at that list position (none when -1) and presses OK. */
    private static void choose(PowodNiezrealizowaniaDlg dlg, int position) {
        // getLatestDialog picks whichever dialog was shown last, so Execute must have shown the
        // reasons list by the time it returns.
        dlg.Execute(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (position >= 0) {
            shadowOf(dialog).clickOnItem(position);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK handler before the caller reads the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns an opened adapter, and the caller must close it.
     */
    private DBGlobalAdapter open() {
        DBGlobalAdapter db = new DBGlobalAdapter(app);
        db.open();
        return db;
    }
}
