/*
 * Holds one retail order: cashier, shop, payment totals, times and print count, plus its line
 * items as RetailOrderGoods.
 */
package com.cyvilor.weex.bean

/**
 * Every property has a default, so a no-argument call gives empty strings, zeros and no goods.
 */
data class RetailOrderBean(
    val cashier_name: String = "",
    val change: Double = 0.0,
    val code_name: String = "",
    val createtime: Int = 0,
    val finish_format: String = "",
    val finishtime: Int = 0,
    val goods_list: List<RetailOrderGoods> = listOf(),
    val order_id: String = "",
    val pay_price: Double = 0.0,
    val pay_type: String = "",
    val printNumber: Int = 0,
    val project: String = "",
    val shop_name: String = "",
    val time_format: String = "",
    val total_discount_price: Double = 0.0,
    val total_num: Int = 0,
    val  total_price: Double = 0.0,
    val total_receivable: Double = 0.0,
)
