/*
 * Exposes Bluetooth LE scanning, connecting, reconnecting to the last device and print queueing to
 * Weex pages. Every event goes back as a JSON string with code, message and data through
 * invokeAndKeepAlive, so one JavaScript callback receives a stream of events: 8 device found, 0
 * scan finished, 9 Bluetooth off, 2 connect starting, 3 connected, 5 manual connect failed or
 * dropped, 6 auto-connect failed or dropped. A successful connect stores the device in
 * WXApplication.bleDevice and its address under ble_mac_address. autoConnectLastPeripheral reads
 * that address back into mMac, after which scans also auto-connect when that address appears.
 */
package com.cyvilor.weex.extend.module;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;
import android.util.Log;

import com.cyvilor.weex.WXApplication;
import com.cyvilor.weex.bean.TableInfoBean;
import com.cyvilor.weex.utils.ESCPrintManager;
import com.cyvilor.weex.utils.WXSharedPreferenceUtil;
import com.cyvilor.weex.utils.speak.SpeakManager;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作事件Module 到WX
 */

public class BleWXOperateEventModule extends WXModule {

    /**
     * Named devices seen since the current scan started; onScanning rebuilds its whole
     * address-to-name map from this list on every report.
     */
    private List<BleDevice> mScanResultList = new ArrayList<>();
    /**
     * Loaded by autoConnectLastPeripheral from the stored address; while it is null or empty,
     * scans never auto-connect.
     */
    private String mMac;

