package com.galvador.gasdroid.Networking;

import android.util.Log;

import com.galvador.gasdroid.Main.IDefine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Klasa z metodami umożliwiającymi pobranie danych ze strony www w formie String'a.
 *
 */
public final class NetworkHelper implements IDefine
{
    /**
     * Nie pozwala na stworzenie instancji obiektu tej klasy.
     *
     */
    private NetworkHelper()
    {
    }

    /**
     * Zwraca String z pobranymi danymi z określonego adresu URL.
     *
     * @param urlString adres URL
     * @return pobrane dane jako String
     * @throws IOException    w przypadku problemu z pobraniem danych (URL jest nieprawidłowy, nie działa sieć lub w
     *                        treści brak jest danych
     */
    static String fetchData(final String urlString) throws IOException
    {
        URL url = new URL(urlString);
        Object data = url.getContent();

        return getStringFromInputStream((InputStream) data);
    }

    private static String getStringFromInputStream(final InputStream data) throws IOException
    {
        BufferedReader r;
        try
        {
            r = new BufferedReader(new InputStreamReader(data));
        } catch (NullPointerException e)
        {
            throw new IOException("Błąd pobierania danych!");
        }

        StringBuilder total = new StringBuilder();
        String line;

        while ((line = r.readLine()) != null)
        {
            total.append(line);
        }
        r.close();
        return total.toString();
    }

    @Override
    public boolean getDEF_PRINTER_ACTIVE()
    {
        return false;
    }

    static String fetchDataWithConnection(final String urlString) throws IOException
    {
        Authenticator.setDefault(new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication("YOUR_USERNAME", "YOUR_PASSWORD"
                        .toCharArray());
            }
        });
        HttpURLConnection connection = (HttpURLConnection) (new URL(urlString)).openConnection();
        connection.setUseCaches(false);



        try
        {
            connection.connect();
            Object content = connection.getContent();
            Log.i("Wywołanie URL: ", connection.toString());
            String result = getStringFromInputStream((InputStream) content);
            Log.i("Otrzymano: ", result);
            return result;
        }
        finally
        {
            connection.disconnect();
        }
    }
}
