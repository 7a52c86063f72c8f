/*
 * Exercises the route list screen opened from the main screen's route button. openRoute opens the
 * main screen, applies optional SQL to the imported data, builds the route activity from the
 * intent the button started, and keeps its controller in routeController so that tests can pause,
 * stop and resume it. Tapping a stop fetches its receivables into a dialog, then shows the
 * customer's notes, and only then starts the item screen for a result. A long press opens a
 * four-item context menu for map, reason, SMS and call. Screens answer through the main looper or
 * background loads, so the helpers idle the looper or poll with waitUntil.
 */
package com.galvador.gasdroid.Zmng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvador.gasdroid.AppTestBase;
import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;
import com.galvador.gasdroid.Main.MainActivity;
import com.galvador.gasdroid.R;
import com.galvador.gasdroid.Zmpo.ZatwierdzActivity;
import com.galvador.gasdroid.Zmpo.ZmPoItemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Route list; call, SMS, map; from the route list, the reason for not delivering. */
public class ZmNgActivityTest extends AppTestBase {

    /** Positions of the items of popup_menu. */
    private static final int MAP = 0, REASON = 1, SMS = 2, CALL = 3;

    /**
     * Set by openRoute and used by tests that restart the screen; it always refers to the route
     * screen of the current test.
     */
    private ActivityController<ZmNgActivity> routeController;

