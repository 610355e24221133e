package com.cyvilor.weex.bean

/**
 * One goods row of the repast drag lists. Goods come from JS as JSON and keep these defaults for
 * missing keys, so they are visible. The row WXDrapView appends, DrapGoodsBean(isServiceCharge =
 * false), is a trailing spacer: not visible, and left out of the saved data.
 * Numbers stay strings, as JS sends them.
 */
data class DrapGoodsBean(
    val isServiceCharge: Boolean = true,
    val isVisible: Boolean = isServiceCharge,
    var isChecked: Boolean = false,
    val goods_id: String = "",
    val goods_name: String = "",
    val goods_mold: String = "",// "2" shows the tag before the name
    val show_img: String = "",
    val sales_volume: String = "",
    var status: String = "",// "0" 已下架
    val sellout_status: String = "",// "1" 已售罄
    val min_price: String = "",
    val max_price: String = ""
)
