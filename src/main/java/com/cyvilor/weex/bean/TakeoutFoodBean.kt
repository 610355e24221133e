package com.cyvilor.weex.bean

/**
 * 外卖/自取小票（mold 4, 7, 11-14, 17-19, 22-25）。Property names are the JSON keys that
 * BluetoothPrinterModule hands to Gson; every property has a default, so missing keys keep it.
 * printNumber is the number of copies to print.
 */
data class TakeoutFoodBean(
    val mold: Int = 0,
    val printNumber: Int = 0,
    val serialNum: String = "", // 流水号
    val shopName: String = "",
    val orderId: String = "",
    val payTime: String = "", // 下单时间
    val bookingTime: String = "", // 预计送达/自取时间
    val goodsList: List<CmrepastTicketBeanGoods> = listOf(),
    val totalNum: String = "", // 总数量
    val deliveryCost: String = "", // 配送费
    val packingCharges: String = "", // 打包费
    val discount: String = "",
    val payAmount: String = "",
    val refundAmount: String = "",
    val remark: String = "",
    val address: String = "",
    val userName: String = "",
    val userContent: String = "",
    val userMobile: String = "", // 至少 7 位，打印时中间 4 位打码
    val virtualMobile: String = "", // 虚拟号码
    val extendMobile: String = "", // 分机号
    val userCancelReason: String = "",
    val userCancelCreatetime: String = "", // 退款时间
    val sellerCancelReason: String = "",
    val accountName: String = "", // 操作员
    val riderName: String = "", // 配送员
)
