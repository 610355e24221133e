package com.cyvilor.weex.bean

/**
 * 小票上的一个商品：名称、数量、小计和可选的规格属性（空则不打印）
 */
data class CmrepastTicketBeanGoods(
    val goodsName: String = "",
    val goodsNumber: String = "",
    val totalPrice: String = "",
    val property: String = "",
)
