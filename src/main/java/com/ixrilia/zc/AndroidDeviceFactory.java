/*
 * Chooses and caches the device search for this factory. Reflection first checks that
 * BluetoothAdapter and BluetoothDevice expose the needed LE methods and field. Only then is
 * SamsungLEDeviceSearch loaded by name; if the check or the construction fails,
 * AndroidDeviceSearch is used instead. getBluetoothAdapter caches the default adapter in a static
 * field. From a thread without a Looper, it posts the lookup to the main thread and polls until
 * the lookup finishes.
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class AndroidDeviceFactory implements IDeviceFactory
{
    private static BluetoothAdapter adapter_;
    private static final String TAG = AndroidDeviceFactory.class.getSimpleName();
    private IDeviceSearch deviceSearch;

    public IDeviceSearch getDeviceSearch()
    {
        if (deviceSearch == null)
        {
            boolean _validAPI = true;
            try
            {
                // If any one of these five members is absent, an exception is thrown that clears
                // _validAPI, so all five must exist.
                BluetoothAdapter.class.getDeclaredMethod("startLeDiscovery", (Class[])null);
                BluetoothDevice.class.getDeclaredMethod("getDeviceType", (Class[])null);
                BluetoothDevice.class.getDeclaredMethod("getRemoteServicePaths", (Class[])null);
                BluetoothDevice.class.getDeclaredMethod("getUuids", (Class[])null);
                BluetoothDevice.class.getDeclaredField("DEVICE_TYPE_LE");
            }
            catch( NoSuchMethodException | NoSuchFieldException | SecurityException e )
            {
                // We don't have the right APIs, so just let the AndroidDeviceSearch go forward.
                _validAPI = false;
            }
            if( _validAPI )
            {
                try {
                    Class<?> _deviceSerch = Class.forName("com.ixrilia.zc.SamsungLEDeviceSearch");
                    if(null != _deviceSerch) {
                        deviceSearch = (IDeviceSearch) _deviceSerch.getDeclaredConstructor().newInstance();
                        Log.i(TAG, "SamsungLEDeviceSearch created.");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure to load or construct the class by name falls back to the
                    // standard search.
                    deviceSearch = new AndroidDeviceSearch();
                }
            }
            else
            {
                deviceSearch = new AndroidDeviceSearch();
            }
        }
        return deviceSearch;
    }

    static BluetoothAdapter getBluetoothAdapter()
    {
        if (adapter_ != null)
            return adapter_;

        // A thread with no Looper gets the adapter on the main thread. The calling thread waits on
        // the volatile done flag, which the posted Runnable sets only after storing adapter_.
        if (Looper.myLooper() == null) {
            Looper mainLooper = Looper.getMainLooper();
            final Handler handler = new Handler(mainLooper);
            class Result {
                public volatile boolean done = false;
            }
            final Result result = new Result();
            handler.post(new Runnable() {
                public void run() {
                    adapter_ = BluetoothAdapter.getDefaultAdapter();
                    result.done = true;
                }
            });
            try {
                // Polls every 10 ms, up to 1000 times, which is about 10 seconds, then gives up
                // with a "timeout" exception.
                for (int i = 1000; !result.done && i > 0; --i) Thread.sleep(10);
                if (!result.done)
                    throw new RuntimeException("timeout");
            }
            catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        else {
            adapter_ = BluetoothAdapter.getDefaultAdapter();
        }

        return adapter_;
    }

}
