/*
 * Holds one order line: goods name, a fractional quantity, and its selling, discount and
 * receivable prices.
 */
package com.cyvilor.weex.bean

data class RetailOrderGoods(
    val discountsPrice: Double = 0.0,
    val goodsName: String = "",
    val num: Double = 0.0,
    val receivablePrice: Double = 0.0,
    val sellingPrice: Double = 0.0,
)
