/*
 * Wraps a BluetoothGatt handle so it can be passed as one event object.
 */
package com.zentaro.maginonSmartLED.control.event;

import android.bluetooth.BluetoothGatt;

public class DeviceConnect {
    public static final String TAG = "DeviceConnect";
    public BluetoothGatt gatt;
    public DeviceConnect(BluetoothGatt g){
        gatt = g;
    }
}
