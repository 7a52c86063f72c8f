/*
 * Stores tagged log messages in the local database and deletes them, running the database work on
 * a background thread so callers do not wait on it. init must be called first; until then, log and
 * clear only print an error to Logcat and drop the request.
 */
package com.galvador.gasdroid.Utils;

import android.content.Context;
import android.util.Log;

import com.galvador.gasdroid.DbSqlite.DBGlobalAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceLog {
    /**
     * A single worker runs tasks one at a time in submission order, so an insert and a clear never
     * overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Context appCtx;

    public static void init(Context context) {
        // przechowujemy Application context, aby uniknąć trzymania Activity
        appCtx = context.getApplicationContext();
    }

    public static void log(String tag, String log) {
        if (appCtx == null) {
            Log.e("DeviceLog", "DeviceLog not initialized; call DeviceLog.init(...) (e.g., in Application.onCreate())");
            return;
        }
        // Each task opens its own adapter and closes it in finally, even if open or the insert
        // throws; failures are only logged.
        executor.execute(() -> {
            DBGlobalAdapter dbHelper = null;
            try {
                dbHelper = new DBGlobalAdapter(appCtx);
                dbHelper.open();
                dbHelper.insertLog(tag, log);
            } catch (Exception e) {
                Log.e("DeviceLog", "Error inserting log", e);
            } finally {
                if (dbHelper != null) dbHelper.close();
            }
        });
    }

    public static void clear() {
        if (appCtx == null) {
            Log.e("DeviceLog", "DeviceLog not initialized; call DeviceLog.init(...) (e.g., in Application.onCreate())");
            return;
        }
        executor.execute(() -> {
            DBGlobalAdapter dbHelper = null;
            try {
                dbHelper = new DBGlobalAdapter(appCtx);
                dbHelper.open();
                dbHelper.deleteLogs();
            } catch (Exception e) {
                Log.e("DeviceLog", "Error clearing logs", e);
            } finally {
                if (dbHelper != null) dbHelper.close();
            }
        });
    }
}
