package com.cyvilor.weex.utils

import android.app.Activity
import android.content.Intent
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * zxing's CaptureManager whose scan result can go to a callback instead of ending the activity.
 * With no callback set it returns the result as CaptureManager does (setResult and finish).
 */
class WxCaptureManager(activity: Activity, barcodeView: DecoratedBarcodeView) : CaptureManager(activity, barcodeView) {

    private var resultCallBack: ResultCallBack? = null

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.resultCallBack = resultCallBack
    }

    override fun returnResult(rawResult: BarcodeResult) {
        val callBack = resultCallBack
        if (callBack == null) {
            super.returnResult(rawResult)
            return
        }
        callBack.onResult(CaptureManager.resultIntent(rawResult, null))
    }

    interface ResultCallBack {
        fun onResult(intent: Intent?)
    }
}
