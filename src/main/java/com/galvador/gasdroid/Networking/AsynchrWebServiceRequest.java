/*
 * Runs the request that WebServiceRequest builds on a new background thread. It passes the
 * downloaded text, or the text of the exception on failure, to a listener that must be set
 * beforehand.
 */
package com.galvador.gasdroid.Networking;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Asynchroniczne wykonywanie zapytań po sieci.
 *
 */
public class AsynchrWebServiceRequest extends WebServiceRequest
{
    public AsynchrWebServiceRequest(Context context)
    {
        super(context);
    }

    /**
     * Must be set through setListener before executeAsynchronously, because run calls it with no
     * null check. Its callbacks run on the worker thread, not the UI thread.
     */
    private IOnDataReceivedListener mListener;

    public final void executeAsynchronously()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                String urlString = AsynchrWebServiceRequest.this.toString();
                try
                {
                    String receivedData = NetworkHelper.fetchDataWithConnection(urlString);
                    mListener.onDataReceive(receivedData);
                } catch (MalformedURLException exc)
                {
                    mListener.onDataReceiveFail(exc.toString());
                } catch (java.io.IOException e)
                {
                    mListener.onDataReceiveFail(e.toString());
                }
            }
        }.start();
    }

    public final void setListener(final IOnDataReceivedListener listener)
    {
        mListener = listener;
    }
}
