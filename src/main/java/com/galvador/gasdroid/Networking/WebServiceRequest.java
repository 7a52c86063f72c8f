package com.galvador.gasdroid.Networking;

import android.content.Context;
import android.util.Log;

import com.galvador.gasdroid.Main.IDefine;
import com.galvador.gasdroid.MySettings.MySettings;
import com.galvador.gasdroid.R;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Klasa ułatwiająca wykonywanie żądań w sieci i otrzymywanie danych.
 *
 */
public class WebServiceRequest implements IDefine
{
    /**
     * Stała searządzona o wartości informującej o braku dostępu do sieci Internet
     *
     */
    public static final String NETWORK_UNAVAILABLE = "Brak sieci!";
    private final Set<BasicNameValuePair> nameValuePairs = new HashSet<BasicNameValuePair>();
    private NetworkStatusChecker mNetworkStatusChecker;
    private String mHTTP = "";
    private Boolean mConnectToSecondServ = false;
    private String mRootUrl;
    private String mSecondRootUrl;
    private String mFileName;
    private String mFunctionName;
    private String mFunctionKey;
    private String mWEB_PATH;

    /**
     * Tworzy instancję obiektu klasy i inicjalizuje pola: adres serwera usługi sieciowej, nazwę (ścieżkę do)
     * pliku usługi sieciowej, nazwę parametru funkcji usługi sieciowej oraz checker aktywnego połączenia sieciowego
     *
     * @param context aktualny obiekt Context (potrzebny do pobrania IP z ustawień)
     */
    public WebServiceRequest(final Context context)
    {
        MySettings mySettings = new MySettings();
        mySettings.readData(context);
        String serverIp = mySettings.getServerIp();
        String secondServerIp = mySettings.getSecondaryServerIp();
        mWEB_PATH = "mpgkgasdroid";
        int idx = serverIp.toLowerCase().indexOf("http");
        if (idx != 0)
        {
            mHTTP = "http://";
        }
        String secondHTTP = secondServerIp.toLowerCase().indexOf("http") != 0 ? "http://" : "";

        if (mySettings.getDeviceId().equals("debug"))
        {
            mRootUrl = mHTTP + serverIp + "/" + mWEB_PATH + "_debug/";
            mSecondRootUrl = secondHTTP + secondServerIp + "/" + mWEB_PATH + "_debug/";
        }
        else
        {
            mRootUrl = mHTTP + serverIp + "/" + mWEB_PATH + "/";
            mSecondRootUrl = secondHTTP + secondServerIp + "/" + mWEB_PATH + "/";
        }
        mFileName = context.getResources().getString(R.string.default_filename);
        mFunctionKey = context.getResources().getString(R.string.defaultFunctionParameter);
        mNetworkStatusChecker = new NetworkStatusChecker(context);
    }

    public final String getRootUrl()
    {
        return mRootUrl;
    }

    public final void setRootUrl(final String rootUrl)
    {
        mRootUrl = rootUrl;
    }

    public final String getSecondRootUrl()
    {
        return mSecondRootUrl;
    }

    public final void setSecondRootUrl(final String secondRootUrl)
    {
        mSecondRootUrl = secondRootUrl;
    }

    /**
     * Metoda synchronicznie wykonująca żądanie w sieci usługi sieciowej
     *
     * @return String z pobranymi danymi.
     * @throws IOException gdy brak sieci lub wystąpił błąd pobierania danych
     */
    public final String execute(Boolean connectToSecondServ) throws IOException
    {
        mConnectToSecondServ = connectToSecondServ;
        String urlString = this.toString();
        if (mNetworkStatusChecker.isOnline())
        {
            return NetworkHelper.fetchDataWithConnection(urlString);
        }
        else
        {
            throw new IOException(NETWORK_UNAVAILABLE);
        }

    }

    /**
     * Wykonuje żądanie na serwerze podstawowym, a gdy się nie uda - na zapasowym.
     *
     * @return String z pobranymi danymi lub "" gdy oba serwery zawiodły.
     */
    public final String executeOnAnyServer()
    {
        try
        {
            return execute(false);
        }
        catch (IOException e)
        {
            Log.v("GasDroid", "Łączenie z serwerem zapasowym");
            try
            {
                return execute(true);
            }
            catch (IOException e1)
            {
                Log.e("GasDroid", "err " + e1.getMessage());
                return "";
            }
        }
    }

    /**
     * Dodaje parę klucz/wartość do Pole Nazwa-Wartość zawierające parametry wywołania żądania
     *
     * @param key   klucz
     * @param value wartość
     */
    public final boolean addKeyAndValue(final String key, final String value) throws IOException
    {
        if (value != null && value.length() > 0)
        {
            return nameValuePairs.add(new BasicNameValuePair(key, URLEncoder.encode(value, "UTF-8")));
        }
        else
        {
            throw new IOException("Bad value for web request" + value);
        }
    }

    /**
     * Dodaje parę klucz/wartość do Pole Nazwa-Wartość zawierające parametry wywołania żądania
     *
     * @param key   klucz
     * @param value wartość
     */
    public final boolean addKeyAndValue(final String key, final int value)
    {
        return nameValuePairs.add(new BasicNameValuePair(key, String.valueOf(value)));
    }

    /**
     * Generuje adres URL żądania zapisany w polu obiektu klasy
     *
     * @return URL żądania
     */
    @Override
    public final String toString()
    {
        StringBuilder request = new StringBuilder();
        if (!mConnectToSecondServ)
        {
            request.append(mRootUrl);
        }
        else
        {
            request.append(mSecondRootUrl);
        }
        request.append(mFileName);
        request.append("?");
        request.append(mFunctionKey);
        request.append("=");
        request.append(mFunctionName);

        if (nameValuePairs.size() > 0)
        {
            request.append("&");
            Iterator<BasicNameValuePair> nameValuePairIterator = nameValuePairs.iterator();

            while (nameValuePairIterator.hasNext())
            {
                BasicNameValuePair pair = nameValuePairIterator.next();
                request.append(pair.toString());
                request.append("&");
            }
            request.setLength(request.length() - 1);
        }
        return request.toString();
    }

    /**
     * Metoda ustawia nazwę usługi sieciowej do wywołania
     *
     * @param function nazwa funkcji usługi sieciowej
     */
    public final void setFunctionName(final String function)
    {
        mFunctionName = function;
    }

    /**
     * Metoda ustawia nazwę strony, którą ma wywołać żądanie
     *
     * @param name nazwa pliku ze stroną usługi sieciowej
     */
    public final void setFileName(final String name)
    {
        mFileName = name;
    }

    public final String getFileName()
    {
        return mFileName;
    }

    public final void setFunctionKey(final String name)
    {
        mFunctionKey = name;
    }

    public final String getFunctionKey()
    {
        return mFunctionKey;
    }

    @Override
    public boolean getDEF_PRINTER_ACTIVE()
    {
        return false;
    }
}
