/*
 * Exposes Bluetooth printing to Weex JavaScript: it scans for BLE devices, connects by MAC
 * address, reconnects to the address saved after the last successful connection, checks and closes
 * a socket-based default printer, and turns JSON print jobs into queued print orders. The
 * connected BleDevice lives on the WXApplication singleton, so the connect, disconnect and query
 * methods all read and write that one shared field. The app-wide isScan flag is set by the scan
 * callbacks and checked before a new scan or a connection starts. Print jobs are routed by their
 * "mold" field, then go to PrintManager when PrintCmd holds an output stream and to
 * ESCPrintManager otherwise.
 */
package com.cyvilor.weex.extend.module

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.bean.NewTableInfoBeans
import com.cyvilor.weex.bean.TakeoutFoodBean
import com.cyvilor.weex.bean.TangFoodBean
import com.cyvilor.weex.utils.ESCPrintManager
import com.cyvilor.weex.utils.PrintManager
import com.cyvilor.weex.utils.TSCPrintManager
import com.cyvilor.weex.utils.WXSharedPreferenceUtil
import com.cyvilor.weex.utils.print.BluetoothManager
import com.cyvilor.weex.utils.print.PrintCmd
import com.cyvilor.weex.utils.speak.SpeakManager
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

import java.io.IOException
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * 蓝牙打印外置模块
 */
class BluetoothPrinterModule : WXModule() {
    /**
     * MAC address read from shared preferences by autoConnectLastPeripheral, which is the only
     * method that sets it.
     */
    private var mMac: String? = null
    /**
     * Named devices collected during the current scan; the list is cleared when a scan starts and
     * re-serialized in full on every new hit.
     */
    var mScanResultList: MutableList<BleDevice> = ArrayList()

