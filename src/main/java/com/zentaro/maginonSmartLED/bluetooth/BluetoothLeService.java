/*
 * Owns the GATT connections and links bus events to the bulbs. A DeviceFind starts connectGatt.
 * Once connected, the gatt goes into mGattMap and DeviceConnect is posted. Service discovery then
 * triggers a read of the state characteristic, and parseFrame turns its value into a LightFind.
 * Colour events look up the gatt by address and write a frame built by colorFrame or
 * coldWarmFrame, so a write only reaches a bulb that is connected and has finished discovery. On
 * disconnect the entry is removed, the gatt is closed and LightLost is posted.
 */
package com.zentaro.maginonSmartLED.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.control.event.ColorColdChange;
import com.zentaro.maginonSmartLED.control.event.DeviceConnect;
import com.zentaro.maginonSmartLED.control.event.DeviceFind;
import com.zentaro.maginonSmartLED.control.event.LightFind;
import com.zentaro.maginonSmartLED.control.event.LightLost;

import de.greenrobot.event.EventBus;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one part that talks to the bulbs: it connects to every DeviceFind, reads the bulb's state
 * frame from characteristic ee01 and posts it as LightFind, writes ColorChang and ColorColdChange
 * as frames to characteristic ee03, and posts LightLost when a connection drops.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getSimpleName();

    // Service UUIDs a bulb lists in its advertisement; MainActivity matches the scan against them.
    public static final UUID UUID_SCAN_EBOYLIGHT_CHAR =
            UUID.fromString("ffffcc02-0000-1000-8000-00805f9b34fb");
    /**
     * The same service id with the 0000 prefix; it equals UUID_LIGHT_SERVICE.
     */
    public static final UUID UUID_SCAN_EBOYLIGHT_CHAR_else =
            UUID.fromString("0000cc02-0000-1000-8000-00805f9b34fb");

    // GATT service of the bulb, with its state (read) and command (write) characteristics.
    static final UUID UUID_LIGHT_SERVICE = UUID.fromString("0000cc02-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_LIGHT_STATE = UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_LIGHT_WRITE = UUID.fromString("0000ee03-0000-1000-8000-00805f9b34fb");

    /**
     * Length of every state and command frame. parseFrame rejects shorter values, and the two
     * builders leave every byte they don't set at zero.
     */
    static final int FRAME_LENGTH = 10;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager;
    // Connected bulbs by address; callbacks arrive on binder threads, events on their posters'.
    private final ConcurrentHashMap<String, BluetoothGatt> mGattMap =
            new ConcurrentHashMap<String, BluetoothGatt>();
    /**
     * Default bus: onCreate registers this service so its onEvent methods receive posts, and the
     * GATT callbacks post their results here.
     */
    private final EventBus eventBus = EventBus.getDefault();

    /**
     * Lets a client bound in the same process reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, DeviceFind and colour events are not delivered here; onDestroy
        // unregisters before closing connections.
        eventBus.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * @return true when the phone has a BluetoothManager with an adapter.
     */
    public boolean initialize() {
        // Fetched once and reused; later calls only check the adapter again.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to get BluetoothManager");
                return false;
            }
        }
        // A manager without an adapter means the phone has no Bluetooth radio to use.
        if (mBluetoothManager.getAdapter() == null) {
            Log.e(TAG, "Unable to get BluetoothAdapter");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        // Closes each connection still held, then empties the map so no later lookup finds a
        // closed gatt.
        for (BluetoothGatt gatt : mGattMap.values()) {
            gatt.close();
        }
        mGattMap.clear();
        super.onDestroy();
    }

    public void onEvent(DeviceFind event) {
        BluetoothDevice device = event.device;
        // Entries are added only in onConnectionStateChange on STATE_CONNECTED, so this skips only
        // bulbs whose connection is already up.
        if (mGattMap.containsKey(device.getAddress())) {
            Log.i(TAG, "already connected " + device.getAddress());
            return;
        }
        Log.i(TAG, "connect " + device.getAddress());
        // autoConnect false makes a direct connection attempt; its outcome arrives in
        // mGattCallback.onConnectionStateChange.
        device.connectGatt(this, false, mGattCallback);
    }

    public void onEvent(ColorChang event) {
        writeFrame(event.address, colorFrame(event.color, event.isTurnOn));
    }

    public void onEvent(ColorColdChange event) {
        writeFrame(event.address, coldWarmFrame(event.coldDegree, event.warmDegree));
    }

    /**
     * Serialized across the threads that post events. A frame for a bulb that is not connected, or
     * whose services are not yet discovered, is logged and dropped rather than queued.
     */
    private synchronized void writeFrame(String address, byte[] frame) {
        BluetoothGatt gatt = mGattMap.get(address);
        if (gatt == null) {
            Log.w(TAG, "no connection to " + address);
            return;
        }
        BluetoothGattService service = gatt.getService(UUID_LIGHT_SERVICE);
        // getService gives null for a service the gatt does not list, which covers a bulb
        // connected but not yet through discovery.
        BluetoothGattCharacteristic characteristic =
                service == null ? null : service.getCharacteristic(UUID_LIGHT_WRITE);
        if (characteristic == null) {
            Log.w(TAG, "no write characteristic on " + address);
            return;
        }
        boolean written;
        // API 33 added the overload that takes the value and returns a status code. Older APIs
        // store the value on the characteristic and return a boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            written = gatt.writeCharacteristic(characteristic, frame, characteristic.getWriteType())
                    == BluetoothGatt.GATT_SUCCESS;
        } else {
            characteristic.setValue(frame);
            written = gatt.writeCharacteristic(characteristic);
        }
        // A failure is only logged; the frame is not sent again.
        if (!written) {
            Log.w(TAG, "write failed on " + address);
        }
    }

    /**
     * One callback serves every connection; each method tells bulbs apart by the gatt's device
     * address.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "connected " + address);
                // Stored before discovery starts; writes find the entry but still return early
                // until the light service shows up.
                mGattMap.put(address, gatt);
                eventBus.post(new DeviceConnect(gatt));
                // The result arrives in onServicesDiscovered, which starts the state read.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "disconnected " + address + " status " + status);
                // The two-argument remove drops the entry only while it still maps to this gatt,
                // so an entry stored for a newer connection to the address stays.
                mGattMap.remove(address, gatt);
                // A disconnected gatt is not reused; the next DeviceFind for the address creates a
                // new one.
                gatt.close();
                eventBus.post(new LightLost(address));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID_LIGHT_SERVICE);
            BluetoothGattCharacteristic characteristic =
                    service == null ? null : service.getCharacteristic(UUID_LIGHT_STATE);
            // A failed discovery or a bulb without the light service ends the flow here, so no
            // LightFind is posted for it.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                Log.w(TAG, "no light service on " + gatt.getDevice().getAddress() + " status " + status);
                return;
            }
            // The value comes back through one of the two onCharacteristicRead methods below,
            // depending on API level.
            gatt.readCharacteristic(characteristic);
        }

        // Called up to API 32; from API 33 the variant below carries the value.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            // This variant has no value parameter, so the value is taken from the characteristic.
            onStateRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            onStateRead(gatt, characteristic, value, status);
        }
    };

    private void onStateRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                             byte[] value, int status) {
        String address = gatt.getDevice().getAddress();
        // Only successful reads of the state characteristic go on to parseFrame.
        if (status != BluetoothGatt.GATT_SUCCESS || !UUID_LIGHT_STATE.equals(characteristic.getUuid())) {
            Log.w(TAG, "read " + characteristic.getUuid() + " on " + address + " status " + status);
            return;
        }
        LightFind lightFind = parseFrame(address, value);
        if (lightFind == null) {
            Log.w(TAG, "bad state frame from " + address);
            return;
        }
        eventBus.post(lightFind);
    }

    /**
     * Frame for colour mode: red in byte 7, green in byte 1, blue in byte 5; bytes 0, 4 and 6 are
     * 1 when the light is on and 0 when it is off.
     */
    public static byte[] colorFrame(int color, boolean isTurnOn) {
        byte[] frame = new byte[FRAME_LENGTH];
        // Example: color 0xFF102030 switched on gives {1, 0x20, 0, 0, 1, 0x30, 1, 0x10, 0, 0}:
        // green 0x20 in byte 1, blue 0x30 in byte 5, red 0x10 in byte 7.
        byte on = (byte) (isTurnOn ? 1 : 0);
        frame[0] = on;
        frame[4] = on;
        frame[6] = on;
        frame[7] = (byte) Color.red(color);
        frame[1] = (byte) Color.green(color);
        frame[5] = (byte) Color.blue(color);
        return frame;
    }

    /**
     * Frame for cold/warm mode: bytes 2 and 8 are 1, byte 3 is the cold and byte 9 the warm degree.
     */
    public static byte[] coldWarmFrame(int cold, int warm) {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[2] = 1;
        frame[8] = 1;
        // The cast keeps the low 8 bits: 255 becomes byte -1, which parseFrame reads back as 255
        // through & 0xFF, while 256 wraps to 0.
        frame[3] = (byte) cold;
        frame[9] = (byte) warm;
        return frame;
    }

    /**
     * Reads a state frame back: cold/warm mode when bytes 2 and 8 are 1; on when in cold/warm mode
     * or when bytes 0, 4 and 6 are 1. Returns null for a frame shorter than 10 bytes.
     */
    public static LightFind parseFrame(String address, byte[] frame) {
        if (frame == null || frame.length < FRAME_LENGTH) {
            return null;
        }
        // Checked first, so a frame with both mode markers set counts as on whatever bytes 0, 4
        // and 6 hold.
        boolean isColdWarm = frame[2] == 1 && frame[8] == 1;
        boolean isTurn = isColdWarm || (frame[0] == 1 && frame[4] == 1 && frame[6] == 1);
        // & 0xFF turns signed bytes back into 0 to 255, e.g. byte -1 to 255. The colour is parsed
        // in either mode; a frame from coldWarmFrame has zero in bytes 7, 1 and 5, giving opaque
        // black.
        int color = Color.rgb(frame[7] & 0xFF, frame[1] & 0xFF, frame[5] & 0xFF);
        return new LightFind(address, color, frame[3] & 0xFF, frame[9] & 0xFF, isTurn, isColdWarm);
    }
}
