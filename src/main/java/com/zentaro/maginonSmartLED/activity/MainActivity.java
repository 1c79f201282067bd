/*
 * Shows a four-tab fragment screen under a custom action bar and ties a filtered BLE scan to the
 * activity lifecycle. onCreate checks for BLE, builds the scan callback, binds BluetoothLeService
 * and sets up the tabs. The scan starts only once the service has connected; onResume and onPause
 * then start and stop it. Scan results are moved to the main thread and matched by advertised
 * service UUID. The right action-bar button calls the current tab's fragment through the shared
 * State singleton.
 */
package com.zentaro.maginonSmartLED.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.bluetooth.BluetoothLeService;
import com.zentaro.maginonSmartLED.bluetooth.ParseUUID;
import com.zentaro.maginonSmartLED.control.event.DeviceFind;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The activity hosts four fragment tabs, binds BluetoothLeService, and runs a BLE scan while it
 * is in the foreground, posting each newly seen matching device once on the default EventBus.
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Preferences key under which firstLoad stores the last versionCode it saw; a missing entry
     * reads as 0.
     */
    private static final String VERSION_KEY = "VERSION_KEY";//记录是否第一次启动

    /**
     * Package whose versionCode firstLoad reads.
     */
    private static final String PACKAGE_NAME = "com.zentaro.maginonSmartLED";
    private static final long SCAN_PERIOD = 10000;
    /**
     * Request code sent with the enable-Bluetooth intent in controlDeviceScan.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private static final String TAG = MainActivity.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;
    private ActionBar actionBar;
    // 蓝牙操作对象
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * Passed to both startLeScan and stopLeScan, so a stop only ends a scan started with this same
     * instance.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Starts the scan first and calls initialize() after it; if initialize() fails, the activity
     * finishes.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected ");
            controlDeviceScan(true);
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // 断开服务！
            Log.i(TAG, "onServiceDisconnected ");
            // With the service null, controlDeviceScan does nothing until the next connection.
            mBluetoothLeService = null;
        }
    };
    /**
     * The four fragments match the icon and text arrays entry by entry; setUpIntent loops over
     * this array's length.
     */
    private Class<?>[] fragmentArray = new Class<?>[] {
            Fragment_Led.class,
            Fragment_Scene.class,
            Fragment_Music.class,
            Fragment_Setting.class,
    };

    /**
     * Index i here matches index i in fragmentArray and mTabTextArray.
     */
    private int[] mTabIconArray = new int[] {
            R.drawable.navigation_led_selector,
            R.drawable.navigation_scene_selector,
            R.drawable.navigation_music_selector,
            R.drawable.navigation_setting_selector
    };

    /**
     * Each string gives the tab label and also the tab tag passed to newTabSpec.
     */
    private int[] mTabTextArray = new int[] {
            R.string.navigation_led,
            R.string.navigation_scene,
            R.string.navigation_music,
            R.string.navigation_setting
    };
    /**
     * Addresses already posted in the current scan; cleared at each scan start, so a device is
     * reported once per scan.
     */
    private List<String> mDeviceFindList = new ArrayList<String>();
    /**
     * Blocks a second start while a scan runs; set only after startLeScan has been called.
     */
    private boolean mScanning = false;
    private Handler mHandler = new Handler();
    private BluetoothLeService mBluetoothLeService = null;
    private boolean isSupportBLE = true;
    /**
     * Shared singleton the fragments register with; onClick reaches them through it.
     */
    private State state = State.getState();
    private EventBus eventBus = EventBus.getDefault();
    private boolean isScanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state.setActivity_Fragment_Size(getApplicationContext(), this);
        setContentView(R.layout.activity_main);

        // 获取两个全局变量
        checkBluetooth();

        initActionBar();

        setUpIntent();

        findViewById(R.id.bar_right_button).setOnClickListener(this);
        findViewById(R.id.bar_left_button).setOnClickListener(this);
    }

    /**
     * 检查手机的蓝牙，并确认可用
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBluetooth() {
        // 提示用户升级 Android版本
        Boolean isLowVersionSDK = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        // Stays empty on KitKat and later; on older releases the message gets a version note.
        String version = "";
        if (isLowVersionSDK) {
            version = "\n" + this.getResources().getString(R.string.sdkVersion) + android.os.Build.VERSION.RELEASE + ","
                    + this.getResources().getString(R.string.updateSDK);
        }
        // 软件层面 不支持蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // With this false, controlDeviceScan never scans or touches the adapter.
            isSupportBLE = false;
            dialog(this.getResources().getString(R.string.ble_not_supported) + version);
        } else {
            // 初始化 Bluetooth adapter.
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // Both the not-supported branch and the supported branch reach enable() below when an
            // adapter exists, and enable() is called on every checkBluetooth run, including each scan
            // start.
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // 硬件层面 不支持蓝牙
            if (isSupportBLE && mBluetoothAdapter != null) {
                // Built before binding so the callback exists when onServiceConnected starts the
                // scan.
                this.createScanCallBack();
                // 发出一个Intent 连接到 service中去
                Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
                // bindService() 连接上Service 完成后 会调用 mServiceConnection
                bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            } else {
                isSupportBLE = false;
                dialog(this.getResources().getString(R.string.ble_not_supported) + version);
            }
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.enable();
        }
    }

    /**
     * Shows a message with one confirm button that only closes the dialog; the activity stays
     * open.
     */
    protected void dialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.prompt);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Replaces the title with the actionbar layout; the tab listener looks up bar_right_button
     * inside this custom view.
     */
    private void initActionBar() {
        actionBar = this.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    private void setUpIntent() {
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The loop reads icon and text arrays at the same index, so they must have at least this
        // many entries.
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // Navigation
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getResources().getString(mTabTextArray[i])).
                    setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // For example, moving to the third tab gives position 2, which shows
                // btn_musiclist.
                int position = mTabHost.getCurrentTab();
                // Indexed by the current tab; the last entry, 0, clears the right-hand button
                // image on the fourth tab.
                int[] resource = new int[] {
                        R.drawable.multi_bulbs,
                        R.drawable.btn_add,
                        R.drawable.btn_musiclist,
                        0
                };
                ImageView imageView = (ImageView)actionBar.getCustomView().findViewById(R.id.bar_right_button);
                imageView.setImageResource(resource[position]);
            }
        });
    }

    /**
     * Inflates a new indicator view for each tab, with no parent.
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.tab_icon);
        TextView textView = (TextView)view.findViewById(R.id.tab_text);
        imageView.setImageResource(mTabIconArray[index]);
        textView.setText(mTabTextArray[index]);
        return view;
    }

    /**
     * 控制设备查找的开始与停止
     *
     * @param isScan
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void controlDeviceScan(final boolean isScan) {
        // 只有定义了isSupportBLE ，与scanbleService不为空的情况下，才能够运用到相应的Bluetooth功能
        if (isSupportBLE && mBluetoothLeService != null) {
            if (isScan) {
                // Repeated resumes or connections while a scan runs return here without starting a
                // second scan.
                if (mScanning) {
                    return;
                } else {
                    checkBluetooth();
                    //mBluetoothAdapter 为空的情况
                    if (!mBluetoothAdapter.isEnabled() || mBluetoothAdapter == null) {
                        // The enable request is asynchronous; the scan below still starts at once.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // 请求用户打开蓝牙
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                    // Clearing here lets devices found in an earlier scan be posted again.
                    mDeviceFindList.clear();

                    Log.i(TAG, "start Scan");
                    // Only advertisements that carry one of these two service UUIDs are reported
                    // to the callback.
                    UUID[] serviceUUIds = new UUID[] {
                            UUID.fromString("0000cc02-0000-1000-8000-00805f9b34fb"),
                            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
                    };
                    mBluetoothAdapter.startLeScan(serviceUUIds, mLeScanCallback);

                    mScanning = true;
                }
            } else {
                Log.i(TAG, "stop Scan");
                // The stop path does not check mScanning; it calls stopLeScan with the current
                // callback either way.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mScanning = false;
            }
            mBluetoothAdapter.getScanMode();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void createScanCallBack() {
        mLeScanCallback =
                new BluetoothAdapter.LeScanCallback() {
                    @Override
                    // 这个函数是在子线程中运行的
                    public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
                        // onLeScan runs off the main thread; this hop keeps mDeviceFindList on the
                        // main thread, where controlDeviceScan clears it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 判断一下扫描到的 是否是我们需要的控制器
                                    List<UUID> serviceUuidList = ParseUUID.parseUUIDs(scanRecord);
                                    String d = device.getAddress();
                                    for (UUID u : serviceUuidList) {
                                        if (u.equals(BluetoothLeService.UUID_SCAN_EBOYLIGHT_CHAR)
                                            || u.equals(BluetoothLeService.UUID_SCAN_EBOYLIGHT_CHAR_else)) {

                                            if (mDeviceFindList.contains(d)) {

                                            } else {
                                                eventBus.post(new DeviceFind(device));
                                                mDeviceFindList.add(device.getAddress());
                                            }
                                            // Stops at the first match, so a record that carries
                                            // both UUIDs still posts once.
                                            break;
                                        }
                                    }
                            }
                        });

                    }

                };
    }

    @Override
    public void onClick(View v) {
        // Only the right button has an action here; clicks on bar_left_button do nothing in this
        // method.
        if(v.getId() == R.id.bar_right_button){
            int position = mTabHost.getCurrentTab();
            switch (position) {
                case 0:
                    // 如果处于 ALL_DEVICE 模式，就颜色取白色吧
                    state.getFragment_led().startSetColorActivity("ALL_DEVICE", -1);
                    break;
                case 1:
                    state.getFragment_scene().startSceneAdd();
                    break;
                case 2:
                    state.getFragment_music().startMusicList();
                    break;
                // The fourth tab has no action, and the tab listener clears its button image.
                default:
                    break;
            }
        }
    }
    /**
     * 判断是否第一次被启动
     *
     * @return
     */
    public boolean firstLoad() {
        // Compares the installed versionCode with the stored one, so it returns true on first
        // install and after each upgrade. Example: stored 0, current 5 gives true and stores 5;
        // the next call gives false. It returns false if the package is not found.
        boolean isFirstRun = false;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            int currentVersion = info.versionCode;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int lastVersion = prefs.getInt(VERSION_KEY, 0);
            if (currentVersion > lastVersion) {
                isFirstRun = true;
                prefs.edit().putInt(VERSION_KEY, currentVersion).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "first load " + e.toString());
        }
        return isFirstRun;
    }

    @Override
    protected void onPause() {
        // A failed save is caught so the scan still stops below.
        try {
            state.saveData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        controlDeviceScan(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the service is usually not bound yet, so this returns at once and
        // the scan starts from onServiceConnected.
        controlDeviceScan(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, TAG + " onDestroy");
        try {
            // Unbinds only if a connection came through; any exception is logged and teardown
            // continues.
            if (mBluetoothLeService != null) {
                unbindService(mServiceConnection);
            }
            mBluetoothLeService = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        state.removeAllLightInRoom();
        super.onDestroy();
    }

}
