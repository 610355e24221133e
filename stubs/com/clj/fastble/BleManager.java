// Stand-in for the FastBle library (com.clj.fastble, not served): a plain stand-in radio.
// The BLE printer is a device, so there is no real radio here: a run places devices in range with
// putDeviceInRange, scans find them, connect succeeds for a device in range (with Bluetooth off, as
// on a device, a scan reports a failed start and finds nothing, and a connect fails), and every packet
// written to a connected device is kept so the run can read what the printer received
// (getWrittenBytes). All callbacks are posted on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    private static final BleManager sInstance = new BleManager();

    private Application mContext;
    private int mSplitWriteNum = 20;
    /** Devices in range, by MAC, in the order they were placed. */
    private final Map<String, BluetoothDevice> mDevicesInRange = new LinkedHashMap<>();
    /** Open connections by MAC: the gatt and the callback given to connect. */
    private final Map<String, Object[]> mConnections = new HashMap<>();
    /** Every byte written to each device, by MAC. */
    private final Map<String, ByteArrayOutputStream> mWritten = new HashMap<>();

    public static BleManager getInstance() {
        return sInstance;
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        mSplitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public BleManager setOperateTimeout(int time) {
        return this;
    }

    public void init(Application app) {
        mContext = app;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /** Reports scan started, each device in range, then the finished list. */
    public void scan(final BleScanCallback callback) {
        if (!isBlueEnable()) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        post(() -> {
            callback.onScanStarted(true);
            List<BleDevice> found = new ArrayList<>();
            for (BluetoothDevice device : devicesInRange()) {
                BleDevice bleDevice = new BleDevice(device);
                found.add(bleDevice);
                callback.onScanning(bleDevice);
            }
            callback.onScanFinished(found);
        });
    }

    public void cancelScan() {
        BleScanner.getInstance().stopLeScan();
    }

    /** Connects to the device with this MAC: it succeeds when the device is in range. */
    public void connect(final String mac, final BleGattCallback callback) {
        final BluetoothDevice inRange;
        synchronized (this) {
            inRange = mDevicesInRange.get(mac);
        }
        final BleDevice bleDevice = new BleDevice(inRange != null ? inRange : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        if (!isBlueEnable()) {
            post(() -> callback.onConnectFail(bleDevice, new BleException("Bluetooth not enable!")));
            return;
        }
        post(() -> {
            callback.onStartConnect();
            if (inRange == null) {
                callback.onConnectFail(bleDevice, new BleException("device " + mac + " is not in range"));
                return;
            }
            BluetoothGatt gatt = inRange.connectGatt(mContext, false, new BluetoothGattCallback() {
            });
            synchronized (this) {
                mConnections.put(mac, new Object[]{gatt, callback});
            }
            callback.onConnectSuccess(bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
        });
    }

    public void disconnect(final BleDevice bleDevice) {
        final Object[] connection;
        synchronized (this) {
            connection = mConnections.remove(bleDevice.getMac());
        }
        if (connection == null) return;
        post(() -> {
            BluetoothGatt gatt = (BluetoothGatt) connection[0];
            gatt.close();
            ((BleGattCallback) connection[1]).onDisConnected(true, bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
        });
    }

    public synchronized boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && mConnections.containsKey(bleDevice.getMac());
    }

    /**
     * Writes the data in packets of setSplitWriteNum bytes, reporting each packet through
     * onWriteSuccess(current, total, packet); onWriteFailure when the device is not connected (or null).
     */
    public void write(final BleDevice bleDevice, String uuid_service, String uuid_write, final byte[] data, final BleWriteCallback callback) {
        final String mac = bleDevice == null ? null : bleDevice.getMac();
        final int split = mSplitWriteNum;
        post(() -> {
            if (!isConnected(bleDevice)) {
                callback.onWriteFailure(new BleException("device " + mac + " is not connected"));
                return;
            }
            int total = (data.length + split - 1) / split;
            for (int i = 0; i < total; i++) {
                byte[] packet = Arrays.copyOfRange(data, i * split, Math.min(data.length, (i + 1) * split));
                synchronized (this) {
                    ByteArrayOutputStream written = mWritten.get(mac);
                    if (written == null) {
                        written = new ByteArrayOutputStream();
                        mWritten.put(mac, written);
                    }
                    written.write(packet, 0, packet.length);
                }
                callback.onWriteSuccess(i + 1, total, packet);
            }
        });
    }

    // ---- for a run: the devices in range and what they received ----

    /** Places a device (e.g. BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)) in range. */
    public synchronized void putDeviceInRange(BluetoothDevice device) {
        mDevicesInRange.put(device.getAddress(), device);
    }

    /** A fresh radio: no device in range, no connection, nothing written. No callback is made. */
    public synchronized void clearDevicesInRange() {
        mDevicesInRange.clear();
        mConnections.clear();
        mWritten.clear();
    }

    /** Every byte written to the device with this MAC, in order (empty when none). */
    public synchronized byte[] getWrittenBytes(String mac) {
        ByteArrayOutputStream written = mWritten.get(mac);
        return written == null ? new byte[0] : written.toByteArray();
    }

    private synchronized List<BluetoothDevice> devicesInRange() {
        return new ArrayList<>(mDevicesInRange.values());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