    /**
     * 开始扫描
     * @param callback
     */
    @JSMethod
    public void beginScanPeripheral(JSCallback callback) {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Clearing at scan start keeps devices from an earlier scan out of the map sent
                // for this one.
                mScanResultList.clear();
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                JSONObject object = new JSONObject();
                try {
                    object.put("code", 8);
                    object.put("message", "搜索到新的设备");
                    JSONObject data = new JSONObject();
                    // Devices without a name return before the callback, so they neither enter the
                    // list nor produce an event.
                    if(TextUtils.isEmpty(bleDevice.getDevice().getName())) {
                        return;
                    }
                    mScanResultList.add(bleDevice);
                    // The list may hold the same device more than once, but put with an existing
                    // address overwrites that key, so the map has one key per address; for
                    // example, reports A, B, A give data {A:name, B:name}.
                    for(int index = 0; index < mScanResultList.size(); index++) {
                        BleDevice tmpBleDevice = mScanResultList.get(index);
                        data.put(tmpBleDevice.getMac(), tmpBleDevice.getDevice().getName());
                    }
                    if(!TextUtils.isEmpty(mMac)) {
                        // The connect starts before this scan event is sent and reports through
                        // the same callback, so code 2, 3 and 6 events can arrive interleaved with
                        // code 8 events.
                        if(bleDevice.getMac().equals(mMac)) {//自动连接
                            autoConnect(callback, bleDevice.getMac());
                        }
                    }
                    object.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                JSONObject object = new JSONObject();
                try {
                    object.put("code", 0);
                    object.put("message", "扫描结束");
                    JSONObject data = new JSONObject();
                    // Built from the library's own list rather than mScanResultList, so unnamed
                    // devices are not filtered here; org.json removes a key whose value is null,
                    // so a device with a null name still does not appear.
                    for(int index = 0; index < scanResultList.size(); index++) {
                        BleDevice bleDevice = scanResultList.get(index);
                        data.put(bleDevice.getMac(), bleDevice.getDevice().getName());
                    }
                    object.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }
        });
    }

    @JSMethod
    public void autoConnectLastPeripheral(JSCallback callback) {
        // When Bluetooth is off, code 9 is sent and the system is asked to enable it; execution
        // then falls through to the wait below.
        if(!BleManager.getInstance().isBlueEnable()) {
            JSONObject object = new JSONObject();
            try {
                object.put("code", 9);
                object.put("message", "蓝牙未开启,请在于弹窗允许开启");
                object.put("data", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.invokeAndKeepAlive(object.toString());
            BleManager.getInstance().enableBluetooth();
        }

        //等开启后再继续执行
        try {
            // The sleep runs whether or not Bluetooth was off and holds the calling thread for two
            // seconds; if Bluetooth is still off afterwards, the method ends without sending
            // anything more.
            Thread.sleep(2 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(BleManager.getInstance().isBlueEnable()) {
            // The address saved by an earlier successful connect drives everything below; keeping
            // it in mMac also arms the auto-connect check in beginScanPeripheral.
            mMac = WXSharedPreferenceUtil.getInstance().getString("ble_mac_address");
            Log.e("JSON", "" + mMac);
            if(!TextUtils.isEmpty(mMac)) {
                if(WXApplication.getInstance().bleDevice != null) {//可进行判断mac地址是否一致
                    // Any device the app still holds as connected counts here, and code 3 is sent
                    // without starting a new connection.
                    if(BleManager.getInstance().isConnected(WXApplication.getInstance().bleDevice)){
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", 3);
                            object.put("message", "已连接");
                            object.put("data", new JSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.invokeAndKeepAlive(object.toString());
                        SpeakManager.getInstance().startSpeak("蓝牙已连接",null);
                    } else {
                        // autoConnect announces the connection once it succeeds.
                        autoConnect(callback, mMac);
                    }
                } else {
                    autoConnect(callback, mMac);
                }
            } else {
                // No stored address means there has been no earlier successful connect, so code 6
                // is reported at once.
                JSONObject object = new JSONObject();
                try {
                    object.put("code", 6);
                    object.put("message", "自动连接失败");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }
        }
    }

    @JSMethod
    public void connectPeripheral(String macAddress, final JSCallback callback) {
        // An empty address returns without invoking the callback, so the page receives no event at
        // all.
        if(TextUtils.isEmpty(macAddress)) {
            return;
        }
        BleManager.getInstance().cancelScan();
        BleManager.getInstance().connect(macAddress, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                JSONObject object = new JSONObject();
                try {
                    object.put("code", 2);
                    object.put("message", "开始连接");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Failure and disconnect both send code 5 and clear the shared device, so by code
                // alone the page cannot tell a refused connection from a dropped one.
                WXApplication.getInstance().bleDevice = null;
                JSONObject object = new JSONObject();
                try {
                    object.put("code", 5);
                    object.put("message", "连接失败");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                WXApplication.getInstance().bleDevice = bleDevice;
                // Persisting the address here is what lets autoConnectLastPeripheral reconnect to
                // this device on a later call.
                WXSharedPreferenceUtil.getInstance().putString("ble_mac_address", bleDevice.getMac());

                JSONObject object = new JSONObject();
                try {
                    object.put("code", 3);
                    object.put("message", "连接成功");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
                SpeakManager.getInstance().startSpeak("蓝牙已连接",null);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                WXApplication.getInstance().bleDevice = null;

                JSONObject object = new JSONObject();
                try {
                    object.put("code", 5);
                    object.put("message", "连接失败");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }
        });
    }

    /**
     * Expects a JSON array of objects, each with board_sn_id, shop_name, board_num and url, and
     * queues one TableInfoBean per object, in array order, on ESCPrintManager. For example,
     * [{"board_sn_id":"A1","shop_name":"S","board_num":"3","url":"u"}] queues one record. No
     * callback is taken, so nothing is reported back.
     */
    @JSMethod
    public void bluetoothPrinte(String json) {
        if(TextUtils.isEmpty(json)) {
            return;
        }
        Log.e("JSON", json);
        // A missing key or a malformed array throws JSONException, which is caught outside the
        // loop: objects before the bad one stay queued and the rest are skipped.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = (JSONObject) jsonArray.get(index);
                String boardSnId = object.getString("board_sn_id");
                String shopName = object.getString("shop_name");
                String boardNum = object.getString("board_num");
                String url = object.getString("url");
                TableInfoBean tableInfoBean = new TableInfoBean(boardSnId, shopName, boardNum, url);
                ESCPrintManager.getInstance().queueOrderData(tableInfoBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as connectPeripheral but sends auto-connect messages and uses code 6
     * for both failure and disconnect. It is static so the scan callback in beginScanPeripheral
     * and autoConnectLastPeripheral can share it. It keeps its state in WXApplication rather than
     * in the module, and it does not cancel a running scan.
     */
    public static void autoConnect(final JSCallback callback, String macAddress) {
        BleManager.getInstance().connect(macAddress, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                JSONObject object = new JSONObject();
                try {
                    object.put("code", 2);
                    object.put("message", "开始自动连接");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                WXApplication.getInstance().bleDevice = null;

                JSONObject object = new JSONObject();
                try {
                    object.put("code", 6);
                    object.put("message", "自动连接失败");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Storing the device and rewriting ble_mac_address keeps the saved address current
                // after each successful reconnect.
                WXApplication.getInstance().bleDevice = bleDevice;
                WXSharedPreferenceUtil.getInstance().putString("ble_mac_address", bleDevice.getMac());

                JSONObject object = new JSONObject();
                try {
                    object.put("code", 3);
                    object.put("message", "自动连接成功");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
                SpeakManager.getInstance().startSpeak("蓝牙已连接",null);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                WXApplication.getInstance().bleDevice = null;

                JSONObject object = new JSONObject();
                try {
                    object.put("code", 6);
                    object.put("message", "自动连接失败");
                    object.put("data", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invokeAndKeepAlive(object.toString());
            }
        });
    }
}
