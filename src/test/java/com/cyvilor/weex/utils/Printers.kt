package com.cyvilor.weex.utils

import android.bluetooth.BluetoothAdapter
import com.clj.fastble.BleManager
import com.cyvilor.cmrepast.idle
import com.cyvilor.weex.base.WXAbstractWeexActivity
import com.taobao.weex.bridge.WXBridgeManager
import org.robolectric.Shadows.shadowOf
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

const val MAC = "AA:BB:CC:DD:EE:01"

/** Bluetooth on and a BLE printer named [name] in the stand-in radio's range at [mac]. */
fun printerInRange(mac: String = MAC, name: String? = "Printer") {
    val adapter = BluetoothAdapter.getDefaultAdapter()
    shadowOf(adapter).setEnabled(true)
    val device = adapter.getRemoteDevice(mac)
    shadowOf(device).setName(name)
    BleManager.getInstance().putDeviceInRange(device)
}

/**
 * The paper a 58 mm ESC/POS printer (32 columns) feeds for these bytes: GBK text, a new line at "\n" and where
 * the next character would pass column 32; ESC @ shows as [@], ESC a n as [an], GS ! n as [sn].
 */
fun paper(bytes: ByteArray): String {
    val out = StringBuilder()
    var col = 0
    var i = 0
    while (i < bytes.size) {
        val b = bytes[i].toInt() and 0xFF
        when {
            b == 0x1B && bytes[i + 1].toInt() == 0x40 -> { out.append("[@]"); i += 2 }
            b == 0x1B || b == 0x1D -> { out.append(if (b == 0x1B) "[a" else "[s").append(bytes[i + 2]).append(']'); i += 3 }
            b == 0x0A -> { out.append('\n'); col = 0; i++ }
            else -> {
                val n = if (b >= 0x80) 2 else 1
                if (col + n > 32) { out.append('\n'); col = 0 }
                out.append(String(bytes, i, n, Charset.forName("GBK"))); col += n; i += n
            }
        }
    }
    return out.toString()
}

/** The tickets on that paper (each starts with ESC @). */
fun tickets(bytes: ByteArray) = paper(bytes).split("[@]").drop(1)

/**
 * JS calls [method] of [module] (through the bridge, without idling the main looper), then the ticket queue's
 * drain tasks run, as on a device, where each BLE write and the next ticket it chains come much later.
 */
fun queueTickets(activity: WXAbstractWeexActivity, module: String, method: String, vararg args: Any?) {
    WXBridgeManager.getInstance().callModuleMethod(activity.mWXSDKInstance, module, method, *args)
    ESCPrintManager.getInstance().mThreadPool.submit {}.get(10, TimeUnit.SECONDS)
}

/** Idles the main looper until [done] (at most 10 s) while the print queues work on their own threads. */
fun waitUntil(done: () -> Boolean) {
    repeat(1000) { idle(); if (done()) return; Thread.sleep(10) }
    throw AssertionError("timed out")
}
