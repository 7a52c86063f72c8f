package com.galvador.gasdroid.Service;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of GPSService for its clients, written by hand in the form of an AIDL interface.
 * The service runs in the app's own process, so only the local binder is supported.
 */
public interface IRemoteInterface extends IInterface
{
    Location getLastLocation() throws RemoteException;

    GPXPoint getGPXPoint() throws RemoteException;

    void NeedRefresh() throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteInterface
    {
        private static final String DESCRIPTOR = "com.galvador.gasdroid.Service.IRemoteInterface";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's interface from the binder given to onServiceConnected, or null
         * when the binder is not a local IRemoteInterface.
         */
        public static IRemoteInterface asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteInterface)
            {
                return (IRemoteInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
