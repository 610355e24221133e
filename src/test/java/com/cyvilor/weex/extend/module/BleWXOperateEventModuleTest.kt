package com.cyvilor.weex.extend.module

import android.bluetooth.BluetoothAdapter
import com.baidu.tts.client.SpeechSynthesizer
import com.clj.fastble.BleManager
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.idle
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.utils.MAC
import com.cyvilor.weex.utils.WXSharedPreferenceUtil
import com.cyvilor.weex.utils.printerInRange
import com.cyvilor.weex.utils.queueTickets
import com.cyvilor.weex.utils.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.charset.Charset

/** The TSCPrinter module (BleWXOperateEventModule). */
@RunWith(RobolectricTestRunner::class)
class BleWXOperateEventModuleTest {
    private val m = "TSCPrinter"
    private fun reply(code: Int, message: String, data: String = "{}") = """{"code":$code,"message":"$message","data":$data}"""

    @Before
    fun reset() = BleManager.getInstance().clearDevicesInRange()

    /** A scan reports each named printer found so far by MAC (code 8), then the end of the scan with every device (code 0). */
    @Test
    fun scanReportsPrintersByMac() {
        val activity = AppStart.launch().get()
        printerInRange()
        printerInRange("AA:BB:CC:DD:EE:02", null)
        printerInRange("AA:BB:CC:DD:EE:03", "P2")
        val scan = Replies()
        activity.js(m, "beginScanPeripheral", scan)
        val both = """{"$MAC":"Printer","AA:BB:CC:DD:EE:03":"P2"}"""
        assertEquals(listOf<Any?>(reply(8, "搜索到新的设备", """{"$MAC":"Printer"}"""), reply(8, "搜索到新的设备", both), reply(0, "扫描结束", both)), scan.values)
        // With Bluetooth off a scan finds nothing and a connect fails
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val off = Replies()
        activity.js(m, "beginScanPeripheral", off)
        activity.js(m, "connectPeripheral", MAC, off)
        assertEquals(listOf<Any?>(reply(5, "连接失败")), off.values)
    }

    /** connect reports 2 then 3 and saves the MAC (5 when it drops or fails); auto-connect reconnects the saved printer. */
    @Test
    fun connectAndAutoConnect() {
        val activity = AppStart.launch().get()
        printerInRange()
        val connect = Replies()
        activity.js(m, "connectPeripheral", MAC, connect)
        assertEquals(MAC, WXSharedPreferenceUtil.getInstance().getString("ble_mac_address"))
        activity.js("BluetoothPrinterModule", "disconnectPeripheral", MAC)
        activity.js(m, "connectPeripheral", "AA:BB:CC:DD:EE:09", connect) // not in range
        assertEquals(listOf<Any?>(reply(2, "开始连接"), reply(3, "连接成功"), reply(5, "连接失败"), reply(2, "开始连接"), reply(5, "连接失败")), connect.values)
        val auto = Replies()
        activity.js(m, "autoConnectLastPeripheral", auto)
        assertEquals(listOf<Any?>(reply(2, "开始自动连接"), reply(3, "自动连接成功")), auto.values)
        assertEquals(MAC, WXApplication.getInstance().bleDevice.mac)
        // A later scan connects the saved printer once when it is found, and no printer found before it
        BleManager.getInstance().clearDevicesInRange()
        printerInRange("AA:BB:CC:DD:EE:03", "P2")
        printerInRange()
        val scan = Replies()
        activity.js(m, "beginScanPeripheral", scan)
        assertEquals(listOf<Any?>(reply(2, "开始自动连接"), reply(3, "自动连接成功")), scan.values.filter { "自动" in it as String })
        // The saved printer gone silently: auto-connect fails, and nothing says Bluetooth is connected
        BleManager.getInstance().clearDevicesInRange()
        val spoken = SpeechSynthesizer.getInstance().spokenTexts.size
        val gone = Replies()
        activity.js(m, "autoConnectLastPeripheral", gone)
        assertEquals(listOf<Any?>(reply(2, "开始自动连接"), reply(6, "自动连接失败")), gone.values)
        assertEquals(spoken, SpeechSynthesizer.getInstance().spokenTexts.size)
    }

    /** Table QR labels from JS reach the connected printer as TSC commands, one label each. */
    @Test
    fun tableLabelsPrintAsTsc() {
        val activity = AppStart.launch().get()
        printerInRange()
        activity.js(m, "connectPeripheral", MAC, Replies())
        queueTickets(activity, m, "bluetoothPrinte", """[{"board_sn_id":"T05","shop_name":"一号店","board_num":"5","url":"https://m.example.com/t/5"},{"board_sn_id":"T06","shop_name":"一号店","board_num":"6","url":"https://m.example.com/t/6"}]""")
        val text = { String(BleManager.getInstance().getWrittenBytes(MAC), Charset.forName("GB18030")) }
        waitUntil { text().split("CASHDRAWER").size == 3 }
        idle()
        fun label(n: Int) = "SIZE 50 mm,40 mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 0,0\r\nSET RESPONSE ON\r\nREFERENCE 0,0\r\nSET TEAR ON\r\nCLS\r\n" +
                "QRCODE 35,25,Q,7,A,0,\"https://m.example.com/t/$n\"\r\nTEXT 250,50,\"TSS24.BF2\",0,1,2,\"T0$n\"\r\n" +
                "TEXT 250,155,\"TSS24.BF2\",0,2,2,\"${n}桌\"\r\nTEXT 35,250,\"TSS24.BF2\",0,1,2,\"一号店\"\r\nPRINT 1,1\r\nCASHDRAWER 1,255,255\r\n"
        assertEquals(label(5) + label(6), text())
    }
}
