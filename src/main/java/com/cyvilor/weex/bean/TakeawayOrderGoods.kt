/*
 * Holds one goods line of a takeaway order, with quantity, prices and discount kept as plain text.
 */
package com.cyvilor.weex.bean

/**
 * Every field defaults to an empty string, so none is ever null.
 */
data class TakeawayOrderGoods(
    val discount_rate: String = "",
    val final_price: String = "",
    val goods_discount_type: String = "",
    val goods_id: String = "",
    val goods_name: String = "",
    val goods_number: String = "",
    val goods_price: String = "",
    val id: String = "",
    val picture: String = "",
    val total_price: String = ""
)
