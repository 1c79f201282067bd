/*
 * Wraps a BluetoothDevice so it can be passed as a single event object.
 */
package com.zentaro.maginonSmartLED.control.event;

import android.bluetooth.BluetoothDevice;

public class DeviceFind {
    public static final String TAG = "DeviceFind";
    public BluetoothDevice device;
    public DeviceFind(BluetoothDevice d){
        device = d;
    }
}
