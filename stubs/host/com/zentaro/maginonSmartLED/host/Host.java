package com.zentaro.maginonSmartLED.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.bluetooth.BluetoothLeService;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;

/**
 * Host stand-in for the phone MainActivity runs on, on Robolectric: it grants the BLE feature and
 * the permissions, binds the real BluetoothLeService, mounts external storage, serves the media
 * library, gives the microphone a tone, and starts the app as a new process would.
 */
public final class Host {
    private Host() {
    }

    /** Starts MainActivity in a new process: fresh app state, the same storage. */
    public static ActivityController<MainActivity> start() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        MediaLibrary.serve();
        microphone(440);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The microphone hears a sine tone of this frequency; each read takes 20 ms as a real one would. */
    public static void microphone(final double hz) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                pause();
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (12000 * Math.sin(2 * Math.PI * hz * sample++ / 44100));
                }
                return sizeInShorts;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                pause();
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    short s = (short) (12000 * Math.sin(2 * Math.PI * hz * sample++ / 44100));
                    audioData[offsetInBytes + i] = (byte) s;
                    audioData[offsetInBytes + i + 1] = (byte) (s >> 8);
                }
                return sizeInBytes;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                byte[] bytes = new byte[sizeInBytes];
                int read = readInByteArray(bytes, 0, sizeInBytes, isBlocking);
                buffer.put(bytes, 0, read);
                return read;
            }
        });
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * What a new process gives the app: its State singleton as first constructed and a new default
     * EventBus. Robolectric keeps the app's classes, and so their static state, from test to test.
     */
    public static void newProcess() {
        try {
            Constructor<State> constructor = State.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            State fresh = constructor.newInstance();
            for (Field field : State.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(State.getState(), field.get(fresh));
                }
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
