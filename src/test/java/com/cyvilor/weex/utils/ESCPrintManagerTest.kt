/*
 * Feeds ticket JSON through BluetoothPrinterModule's JS calls and checks the bytes that reach
 * either the fake BLE printer's recorded writes or the PrintCmd output stream. paper() renders
 * those bytes as 32-column text with control codes shown as markers, and tickets() splits them at
 * each ESC @. Tickets are counted by splitting on the footer, so n tickets give n + 1 parts. Both
 * PrintCmd's stream and the devices in range are shared singletons, so each test starts from
 * reset.
 */
package com.cyvilor.weex.utils

import com.clj.fastble.BleManager
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.idle
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.utils.print.PrintCmd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ESCPrintManagerTest {
    /**
     * Pads to exact columns. For example, "订单号：" takes 8 columns in GBK, then 20 spaces, then
     * "D100" takes 4, which adds up to 32.
     */
    private fun s(n: Int) = " ".repeat(n)
    /**
     * Sixteen full-width dashes take 2 bytes each in GBK, so they fill exactly one 32-column line.
     */
    private val rule = "————————————————"
    private val footer = "本次服务由示例商城提供"
    private val goods = """[{"goodsName":"可乐","goodsNumber":"2","totalPrice":"6.00","property":"加冰"},{"goodsName":"宫保鸡丁","goodsNumber":"1","totalPrice":"28.00"}]"""
    /**
     * Mold 2 with printNumber 2 is expected twice on paper.
     */
    private val dineIn = """{"mold":2,"printNumber":2,"serialNum":"7","shopName":"一号店","boardNum":"A3","orderId":"D100","finishtime":"2024-05-01 12:30","accountName":"小王","goodsList":$goods,"totalNumber":"3","totalAmount":"34.00","discount":"4.00","payAmount":"30.00","cashAmount":"50.00","changeBack":"20.00","remark":"少辣"}"""
    /**
     * Mold 4, also with two copies; name, mobile and the virtual number with its extension are
     * printed masked or joined, as the expected text below shows.
     */
    private val takeAway = """{"mold":4,"printNumber":2,"serialNum":"8","shopName":"一号店","orderId":"W200","payTime":"2024-05-01 12:00","goodsList":$goods,"totalNum":"3","deliveryCost":"5.00","packingCharges":"1.00","discount":"2.00","payAmount":"38.00","address":"中山路1号","userName":"李雷","userMobile":"13812345678","virtualMobile":"17000000000","extendMobile":"1234"}"""

    @Before
    fun reset() {
        // With no stream set, tickets go to the BLE printer; the mold test sets its own stream.
        PrintCmd.setOutputStream(null)
        BleManager.getInstance().clearDevicesInRange()
    }

    /** A dine-in and a take-away ticket from JS reach the connected BLE printer, printNumber copies each, in order. */
    @Test
    fun ticketsFromJsArriveAtTheConnectedPrinter() {
        val activity = AppStart.launch().get()
        printerInRange()
        // Four tickets are expected in the end, not six, so this call is not queued for later.
        activity.js("BluetoothPrinterModule", "bluetoothPrinte", dineIn) // no printer connected yet: dropped
        activity.js("BluetoothPrinterModule", "connectPeripheral", MAC, Replies())
        queueTickets(activity, "BluetoothPrinterModule", "bluetoothPrinte", dineIn)
        queueTickets(activity, "BluetoothPrinterModule", "bluetoothPrinte", takeAway)
        val written = { BleManager.getInstance().getWrittenBytes(MAC) }
        // Five parts means four footers, which is two copies of each ticket.
        waitUntil { paper(written()).split(footer).size == 5 }
        // Runs any main-looper work still pending before the paper is compared.
        idle()
        // Each goods line fills 32 columns: "可乐" (4) + 14 spaces + "2份" (3) + 7 spaces + "6.00"
        // (4). "(加冰)" is 6 columns plus 26 spaces.
        val dine = "[a1][s0]#7${s(22)}示例商城\n---一号店---\n---堂食结账单---\n$rule\n---桌号A3---\n$rule\n" +
                "订单号：${s(20)}D100\n结账时间：${s(6)}2024-05-01 12:30\n操作员：${s(20)}小王\n$rule\n" +
                "商品${s(14)}数量${s(6)}小计[s1]\n可乐${s(14)}2份${s(7)}6.00\n(加冰)${s(26)}\n\n宫保鸡丁${s(10)}1份${s(6)}28.00\n" +
                "总数量${s(25)}3\n[s0]$rule\n消费金额${s(17)}￥34.00\n优惠${s(22)}￥4.00\n付款${s(21)}￥30.00\n$rule\n" +
                "现金实收${s(17)}￥50.00\n找零${s(21)}￥20.00\n收款${s(21)}￥30.00\n[a0]备注：少辣\n[a1]$footer\n\n\n"
        // The masking shows userName keeping its first character and userMobile keeping its first
        // three and last four digits; virtualMobile and extendMobile are joined by "转".
        val away = "[a1][s1]#8${s(22)}示例商城\n---一号店---\n---外卖客户单---\n\n[s0]商品${s(14)}数量${s(6)}小计\n" +
                "[s1]可乐${s(14)}2份${s(7)}6.00\n(加冰)${s(26)}\n\n宫保鸡丁${s(10)}1份${s(6)}28.00\n总数量${s(25)}3\n" +
                "[s0]$rule\n配送费${s(22)}5.00\n打包费${s(22)}1.00\n$rule\n订单号:${s(21)}W200\n下单时间：${s(6)}2024-05-01 12:00\n\n" +
                "$rule\n[s1]优惠${s(22)}￥2.00\n[s0]付款${s(21)}￥38.00\n$rule\n[a0]地址：中山路1号\n姓名：${s(22)}李**\n" +
                "电话：${s(15)}138****5678\n虚拟号码：${s(5)}17000000000转1234\n【若号码无法拨通，请打开APP-订单\n管理中查询最新号码】\n\n[a1]$footer\n\n\n"
        // Both dine-in copies come before both take-away copies, so tickets do not interleave.
        assertEquals(listOf(dine, dine, away, away), tickets(written()))
    }

    /** A write that fails (the printer drops mid-ticket) lets the next ticket print once it is back. */
    @Test
    fun aFailedWriteDoesNotStopLaterTickets() {
        val activity = AppStart.launch().get()
        printerInRange()
        activity.js("BluetoothPrinterModule", "connectPeripheral", MAC, Replies())
        queueTickets(activity, "BluetoothPrinterModule", "bluetoothPrinte", dineIn)
        // The printer drops while the dine-in ticket is queued, so that ticket's write fails.
        BleManager.getInstance().disconnect(WXApplication.getInstance().bleDevice)
        idle()
        activity.js("BluetoothPrinterModule", "connectPeripheral", MAC, Replies())
        queueTickets(activity, "BluetoothPrinterModule", "bluetoothPrinte", takeAway)
        // Three parts means two tickets after the reconnect.
        waitUntil { paper(BleManager.getInstance().getWrittenBytes(MAC)).split(footer).size == 3 }
        // No part of the dine-in ticket is on the paper; the take-away ticket prints its two
        // copies.
        assertTrue(tickets(BleManager.getInstance().getWrittenBytes(MAC)).all { "---外卖客户单---" in it })
    }

    /**
     * Every mold JS sends prints its own ticket (to the SUNMI stream when PrintCmd has one): its title, the serial
     * as "#serial" (the kitchen add/return tickets 20, 21 carry none), each rule on a line of its own; printNumber 0 and an unknown mold print nothing.
     */
    @Test
    fun everyMoldPrintsItsTicket() {
        val activity = AppStart.launch().get()
        val stream = ByteArrayOutputStream()
        // With a stream set, tickets are written there and not to BLE.
        PrintCmd.setOutputStream(stream)
        val base = """"printNumber":1,"serialNum":"7","shopName":"一号店","boardNum":"A3","bookingTime":"9:00","goodsList":[{"goodsName":"可乐","goodsNumber":"1","totalPrice":"3.00"}],"userMobile":"13812345678","sellerCancelReason":"售罄""""
        // printNumber 0 and the unknown mold 26 are sent first, so the 25 tickets map index i to
        // mold i + 1.
        activity.js("BluetoothPrinterModule", "bluetoothPrinte", """{"mold":1,"printNumber":0,"goodsList":[]}""")
        activity.js("BluetoothPrinterModule", "bluetoothPrinte", """{"mold":26,$base}""")
        for (mold in 1..25) activity.js("BluetoothPrinterModule", "bluetoothPrinte", """{"mold":$mold,$base}""")
        // Twenty-six parts means the 25 tickets of molds 1 to 25.
        waitUntil { paper(stream.toByteArray()).split(footer).size == 26 }
        val titles = listOf("---堂食下单小票---", "---堂食结账单---", "---外带结账单---", "---外卖客户单---", "---堂食订单退款---",
            "---外带订单退款---", "---外卖订单退款---", "---退菜单---", "---加菜单---", "---堂食/外带部分退款---",
            "---外卖/自取部分退款---", "---外卖预订单---", "预订单${s(20)}#7外卖\n", "用户地址发生变更\n---外卖客户单---", "#7堂食*",
            "#7外带*", "外卖***********\n$rule", "外卖***********\n预计9:00送达\n", "外卖***********\n用户地址发生变更\n", "——退菜单——",
            "——加菜单——", "自取订单", "---申请取消订单---", "---订单配送失败---", "外卖***********\n9:00自取\n")
        // Removes two-character markers such as [a1] and [s0]; [@] is already consumed by the
        // split.
        val printed = tickets(stream.toByteArray()).map { it.replace(Regex("\\[..]"), "") }
        assertEquals(25, printed.size)
        printed.forEachIndexed { i, ticket ->
            assertTrue("mold ${i + 1}: $ticket", ticket.contains(titles[i]) && ticket.contains("原因：售罄\n") == (i + 1 in listOf(5, 6, 7, 10, 11, 20, 21)))
            // Every ticket carries exactly "#7" except molds 20 and 21, which carry no serial.
            assertEquals("mold ${i + 1}: $ticket", if (i + 1 in 20..21) listOf() else listOf("7"), Regex("#(\\d+)").findAll(ticket).map { it.groupValues[1] }.toList())
            // A line holding dashes must be the whole rule, so a rule is never wrapped or shares a
            // line with text.
            assertTrue("mold ${i + 1}: $ticket", ticket.lines().filter { it.contains("————") }.all { it == rule })
        }
    }
}
