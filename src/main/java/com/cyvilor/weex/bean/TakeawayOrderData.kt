/*
 * Holds one takeaway order as immutable values: amounts, codes and statuses are strings, distance
 * is a Double, and the goods list, rider and user are nested objects.
 */
package com.cyvilor.weex.bean

/**
 * Every property has a default, so TakeawayOrderData() gives an empty order with blank strings,
 * zero distance and print count, an empty goods list, and default rider and user objects.
 */
data class TakeawayOrderData(
    val create_time: String = "",
    val create_time_format: String = "",
    val delivery_cost: String = "", // 配送费
    val discount: String = "", // 满减
    val distance: Double = 0.00, // 距离
    val goods_list: List<TakeawayOrderGoods> = listOf(),
    val goods_show: Boolean = false,
    val goods_total_price: String = "",
    val mark: String = "",
    val order_cancel_reason: String = "",
    val order_cancel_status: String = "", // 申请取消状态 ， 不是订单状态
    val order_id: String = "",
    val packing_charges: String = "", // 餐盒费
    val pay_amount: String = "",
    val pay_type: String = "",
    val pay_type_name: String = "",
    val payment: String = "",
    val pickup_code: String = "", //取货码
    val printNumber: Int = 0,
    val project: String = "",
    //配送骑手信息
    val rider: TakeawayOrderRider = TakeawayOrderRider(),
    val serial_num: String = "",
    val shop_name: String = "",
    val shop_sub_id: String = "",
    val status: String = "",
    val status_name: String = "",
    val total_amount: String = "",
    val goods_total_num: String = "",
    //用户信息
    val user: TakeawayOrderUser = TakeawayOrderUser()
)
