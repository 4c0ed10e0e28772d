package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * Class AndroidDeviceSearch manages a search for Ixrilia devices.
 * </p>
 */
class AndroidDeviceSearch implements IDeviceSearch
{

    Set<BluetoothDevice> deviceList = null; // the bonded devices of the adapter
    Vector<IStreamConnector> streamConnectorList = null; // the final result that will be return and display for the user
    BluetoothAdapter adapter = null; // local Bluetooth adapter, may be null
    boolean isSearching = false; // true while the bonded devices are being enumerated

    /**
     * Creates a new AndroidDeviceSearch object using the bluetooth adapter set by the AndroidDeviceFactory
     * object.
     */
    public AndroidDeviceSearch() 
    {
        adapter = AndroidDeviceFactory.getBluetoothAdapter();
    }

    public void findDevices(final IProgressMonitor progressMonitor) throws IOException
    {        
        Log.d("AndroidDeviceSearch","Attempting to discover devices");
        // Loop through paired devices
        streamConnectorList = new Vector<IStreamConnector>();
        // A null adapter skips the Bluetooth part, but the input-device scan below still runs.
        if(null != adapter) {
            deviceList =  adapter.getBondedDevices();
            for(Iterator<BluetoothDevice> iterator = deviceList.iterator(); iterator.hasNext();)
            {
                String friendlyName;
                
                isSearching = true; 
                BluetoothDevice device = iterator.next();
                friendlyName = device.getAddress();  
                String devname = device.getName(); 
                Log.d("AndroidDeviceSearch","friendlyName="+devname);                
                devname = ((devname != null)&&(devname.trim().length()>0))?devname.trim():null; 
                // Uses the trimmed device name, or the address when the name is null or blank.
                friendlyName = ((devname != null)?devname:friendlyName);
                if(friendlyName.startsWith("Ixrilia"))           
                { 
                    String addNoSpace ;             
                    addNoSpace = device.getAddress().toLowerCase();
                    String url = TransferUri(addNoSpace);
                    // Append part of the device address to the friendlyName in order to disambiguate when more than one
                    // device has the same friendlyName
                    String deviceName = friendlyName + "(" + url.substring("btspp://".length()+6, "btspp://".length()+12).toUpperCase() + ")";

                    IStreamConnector connector = LowEnergyConnectorFactory.createInstance(TransferUri(addNoSpace), deviceName);

                    // A null from the factory means the device is not handled as Bluetooth LE.
                    if( connector == null )
                    {
                    	// when it is not a bluetooth LE device, create a standard AndroidStreamConnector
                    	connector = new AndroidStreamConnector(deviceName, TransferUri(addNoSpace));
                    }
                    streamConnectorList.addElement(connector);
                }
            }
        }
        // searches other input devices
        int[] deviceIds = InputDeviceZC.getDeviceIds();
        for( int deviceId : deviceIds) {
            InputDeviceZC dev = InputDeviceZC.getDevice(deviceId);
            if(dev == null)
            {
            	Log.i("AndroidDeviceSearch", "InputDevice for id=" + deviceId + " not found");
            	continue;
            }

            // Clears the class bits so only the source-specific bits get compared.
            int sources = dev.getSources() & ~InputDeviceZC.SOURCE_CLASS_MASK;

            // check if it is a touchscreen separately
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1 &&
                (sources & (InputDeviceZC.SOURCE_GAMEPAD | InputDeviceZC.SOURCE_JOYSTICK)) != 0 &&
                (sources & InputDeviceZC.SOURCE_TOUCHSCREEN) == 0 ) // excludes touchscreen
            {
                String name = dev.getName();
                // Devices named "Ixrilia" are left out here, since they are already listed through
                // Bluetooth.
                if( !name.startsWith("Ixrilia") )
                {
                    IStreamConnector connector = new AndroidHidEventAdapter(dev.getId(), name + "(" + dev.getId() + ")", "hid://gamepad/");

                    streamConnectorList.add(connector);
                }
            }
            else if( (sources & InputDeviceZC.SOURCE_KEYBOARD) !=0 && (dev.getKeyboardType() == InputDeviceZC.KEYBOARD_TYPE_ALPHABETIC) )
            {
                String name = dev.getName();
                if( !name.startsWith("Ixrilia") )
                {
                    IStreamConnector connector = new AndroidHidEventAdapter(dev.getId(), name + "(" + dev.getId() + ")", "hid://keyboard/");

                    streamConnectorList.add(connector);
                }
            }
        }

        isSearching = false; // end of the search 
    }

    // permet de formater une meme URI.
    String TransferUri(String addNoSpace)
    {  
        StringBuffer btAddress = new StringBuffer();
        // Expects a colon-separated address of at least 17 characters, as in "00:11:22:aa:bb:cc".
        // It takes the two characters at offsets 0, 3, 6 and so on, which gives "001122aabbcc".
        for (int i = 0; i < 6; ++i) {
            // 3 is for the two characters we extract at a time 0 is for
            // the starting point
            btAddress.append(addNoSpace.subSequence(0 + (i * 3), 2 + (i * 3)));
        }
        String btUrl = "btspp://" + btAddress.toString() + ":1;authenticate=false;encrypt=false;master=false";
        return btUrl;
    }

    /**
     * Null until findDevices has run. The live Vector is returned, not a copy.
     */
    public Vector<IStreamConnector> getStreamConnectorList() {
       return streamConnectorList;
    }

    /**
     * Only logs; findDevices runs to completion either way.
     */
    public void cancel() throws IOException {
    	Log.d("AndroidDeviceSearch", "cancel()");
    }

    public boolean isSearching()
    {
        return isSearching; 
    }



}
