/*
 * Answers whether the device is online by asking ConnectivityManager for the active network; with
 * no active network, it reports offline.
 */
package com.galvador.gasdroid.Networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Sprawdza, czy urządzenie ma aktywne połączenie sieciowe.
 *
 */
public class NetworkStatusChecker
{
    private final Context mContext;

    public NetworkStatusChecker(Context context)
    {
        mContext = context;
    }

    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
