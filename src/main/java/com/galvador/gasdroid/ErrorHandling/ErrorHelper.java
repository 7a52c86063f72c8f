package com.galvador.gasdroid.ErrorHandling;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows an error message to the user in a dialog with an OK button.
 */
public class ErrorHelper {

    private static final String UNKNOWN_ERROR = "Nieznany błąd";

    public static void throwError(Context ctx, String message) {
        new AlertDialog.Builder(ctx)
                .setMessage(message != null && message.length() > 0 ? message : UNKNOWN_ERROR)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void throwError(Context ctx, int resId) {
        throwError(ctx, ctx.getString(resId));
    }

    /**
     * Same as throwError, for callers off the UI thread: the dialog is posted to the main looper.
     */
    public static void throwErrorFromThread(final Context ctx, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                throwError(ctx, message);
            }
        });
    }
}
