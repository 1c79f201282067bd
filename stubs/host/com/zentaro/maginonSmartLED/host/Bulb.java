package com.zentaro.maginonSmartLED.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Host stand-in for one Bluetooth LE colour bulb, played on Robolectric's Bluetooth shadows. It
 * answers the app's LE scan with an advertisement listing the 16-bit service 0xcc02, accepts the
 * GATT connection, offers service cc02 with its state frame on ee01 and takes writes on ee03 into
 * that state, and can drop the connection.
 */
public class Bulb {
    private static final UUID SERVICE = UUID.fromString("0000cc02-0000-1000-8000-00805f9b34fb");
    private static final UUID STATE = UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ee03-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private byte[] state;
    private BluetoothGatt gatt;

    /** A bulb at this address whose state is the given 10-byte frame. */
    public Bulb(String address, byte[] state) {
        this.state = state.clone();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /** Answers every running LE scan with this bulb's advertisement: flags, then 16-bit list 0xcc02. */
    public void advertise() {
        byte[] record = new byte[] {2, 0x01, 0x06, 3, 0x03, 0x02, (byte) 0xcc, 0, 0, 0};
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<BluetoothAdapter.LeScanCallback>(
                        shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        state();
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(STATE,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(state.clone());
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Drops the connection, as a bulb that is switched off at the wall. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The bulb's state: its first frame, or the last frame written to its ee03. */
    public byte[] state() {
        byte[] last = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
        if (last != null) {
            state = last.clone();
        }
        return state.clone();
    }
}