    @Test
    public void tapFetchesReceivablesThenUwagaThenItemScreen() {
        ZmNgActivity route = openRoute();
        ListView list = route.findViewById(R.id.ListView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("NA ROGATCE", text(list.getChildAt(1), R.id.tvNazwa));
        // Emptying zaleglosci before the tap proves that the tap itself fetches K-0002's
        // receivables: the two rows counted afterwards come from that fetch.
        update("DELETE FROM zaleglosci");

        shadowOf(list).performItemClick(1);
        Dialog receivables = waitForDialog(R.id.btn_sprzedaz);
        assertEquals(2, count("zaleglosci", "kontrguid='K-0002' AND status=0"));
        assertEquals(2, ((ListView) receivables.findViewById(R.id.ListViewZaleglosciDlg)).getAdapter().getCount());
        receivables.findViewById(R.id.btn_sprzedaz).performClick();
        idle();
        AlertDialog uwaga = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uwaga NA ROGATCE", shadowOf(uwaga).getTitle().toString());
        // While the notes dialog is open nothing has started; the item screen starts only from its
        // positive button.
        assertNull(shadowOf(route).getNextStartedActivity());
        uwaga.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        IntentForResult item = shadowOf(route).getNextStartedActivityForResult();
        // The route list starts the item screen for a result with request code 22222.
        assertEquals(22222, item.requestCode);
        assertEquals(ZmPoItemActivity.class.getName(), item.intent.getComponent().getClassName());
        assertEquals("ZN-20261217-0002", item.intent.getStringExtra("zmNgGUID"));
        assertEquals("K-0002", item.intent.getStringExtra("kontrahGUID"));
        assertEquals("NA ROGATCE", item.intent.getStringExtra("kontrahSymbol"));
        assertEquals("TRASA", item.intent.getStringExtra("editMode"));
    }

    @Test
    public void stopWithoutOpenLinesSaysSoAndOneWithoutReceivablesGoesStraightOn() {
        // Setting every line of the first order to statusZam 3 leaves that stop with no open
        // lines, so tapping it shows a toast and starts nothing.
        ZmNgActivity route = openRoute("UPDATE zmpo SET statusZam=3 WHERE zmngguid='ZN-20261217-0001'");
        ListView list = route.findViewById(R.id.ListView);
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("Brak pozycji do reazlizacji",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertNull(shadowOf(route).getNextStartedActivity());

        // This stop goes to the item screen without a receivables dialog, but only after a
        // background check, so the test polls for the started activity.
        shadowOf(list).performItemClick(2);
        waitUntil("item screen", () -> shadowOf(route).peekNextStartedActivity() != null);
        IntentForResult item = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(ZmPoItemActivity.class.getName(), item.intent.getComponent().getClassName());
        assertEquals("ZN-20261217-0003", item.intent.getStringExtra("zmNgGUID"));
    }

    @Test
    public void callSmsAndMapUseTheStopsNumberAndPlace() {
        // A latitude of '0' for K-0003 makes its map request use the address instead of
        // coordinates, as the row 2 map check shows.
        ZmNgActivity route = openRoute("UPDATE zmng SET latitude='0' WHERE kontrguid='K-0003'");
        ListView list = route.findViewById(R.id.ListView);
        list.getChildAt(0).findViewById(R.id.tvTelefon).performClick();
        Intent dial = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:601 234 567", dial.getDataString());

        contextMenu(list, 0, SMS);
        Intent sms = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:601 234 567", sms.getDataString());
        assertEquals("TU ja twój kierowca...", sms.getStringExtra("sms_body"));
        contextMenu(list, 0, CALL);
        assertEquals("tel:601 234 567", shadowOf(route).getNextStartedActivity().getDataString());
        contextMenu(list, 0, MAP);
        Intent map = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        // The data string is passed as the failure message so that a mismatch shows the whole map
        // URI.
        assertTrue(map.getDataString(), map.getDataString().contains("destination=54.3468,18.6093&"));

        contextMenu(list, 2, MAP);
        String toAddress = shadowOf(route).getNextStartedActivity().getData().getQueryParameter("destination");
        assertEquals("ul. Wiejska 5, 83-010 Straszyn", toAddress);
    }

    @Test
    public void reasonFromContextMenuClosesTheStop() {
        ZmNgActivity route = openRoute();
        ListView list = route.findViewById(R.id.ListView);
        // Reason 5 on row 2 sets the header status to 3, marks its one line, and removes the stop
        // from the list (4 rows become 3).
        chooseReason(route, 2, 5);
        assertEquals("3", query("SELECT status FROM zmng WHERE zmngguid='ZN-20261217-0003'"));
        assertEquals(1, count("zmpo", "zmngguid='ZN-20261217-0003' AND powod_niezrealizowania=5 AND statusZam=3"));
        assertEquals(3, list.getAdapter().getCount());
        // After the removal, the row that followed the closed stop now sits at position 2.
        assertEquals("ZIARENKO", text(list.getChildAt(2), R.id.tvNazwa));
        assertNull(shadowOf(route).getNextStartedActivity());
    }

    @Test
    public void reason17OpensPaymentOnlyConfirmScreen() {
        ZmNgActivity route = openRoute();
        // Reason 17 on row 1 closes both of K-0002's lines and starts the confirm screen in
        // TYLKO_KP mode with an amount of 0 and RodzjaDok 20.
        chooseReason(route, 1, 17);
        assertEquals(2, count("zmpo", "zmngguid='ZN-20261217-0002' AND powod_niezrealizowania=17 AND statusZam=3"));
        Intent kp = shadowOf(route).getNextStartedActivity();
        assertEquals(ZatwierdzActivity.class.getName(), kp.getComponent().getClassName());
        assertEquals("K-0002", kp.getStringExtra("kontrahGUID"));
        assertEquals("ZN-20261217-0002", kp.getStringExtra("zmNgGUID"));
        assertEquals(0f, kp.getFloatExtra("DoZaplatyZam", -1f), 0f);
        assertEquals("TYLKO_KP", kp.getStringExtra("editMode"));
        assertEquals(20, kp.getIntExtra("RodzjaDok", -1));
    }

    @Test
    public void backOnTheUwagaDialogLeavesTheListReloading() {
        ZmNgActivity route = openRoute();
        ListView list = route.findViewById(R.id.ListView);
        shadowOf(list).performItemClick(1);
        waitForDialog(R.id.btn_sprzedaz).findViewById(R.id.btn_sprzedaz).performClick();
        idle();
        // Backing out of the notes dialog starts nothing, yet the list still reloads, so the next
        // reason removes a row as usual.
        ShadowDialog.getLatestDialog().onBackPressed(); // "Uwaga NA ROGATCE"
        idle();
        assertNull(shadowOf(route).getNextStartedActivity());
        chooseReason(route, 2, 5);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void leavingWhileReceivablesLoadShowsNothingAndTheStopOpensOnReturn() {
        ZmNgActivity route = openRoute();
        ListView list = route.findViewById(R.id.ListView);
        List<Runnable> held = new ArrayList<>();
        // Holding the AsyncTask runnables in a list keeps the receivables import from running
        // until after the screen has stopped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shadowOf(list).performItemClick(2);
        routeController.pause().stop();
        // The executor is restored before the held tasks run, so tasks posted later run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run); // the import ends after the screen stopped
        idle();
        // A late completion after onStop must leave no dialog showing and must start no activity.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
        assertNull(shadowOf(route).getNextStartedActivity());

        routeController.start().resume();
        // On resume the list reloads behind a progress dialog, so the test waits for it to close
        // before tapping again.
        waitUntil("route list", () -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(list).performItemClick(2);
        waitUntil("item screen", () -> shadowOf(route).peekNextStartedActivity() != null);
        assertEquals("ZN-20261217-0003", shadowOf(route).getNextStartedActivity().getStringExtra("zmNgGUID"));
    }

    @Test
    public void returningToAnOpenReceivablesDialogOpensNoOtherStop() {
        ZmNgActivity route = openRoute();
        shadowOf((ListView) route.findViewById(R.id.ListView)).performItemClick(1);
        Dialog receivables = waitForDialog(R.id.btn_sprzedaz);
        routeController.pause().stop().start().resume(); // the list reloads onto its first stop
        waitUntil("route list", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The stale dialog's button, pressed after the reload, must not start the item screen for
        // whichever stop the list now points at.
        receivables.findViewById(R.id.btn_sprzedaz).performClick();
        idle();
        assertNull(shadowOf(route).getNextStartedActivity());
    }

    /** Opens the route list from the main screen's "Trasa" button (after changing the imported data) and waits for its rows. */
    private ZmNgActivity openRoute(String... sql) {
        MainActivity main = openMainScreen();
        // Each statement runs after the import and before the route screen opens, so the list
        // reads the changed data.
        for (String s : sql) {
            update(s);
        }
        main.findViewById(R.id.btnTrasa).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ZmNgActivity.class.getName(), next.getComponent().getClassName());
        routeController = Robolectric.buildActivity(ZmNgActivity.class, next).setup();
        ZmNgActivity route = routeController.get();
        ListView list = route.findViewById(R.id.ListView);
        waitUntil("route list", () -> list.getAdapter() != null);
        // populateItems lays out the child row views, so getChildAt returns real rows for clicks
        // and text checks.
        shadowOf(list).populateItems();
        return route;
    }

    /** Long-presses a row, picks "Powód niezrealizowania", ticks a reason and presses OK. */
    private void chooseReason(ZmNgActivity route, int row, int reason) {
        contextMenu(route.findViewById(R.id.ListView), row, REASON);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason dialog lists 24 entries; the reason argument is the list position that is
        // clicked.
        assertEquals(24, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The list changes after a reason is chosen, so its children are laid out again for later
        // getChildAt calls.
        shadowOf((ListView) route.findViewById(R.id.ListView)).populateItems();
    }

    /** Long-presses a row and picks an item of its context menu (popup_menu). */
    private static void contextMenu(ListView list, int row, int item) {
        // showContextMenuForChild returns true only when a menu opens; Robolectric shows that menu
        // as an AlertDialog whose four items match the MAP to CALL positions.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(item);
        idle();
    }

    /**
     * Waits for a dialog that contains viewId, so a progress dialog shown earlier does not satisfy
     * the wait.
     */
    private static Dialog waitForDialog(int viewId) {
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every message already posted to the main looper, including dialog button handlers
        // and list reloads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void update(String sql) {
        // Opens a fresh adapter for each statement and closes it afterwards, so no connection
        // stays open across steps.
        DBGlobalAdapter adapter = new DBGlobalAdapter(app);
        adapter.open();
        adapter.db.execSQL(sql);
        adapter.close();
    }
}
