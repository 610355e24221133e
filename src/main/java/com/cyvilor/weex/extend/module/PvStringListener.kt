package com.cyvilor.weex.extend.module

import com.cyvilor.weex.bean.PickerModuleBean
import com.taobao.weex.bridge.JSCallback

/**
 * 横向文字选择器：与选项选择器一样回传选中的下标和文字 {"index":"1","value":"..."}
 */
class PvStringListener(pickerViewBean: PickerModuleBean, jsCallback: JSCallback) :
    PvCustomOptionsListener(pickerViewBean, jsCallback)
