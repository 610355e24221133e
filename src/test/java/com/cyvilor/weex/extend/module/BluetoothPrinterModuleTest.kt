/*
 * Drives BluetoothPrinterModule through the JS bridge against the test BLE manager and the
 * shadowed Bluetooth adapter. It checks the plain string replies, the saved MAC, the settings
 * screen it opens, the last spoken status and the bytes a SUNMI built-in printer receives. @Before
 * clears every device in range, so each test adds its own printers with printerInRange. Inside
 * each test the order of calls matters, because connection state and the saved MAC carry over from
 * one call to the next.
 */
package com.cyvilor.weex.extend.module

import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import com.baidu.tts.client.SpeechSynthesizer
import com.clj.fastble.BleManager
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.utils.MAC
import com.cyvilor.weex.utils.WXSharedPreferenceUtil
import com.cyvilor.weex.utils.paper
import com.cyvilor.weex.utils.print.BluetoothManager
import com.cyvilor.weex.utils.print.PrintCmd
import com.cyvilor.weex.utils.printerInRange
import com.cyvilor.weex.utils.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class BluetoothPrinterModuleTest {
    private val m = "BluetoothPrinterModule"
    /**
     * last() throws if nothing has been spoken, so it is read only after a connect or disconnect.
     */
    private val spoken get() = SpeechSynthesizer.getInstance().spokenTexts.last()

    @Before
    fun reset() = BleManager.getInstance().clearDevicesInRange()

    /** Bluetooth off: scan and auto-connect ask to turn it on and openSettings opens the Bluetooth settings; on: a scan reports named printers by MAC. */
    @Test
    fun scanAndSettingsFollowBluetooth() {
        val activity = AppStart.launch().get()
        val app = shadowOf(WXApplication.getInstance())
        // Drains started activities until the first null, so the later nextStartedActivity checks
        // see only what openSettings starts.
        while (app.nextStartedActivity != null) Unit // what the start opened (permission requests)
        val off = Replies()
        activity.js(m, "beginScanPerpheral", off)
        activity.js(m, "autoConnectLastPeripheral", off)
        activity.js(m, "openSettings")
        // openSettings sends no reply; only the scan and auto-connect answer, once each.
        assertEquals(listOf<Any?>("请先打开蓝牙", "请先打开蓝牙"), off.values)
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, app.nextStartedActivity.action)
        // The device with a null name is left out of every scan reply below.
        printerInRange()
        printerInRange("AA:BB:CC:DD:EE:02", null)
        printerInRange("AA:BB:CC:DD:EE:03", "P2")
        val scan = Replies()
        activity.js(m, "beginScanPerpheral", scan)
        activity.js(m, "openSettings")
        val both = """{"$MAC":"Printer","AA:BB:CC:DD:EE:03":"P2"}"""
        // Two replies as named printers are found, then a third with the full map when the scan
        // ends.
        assertEquals(listOf<Any?>("""{"$MAC":"Printer"}""", both, both), scan.values)
        // Now that the scan works, openSettings starts nothing.
        assertNull(app.nextStartedActivity)
    }

    /** connect saves the printer's MAC, the connected device is reported, disconnect drops it, auto-connect brings the saved one back. */
    @Test
    fun connectReportDisconnectAndAutoConnect() {
        val activity = AppStart.launch().get()
        printerInRange()
        val before = Replies()
        activity.js(m, "autoConnectLastPeripheral", before)
        activity.js(m, "getConnectedPeripheral", before)
        // With no connection made yet, auto-connect answers code "1" JSON and the connected query
        // answers an empty string.
        assertEquals(listOf<Any?>("""{"code":"1","message":"自动连接失败"}""", ""), before.values)
        val connect = Replies()
        activity.js(m, "connectPeripheral", MAC, connect)
        assertEquals(MAC, WXSharedPreferenceUtil.getInstance().getString("ble_mac_address"))
        val held = Replies()
        activity.js(m, "getConnectedPeripheral", held)
        activity.js(m, "autoConnectLastPeripheral", held)
        activity.js(m, "disconnectPeripheral", MAC)
        activity.js(m, "getConnectedPeripheral", held)
        // connect's callback is kept, and by now it holds "1" and then "0".
        assertEquals(listOf<Any?>("1", "0"), connect.values)
        // The connected MAC-to-name map, the auto-connect success with its name, then an empty
        // string after disconnect.
        assertEquals(listOf<Any?>("""{"$MAC":"Printer"}""", """{"code":"0","message":"自动连接成功","perpheralName":"Printer"}""", ""), held.values)
        val auto = Replies()
        activity.js(m, "autoConnectLastPeripheral", auto)
        activity.js(m, "connectPeripheral", "AA:BB:CC:DD:EE:09", auto) // not in range
        // The saved printer remains the app's bleDevice after the unreachable connect.
        assertEquals(listOf<Any?>("1", "0"), auto.values)
        assertEquals(MAC, WXApplication.getInstance().bleDevice.mac)
        assertEquals("蓝牙已连接", spoken)
    }

    /** SUNMI: connect the bonded built-in printer, tickets go to its socket, disconnect; other makers get "0". */
    @Test
    fun sunmiDefaultPrinter() {
        val activity = AppStart.launch().get()
        val replies = Replies()
        // The manufacturer is not yet SUNMI, so this answers "0".
        activity.js(m, "connectDefaultEquipment", replies)
        ShadowBuild.setManufacturer("SUNMI")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        activity.js(m, "connectDefaultEquipment", replies) // not bonded
        // Bonding one device is what makes the SUNMI connect answer "1".
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:55")))
        activity.js(m, "connectDefaultEquipment", replies)
        activity.js(m, "isConnectDefault", replies)
        assertEquals(listOf<Any?>("0", "0", "1", "1"), replies.values)
        // Bytes written to the built-in printer's socket are read back from this sink.
        val sink = shadowOf(BluetoothManager.getInstance().curBluetoothSocket).outputStreamSink
        activity.js(m, "bluetoothPrinte", """{"mold":1,"printNumber":1,"serialNum":"7","shopName":"一号店","goodsList":[]}""")
        val got = ByteArrayOutputStream()
        // Each turn drains the bytes available so far, until the rendered text ends with the
        // ticket footer.
        waitUntil { while (sink.available() > 0) got.write(sink.read()); paper(got.toByteArray()).endsWith("本次服务由示例商城提供\n\n\n") }
        // The first 63 rendered characters hold the header: alignment tags, serial number, shop
        // and ticket type.
        assertEquals("[@][a1][s0]#7                      示例商城\n---一号店---\n---堂食下单小票---\n", paper(got.toByteArray()).take(63))
        val off = Replies()
        activity.js(m, "disConnectDefaultEquipment", off)
        activity.js(m, "isConnectDefault", off)
        // Disconnect answers "1", and after it isConnectDefault reports "0".
        assertEquals(listOf<Any?>("1", "0"), off.values)
        assertNull(PrintCmd.getOutputStream())
        assertEquals("蓝牙连接已断开", spoken)
    }
}
