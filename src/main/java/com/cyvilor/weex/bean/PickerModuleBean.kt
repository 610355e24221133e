/*
 * Holds the options for a picker as one Gson-mapped value object, where each JSON key maps to the
 * constructor property of the same name. Every option except dataArray is kept as a String, so
 * numbers, sizes and flags such as outSideCancelable or orientation must be parsed by whoever
 * reads them. Colour defaults are six hex digits with no leading hash.
 */
package com.cyvilor.weex.bean

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, which lets
 * Gson start from these defaults so that keys missing from the JSON keep them; a key sent as JSON
 * null still overwrites the default with null.
 */
data class PickerModuleBean(
    @SerializedName("cancelButtonFont")
    val cancelButtonFont: String = "",
    @SerializedName("cancelButtonText")
    val cancelButtonText: String = "",
    @SerializedName("cancelButtonTextColor")
    val cancelButtonTextColor: String = "",
    @SerializedName("confirmButtonFont")
    val confirmButtonFont: String = "",
    @SerializedName("confirmButtonText")
    val confirmButtonText: String = "",
    @SerializedName("confirmButtonTextColor")
    val confirmButtonTextColor: String = "009EE6",
    val dataArray: List<String> = arrayListOf("1", "1", "1"),
    @SerializedName("headerHeight")
    val headerHeight: String = "",
    @SerializedName("middleTextColor")
    val middleTextColor: String = "",
    @SerializedName("pickerSpace")
    val pickerSpace: String = "",
    @SerializedName("rowHeight")
    val rowHeight: String = "",
    @SerializedName("lineBackgroundColor")
    val lineBackgroundColor: String = "999999",
    @SerializedName("middleViewBackgroundColor")
    val middleViewBackgroundColor: String = "F7F7F7",
    @SerializedName("textColorOfOtherRow")
    val textColorOfOtherRow: String = "A8A8A8",
    @SerializedName("title")
    val title: String = "请选择",
    @SerializedName("titleLabelFont")
    val titleLabelFont: String = "16",
    @SerializedName("titleLabelTextColor")
    val titleLabelTextColor: String = "333333",
    @SerializedName("maximumDate")
    val maximumDate: String = "1806200433810",
    @SerializedName("minimumDate")
    val minimumDate: String = "1393122033809",
    @SerializedName("style")
    val style: String = "sheet",
    @SerializedName("datePickerMode")
    val datePickerMode: String = "datePickerModeTime",
    @SerializedName("outSideCancelable")
    val outSideCancelable: String = "true",
    @SerializedName("orientation")
    val orientation: String = "0",
    @SerializedName("startTimestamp")
    val startTimestamp: String = "",
    @SerializedName("endTimestamp")
    val endTimestamp: String = "0"
)