    /**
     * Kept outside the instance so that autoConnectLastPeripheral can call it with just a MAC and
     * a callback.
     */
    companion object {
        /**
         * 对蓝牙进行自动连接操作
         * @param mac 需要连接的物理地址
         * @param callback 回调
         */
        fun autoConnect(mac: String, callback: JSCallback) {
            // invokeAndKeepAlive lets the same JS function receive every later event: "1" on
            // success, and "0" on failure or on any later disconnection. Unlike connectPeripheral,
            // a success here does not save the MAC to preferences.
            BleManager.getInstance().connect(mac, object : BleGattCallback() {
                override fun onStartConnect() {

                }

                override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                    callback.invokeAndKeepAlive("0")
                }

                override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                    // Stored on the application singleton so that disconnectPeripheral,
                    // getConnectedPeripheral and auto-reconnect all see this device.
                    WXApplication.getInstance().bleDevice = bleDevice
                    callback.invokeAndKeepAlive("1")
                    SpeakManager.getInstance().startSpeak("蓝牙已连接", null)
                }

                override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {
                    // Cleared so that later isConnected checks elsewhere skip a stale device.
                    WXApplication.getInstance().bleDevice = null
                    callback.invokeAndKeepAlive("0")
                }
            })
        }
    }

    //搜索蓝牙
    @JSMethod
    fun beginScanPerpheral(callback: JSCallback) {
        // Stops any scan still running before a new one starts; onScanStarted sets isScan and
        // onScanFinished clears it.
        if (WXApplication.getInstance().isScan) {
            BleScanner.getInstance().stopLeScan()
        }
        val bluetoothManager = BleManager.getInstance()
        //判断蓝牙是否已打开
        if (bluetoothManager.isBlueEnable) {

            BleManager.getInstance().scan(object : BleScanCallback() {
                override fun onScanStarted(success: Boolean) {
                    // Old results are dropped only once the new scan has actually started, not
                    // when the method is called.
                    mScanResultList.clear()
                    WXApplication.getInstance().isScan = true
                }

                override fun onScanning(result: BleDevice) {
                    try {
                        if (result.device != null)
                            // Unnamed devices are skipped, so JS lists only devices it can show by
                            // name.
                            if (!TextUtils.isEmpty(result.device.name)) {

                                mScanResultList.add(result)
                                // The JSON is rebuilt from the whole list on each hit, keyed by
                                // MAC. Example: hits A then B send {A} and then {A,B}. A device
                                // reported twice appears once, because put replaces the entry with
                                // the same key.
                                val perpheralMap = JSONObject()

                                mScanResultList.forEach {
                                    perpheralMap.put(it.mac, it.device.name)
                                }
                                // 返回搜索的蓝牙设备json数据
                                callback.invokeAndKeepAlive(perpheralMap.toString())
                            }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // The final report uses mScanResultList rather than the list the library passes
                // in, so it matches what onScanning has already sent.
                override fun onScanFinished(scanResultList: List<BleDevice>) {
                    WXApplication.getInstance().isScan = false
                    try {
                        val perpheralMap = JSONObject()
                        mScanResultList.forEach {
                            perpheralMap.put(it.mac, it.device.name)
                        }
                        // 返回搜索的蓝牙设备json数据
                        callback.invokeAndKeepAlive(perpheralMap.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } else {
            //蓝牙未打开时返回提示
            callback.invoke("请先打开蓝牙")
        }
    }

    //自动连接上一次的蓝牙
    @JSMethod
    fun autoConnectLastPeripheral(callback: JSCallback) {

        // When autoConnect is used, JS learns the outcome from the "1"/"0" strings its callbacks
        // send, not from this object.
        val result = JSONObject()
        val bluetoothManager = BleManager.getInstance()
        if (bluetoothManager.isBlueEnable) {
            // Saved by connectPeripheral after a successful connection. If nothing is stored, the
            // failure branch below reports code "1".
            mMac = WXSharedPreferenceUtil.getInstance().getString("ble_mac_address")
            if (!TextUtils.isEmpty(mMac)) {
                if (null != WXApplication.getInstance().bleDevice) {
                    // A stored device may have lost its link, so the library is asked instead of
                    // trusting the non-null field.
                    val isConnected = BleManager.getInstance().isConnected(WXApplication.getInstance().bleDevice)
                    // 保存的蓝牙对象未连接时按物理地址重新连接
                    if (!isConnected) {
                        autoConnect(mMac!!, callback)
                        result.put("message", "自动连接成功")
                        result.put("perpheralName", mMac)
                    } else {
                        // Code "0" here means the device was already connected; the failure
                        // branches use "1".
                        result.put("code", "0")
                        result.put("message", "自动连接成功")
                        result.put("perpheralName", WXApplication.getInstance().bleDevice.device.name)
                        callback.invoke(result.toString())
                        SpeakManager.getInstance().startSpeak("蓝牙已连接", null)
                    }
                } else {
                    autoConnect(mMac!!, callback)
                    result.put("message", "自动连接成功")
                    result.put("perpheralName", mMac)
                }
                // The connection is announced once it exists: here, or when autoConnect succeeds.
            } else {
                result.put("code", "1")
                result.put("message", "自动连接失败")
                callback.invoke(result.toString())
            }
        } else {
            result.put("code", "1")
            result.put("message", "请先打开蓝牙")
            callback.invoke("请先打开蓝牙")
        }

    }

    //连接默认蓝牙接口
    @JSMethod
    fun connectDefaultEquipment(callback: JSCallback) {
        // The default-printer path runs only when Build.MANUFACTURER equals this exact string; on
        // any other device JS gets "0".
        if (Build.MANUFACTURER == "SUNMI") {
            try {
                val manager = BluetoothManager.getInstance()
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (null == bluetoothAdapter) {
                    callback.invokeAndKeepAlive("0")
                    return
                }
                // Looks up a fixed address through BluetoothManager; a null result sends "0" and
                // stops.
                val device = manager.getDevice(bluetoothAdapter, "00:11:22:33:44:55")
                if (null == device) {
                    callback.invokeAndKeepAlive("0")
                    return
                }
                // "1" is sent as soon as connectBluetoothDevice returns; if it throws, the catch
                // sends "0" instead.
                manager.connectBluetoothDevice(device)
                callback.invokeAndKeepAlive("1")
                SpeakManager.getInstance().startSpeak("蓝牙已连接", null)
            } catch (e: Exception) {
                callback.invoke("0")
                e.printStackTrace()
            }
        } else {
            callback.invoke("0")
        }

    }

    // 判断是否连接默认蓝牙接口，连接的话1，否则0
    @JSMethod
    fun isConnectDefault(callback: JSCallback) {
        // Counts as connected only when the manufacturer matches and PrintCmd holds an output
        // stream, the same stream that print routing checks.
        if (Build.MANUFACTURER == "SUNMI" && PrintCmd.getOutputStream() != null) {
            callback.invoke("1")
        } else {
            callback.invoke("0")
        }
    }

    // 断开默认蓝牙接口
    @JSMethod
    fun disConnectDefaultEquipment(callback: JSCallback) {
        // The stream is closed and cleared in PrintCmd before the socket closes, so
        // isConnectDefault and print routing stop using it.
        val outputStream = PrintCmd.getOutputStream()
        val bluetoothSocket = BluetoothManager.getInstance().curBluetoothSocket
        if (null != bluetoothSocket) {
            try {
                if (outputStream != null) {
                    outputStream.close()
                    PrintCmd.setOutputStream(null)
                } else {
                    callback.invoke("0")
                }
                bluetoothSocket.close()
                callback.invoke("1")
                SpeakManager.getInstance().startSpeak("蓝牙连接已断开", null)
            } catch (e: IOException) {
                e.printStackTrace()
                callback.invoke("0")
            }

        } else {
            callback.invoke("0")
        }
    }

    // 连接指定蓝牙
    @JSMethod
    fun connectPeripheral(mac: String, callback: JSCallback) {
        try {
            //判断是否搜索
            if (WXApplication.getInstance().isScan) {
                //停止搜索
                WXApplication.getInstance().mMainHandler.post { BleScanner.getInstance().stopLeScan() }
            }
            BleManager.getInstance().connect(mac, object : BleGattCallback() {
                override fun onStartConnect() {

                }

                override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                    callback.invokeAndKeepAlive("0")
                }

                override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                    WXApplication.getInstance().bleDevice = bleDevice
                    // Saving the MAC here is what lets autoConnectLastPeripheral reconnect later.
                    WXSharedPreferenceUtil.getInstance().putString("ble_mac_address", bleDevice.mac)
                    callback.invokeAndKeepAlive("1")
                    SpeakManager.getInstance().startSpeak("蓝牙已连接", null)
                }

                override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {
                    WXApplication.getInstance().bleDevice = null
                    callback.invokeAndKeepAlive("0")
                }

            })
        } catch (e: Exception) {
            callback.invoke("0")
            e.printStackTrace()
        }

    }

    // 使用tsc指令打印
    @JSMethod
    fun bluetoothPrinteUsingTscCommand(printJSON: String) {

        // Empty input is ignored, and JS gets no response.
        if (TextUtils.isEmpty(printJSON)) {
            return
        }
        try {
            // Expects a JSON array of NewTableInfoBeans; a parse error is only logged, and nothing
            // is queued.
            val printDataList = Gson().fromJson(printJSON, object : TypeToken<ArrayList<NewTableInfoBeans>>() {}.type) as ArrayList<NewTableInfoBeans>
            TSCPrintManager.getInstance().queueOrderDataAll(printDataList)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 打开蓝牙设置页面
    @JSMethod
    fun openSettings() {
        try {
            val bluetoothManager = BleManager.getInstance()
            // The settings page opens only while Bluetooth is off; when it is on, the call does
            // nothing.
            if (!bluetoothManager.isBlueEnable) {
                val intent = Intent()
                intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an Activity.
                WXApplication.getInstance().startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 断开当前的连接的蓝牙
    @JSMethod
    fun disconnectPeripheral(mac: String) {
        // Acts only on a stored device that the library still reports as connected; otherwise
        // nothing changes and no voice prompt plays.
        val bleDevice = WXApplication.getInstance().bleDevice
        if (null != bleDevice) {
            val isConnected = BleManager.getInstance().isConnected(bleDevice)
            if (isConnected) {
                BleManager.getInstance().disconnect(bleDevice)
                WXApplication.getInstance().bleDevice = null
                SpeakManager.getInstance().startSpeak("蓝牙连接已断开", null)
            }
        }
    }

    // 获取当前连接的蓝牙外设（返回外设的对象给JS）
    @JSMethod
    fun getConnectedPeripheral(callback: JSCallback) {
        try {
            val bleDevice = WXApplication.getInstance().bleDevice
            // Sends {mac: name} for a live connection; an empty string means there is none, and is
            // also sent if reading the device throws.
            if (null != bleDevice && BleManager.getInstance().isConnected(bleDevice)) {
                val perpheralMap = JSONObject()
                perpheralMap.put(bleDevice.mac, bleDevice.device.name)
                callback.invoke(perpheralMap.toString())

            } else {
                callback.invoke("")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            callback.invoke("")
        }
    }

    //打印
    @JSMethod
    fun bluetoothPrinte(printJSON: String) {
        if (TextUtils.isEmpty(printJSON)) {
            return
        }
        Log.e("bluetoothPrinte", printJSON)
        // A malformed string, or a missing "mold" field, throws out of this method before anything
        // is queued.
        val param = JSONObject(printJSON)
        val currentMold: Int = param.getInt("mold")
        // The mold value decides which bean the same JSON is parsed into: the first group goes to
        // TangFoodBean and the second to TakeoutFoodBean. For example, mold 4 takes the takeout
        // path. A value in neither group prints nothing.
        when (currentMold) {
            1,
            2,
            3,
            5,
            6,
            8,
            9,
            10,
            15,
            16,
            20,
            21
            -> printTangFood(printJSON)
            4,
            7,
            11,
            12,
            13,
            14,
            17,
            18,
            19,
            22,
            23,
            24,
            25
            -> printTakeoutFood(printJSON)
        }

    }

    /**
     * Queues printNumber items and calls copy() once for each. Each item goes to PrintManager when
     * PrintCmd has an output stream and to ESCPrintManager otherwise. A printNumber of 2 queues
     * two items; 0 or less gives an empty range, and nothing is queued.
     */
    private fun printTangFood(printJSON: String?) {
        val tangFoodBean: TangFoodBean = Gson().fromJson<TangFoodBean>(printJSON, TangFoodBean::class.java)
        val printNumber = tangFoodBean.printNumber
        for (i in 1..printNumber) {
            if (PrintCmd.getOutputStream() != null) {
                PrintManager.getInstance().queueOrderData(tangFoodBean.copy())
            } else {
                ESCPrintManager.getInstance().queueOrderData(tangFoodBean.copy())
            }
        }
    }

    /**
     * Follows the same flow as printTangFood, but for TakeoutFoodBean.
     */
    private fun printTakeoutFood(printJSON: String?) {
        val takeoutFoodBean: TakeoutFoodBean = Gson().fromJson<TakeoutFoodBean>(printJSON, TakeoutFoodBean::class.java)
        val printNumber = takeoutFoodBean.printNumber
        for (i in 1..printNumber) {
            if (PrintCmd.getOutputStream() != null) {
                PrintManager.getInstance().queueOrderData(takeoutFoodBean.copy())
            } else {
                ESCPrintManager.getInstance().queueOrderData(takeoutFoodBean.copy())
            }
        }
    }

}
