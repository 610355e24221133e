package com.cyvilor.weex.bean

/**
 * 堂食/外带小票（mold 1, 2, 3, 5, 6, 8, 9, 10, 15, 16, 20, 21）。Property names are the JSON keys
 * that BluetoothPrinterModule hands to Gson; every property has a default, so missing keys keep it.
 * printNumber is the number of copies to print.
 */
data class TangFoodBean(
    val mold: Int = 0,
    val printNumber: Int = 0,
    val serialNum: String = "", // 流水号
    val shopName: String = "",
    val boardNum: String = "", // 桌号
    val orderId: String = "",
    val createtime: String = "", // 下单时间
    val finishtime: String = "", // 结账/退款/加退菜时间
    val accountName: String = "", // 操作员
    val employeeName: String = "",
    val goodsList: List<CmrepastTicketBeanGoods> = listOf(),
    val totalNumber: String = "", // 总数量
    val totalAmount: String = "", // 消费金额
    val discount: String = "",
    val payAmount: String = "",
    val cashAmount: String = "", // 现金实收
    val changeBack: String = "", // 找零
    val payment: String = "", // 退款金额
    val remark: String = "",
    val noteGeneral: String = "",
    val noteSpecial: String = "",
    val sellerCancelReason: String = "",
)
