/*
 * Sends a label list through bluetoothPrinteUsingTscCommand and compares the GB18030 text written
 * to the fake BLE printer with the TSC commands expected for each label. A call made before
 * connectPeripheral must leave nothing behind, and keys missing from a label print as empty text.
 */
package com.cyvilor.weex.utils

import com.clj.fastble.BleManager
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.idle
import com.cyvilor.cmrepast.js
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.charset.Charset

@RunWith(RobolectricTestRunner::class)
class TSCPrintManagerTest {
    /** A label list from JS (bluetoothPrinteUsingTscCommand) reaches the connected printer as TSC commands, one label each; missing keys print empty. */
    @Test
    fun labelListPrintsAsTsc() {
        val activity = AppStart.launch().get()
        // There is no @Before in this class, so devices left in range by other tests are cleared
        // here.
        BleManager.getInstance().clearDevicesInRange()
        printerInRange()
        val tea = """{"bp_title":"奶茶","bp_order_id":"No.12","bp_date":"05-01","bp_time":"12:30","bp_shop_name":"一号店","bp_qrcode":"https://q.example.com/12","title":"珍珠奶茶","desc":"少冰","specification":"大杯"}"""
        // Only two labels appear in the end, so this call is dropped rather than held.
        activity.js("BluetoothPrinterModule", "bluetoothPrinteUsingTscCommand", "[$tea]") // no printer connected yet: dropped
        activity.js("BluetoothPrinterModule", "connectPeripheral", MAC, Replies())
        activity.js("BluetoothPrinterModule", "bluetoothPrinteUsingTscCommand", """[$tea,{"bp_title":"果汁","title":"橙汁"}]""")
        val text = { String(BleManager.getInstance().getWrittenBytes(MAC), Charset.forName("GB18030")) }
        // Three parts around "PRINT" means two labels.
        waitUntil { text().split("PRINT").size == 3 }
        idle()
        // Seven TEXT lines at y = 20 to 230 in steps of 35 take lines[0..6]; any further argument
        // is a raw command placed before PRINT.
        fun label(vararg lines: String) = "SIZE 50 mm,40 mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 0,0\r\nREFERENCE 0,0\r\nSET TEAR ON\r\nCLS\r\n" +
                listOf(20, 55, 90, 125, 160, 195, 230).mapIndexed { i, y -> "TEXT 20,$y,\"TSS24.BF2\",0,1,1,\"${lines[i]}\"\r\n" }.joinToString("") +
                lines.drop(7).joinToString("") + "PRINT 1,1\r\n"
        // The second label lacks date and time, and joining them with a space leaves " ".
        assertEquals(label("奶茶", "No.12", "珍珠奶茶", "大杯", "少冰", "一号店", "05-01 12:30", "QRCODE 280,190,Q,4,A,0,\"https://q.example.com/12\"\r\n") +
                label("果汁", "", "橙汁", "", "", "", " "), text())
    }
}
