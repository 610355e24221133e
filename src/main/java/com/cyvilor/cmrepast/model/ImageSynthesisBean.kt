package com.cyvilor.cmrepast.model

/**
 * The poster to compose. Sizes and positions are pixels. backImageName (a drawable name, with or
 * without ".png") wins over base64Image for the background; maskImage is drawn over it; qrImage is
 * Base64. isSave saves to DCIM instead of answering Base64.
 */
data class ImageSynthesisBean(
    val width: Int = 0,
    val height: Int = 0,
    val backImageName: String = "",
    val base64Image: String = "",
    val maskImage: String = "",
    val qrImage: String = "",
    val qr_width: Int = 0,
    val qr_height: Int = 0,
    val qr_origin_x: Int = 0,
    val qr_origin_y: Int = 0,
    val titleText: String = "",
    val title_origin_x: Int = 0,
    val title_origin_y: Int = 0,
    val titleInfoText: String = "",
    val title_info_origin_x: Int = 0,
    val title_info_origin_y: Int = 0,
    val contenText: String = "",
    val content_origin_x: Int = 0,
    val content_origin_y: Int = 0,
    val isSave: Boolean = false
)
